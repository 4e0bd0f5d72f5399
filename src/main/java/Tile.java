/*
 * Loads a strip of square frames, each as wide as the image is tall, and draws one frame by
 * clipping to a square and shifting the strip left.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of square frames side by side in the image "/<name>.png".
 */
final class Tile {
   Image image;
   int size;
   int frames;

   Tile(String name) throws IOException {
      image = Image.createImage("/" + name + ".png");
      size = image.getHeight();
      frames = image.getWidth() / size;
   }

   /**
    * Draws one frame centred on (x, y) and restores the clip to the whole screen.
    */
   void draw(Graphics g, int frame, int x, int y) {
      int left = x - size / 2;
      int top = y - size / 2;
      // The clip hides the other frames; for example, frame 2 of a 16-pixel strip with left 40
      // puts the strip at 8, so its columns 32 to 47 show.
      g.setClip(left, top, size, size);
      // Anchor 20 is TOP plus LEFT.
      g.drawImage(image, left - frame * size, top, 20);
      g.setClip(0, 0, 176, 208);
   }
}
