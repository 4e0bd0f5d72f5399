/*
 * Starts the game: startApp shows the one canvas and starts a thread that paints it and sleeps
 * each frame. Pausing or destroying stops that thread by clearing loop, which the thread checks
 * every frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It shows one RaceCanvas and repaints it at a steady frame rate on its own thread;
 * every paint is one step of the game.
 */
public final class Rally extends MIDlet implements Runnable {
   /**
    * Milliseconds between two frames, so 20 frames a second.
    */
   static final int FRAME_TIME = 50;

   RaceCanvas canvas;
   Thread loop;

   protected void startApp() {
      if (canvas == null) {
         canvas = new RaceCanvas(this);
      }
      Display.getDisplay(this).setCurrent(canvas);
      // A new thread on every start; an older one still sleeping sees loop changed and ends.
      loop = new Thread(this);
      loop.start();
   }

   protected void pauseApp() {
      loop = null;
   }

   protected void destroyApp(boolean unconditional) {
      loop = null;
   }

   /**
    * Runs until pauseApp or destroyApp drops the loop, or a later startApp replaces it.
    */
   public void run() {
      while (loop == Thread.currentThread()) {
         canvas.repaint();
         // Waits for the paint to finish, so a frame takes FRAME_TIME plus the paint time.
         canvas.serviceRepaints();
         try {
            Thread.sleep(FRAME_TIME);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Called by the exit screen.
    */
   public void exitApp() {
      destroyApp(true);
      notifyDestroyed();
   }
}
