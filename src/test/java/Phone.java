/*
 * Launches the Rally MIDlet once per test class, then steps its RaceCanvas itself by calling paint
 * on an off-screen image and feeding key events directly. The static fields are shared by every
 * test in a class, so each test starts where the previous one left off; race tests therefore end
 * by pausing back to the main menu. The helpers build on each other: press paints after each key
 * event, choose and pick walk menus with press, and startRace, drive, wreck and enterName chain
 * these into whole game flows.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once a test class in MicroEmulator's headless mode, with the record stores
 * in memory, and drives its canvas frame by frame. The MIDlet's own frame loop is paused, so every
 * frame is one paint called here.
 */
public abstract class Phone {
   /**
    * Negative codes as the full-screen canvas receives them for the direction keys, fire and the
    * left soft key.
    */
   static final int FIRE = -5;
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int SOFT_LEFT = -6;

   static Rally midlet;
   static RaceCanvas canvas;
   /**
    * Every frame paints into this 176 by 208 image, and drawn reads pixels back from it.
    */
   static Image screenImage;
   static Graphics screen;
   /**
    * The states the canvas went through while starting, such as "-1 0 1 2".
    */
   static String startStates = "";

   @BeforeClass
   public static void startPhone() throws Exception {
      // Headless.main can return before the MIDlet and its canvas exist, so the loop below polls
      // for both, up to 100 times 50 ms.
      Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "Rally.jad", "Rally" });
      for (int i = 0; i < 100 && (midlet == null || canvas == null); i++) {
         Thread.sleep(50);
         midlet = (Rally) MIDletBridge.getCurrentMIDlet();
         canvas = midlet == null ? null : (RaceCanvas) Display.getDisplay(midlet).getCurrent();
      }
      // With the MIDlet paused, frames after the 200 ms wait come only from frame() here.
      midlet.pauseApp();
      Thread.sleep(200);
      screenImage = Image.createImage(176, 208);
      screen = screenImage.getGraphics();
      for (int i = 0; i < 100 && canvas.state != 1; i++) {
         if (!startStates.endsWith(" " + canvas.state)) {
            startStates += " " + canvas.state;
         }
         frame();
      }
      press(FIRE);
      startStates = (startStates + " 1 " + canvas.state).trim();
   }

   static void frame() {
      canvas.paint(screen);
   }

   /**
    * Paints frames until the canvas reaches the state, at most max of them; returns the state.
    */
   static int frames(int max, int state) {
      for (int i = 0; i < max && canvas.state != state; i++) {
         frame();
      }
      return canvas.state;
   }

   /**
    * One press and release of a key, each followed by a frame.
    */
   static void press(int key) {
      canvas.keyPressed(key);
      frame();
      canvas.keyReleased(key);
      frame();
   }

   /**
    * From the main menu, picks the item at index of the six-item layout; while 继续游戏 is
    * offered at index 1, the later items are one further down.
    */
   static void pick(int index) {
      // With the resume item present, indices above 0 shift by one; for example, pick(3) for
      // settings chooses index 4.
      choose(index > 0 && (canvas.race.racePaused || !canvas.saveName.equals("")) ? index + 1 : index);
   }

   /**
    * Moves the highlight of the present menu to index and picks it.
    */
   static void choose(int index) {
      // Only DOWN is pressed, relying on the menu wrapping; if index is not reached within 10
      // presses, FIRE picks whatever is highlighted.
      for (int i = 0; i < 10 && canvas.menu.selectedIndex != index; i++) {
         press(DOWN);
      }
      press(FIRE);
   }

   /**
    * From the main menu, opens settings and picks its row.
    */
   static void settings(int row) {
      pick(3);
      choose(row);
   }

   /**
    * True when anything but black was painted in the rectangle.
    */
   static boolean drawn(int x, int y, int width, int height) {
      int[] pixels = new int[width * height];
      // With offset 0 and scanlength width, the rectangle is packed row by row; the mask ignores
      // alpha.
      screenImage.getRGB(pixels, 0, width, x, y, width, height);
      for (int i = 0; i < pixels.length; i++) {
         if ((pixels[i] & 0xffffff) != 0) {
            return true;
         }
      }
      return false;
   }

   /**
    * Starts the game again on the same MIDlet as a new start would: settings, high scores and
    * standings come back from the record stores, and a new canvas runs to the main menu.
    */
   static void restart() {
      // Clears what the running game holds in memory, so any value seen afterwards must have been
      // read back.
      SettingsStore.loaded = false;
      ScoreStore.clear();
      for (int i = 0; i < 10; i++) {
         RankingTable.entries[i].score = 0;
      }
      // The new canvas is driven only through the calls in this class; nothing here makes it the
      // displayed one.
      canvas = new RaceCanvas(midlet);
      frames(100, 1);
      press(FIRE);
   }

   /**
    * Holds accelerate and steers for the gate after the next one while the race lasts, at most
    * max frames.
    */
   static void drive(int max) {
      RankingTable table = canvas.race.race;
      int held = 0;
      canvas.keyPressed(UP);
      for (int i = 0; i < max && canvas.state == 10; i++) {
         Car car = table.playerCar;
         // The modulo wraps to the lap start; for example, with 40 segments and nextIndex 39, the
         // aim is segment 1.
         Segment aim = table.segments[(car.nextIndex + 2) % table.segments.length];
         // aside is the cross product of the heading's unit vector and the vector to the aim, so
         // its sign says which side the aim lies on.
         long aside = FixedPoint.mul(RaceGame.cos(car.heading), aim.y - car.y) - FixedPoint.mul(RaceGame.sin(car.heading), aim.x - car.x);
         // Within half a unit either way, key 0, which nothing is bound to, means no steering; a
         // change releases the old key before pressing the new one.
         int key = aside > FixedPoint.ONE / 2 ? RIGHT : aside < -FixedPoint.ONE / 2 ? LEFT : 0;
         if (key != held) {
            canvas.keyReleased(held);
            canvas.keyPressed(key);
            held = key;
         }
         frame();
      }
      canvas.keyReleased(held);
      canvas.keyReleased(UP);
      frame();
   }

   /**
    * Starts a race from the main menu: 新游戏, then a single race on the given track (0 to 5), or
    * a championship for a track below 0, and paints until the lights are out.
    */
   static void startRace(int track) {
      pick(0);
      // Menu index 1 is the championship and 0 the single race; each RIGHT steps the track, and
      // only a single race needs FIRE to confirm it.
      choose(track < 0 ? 1 : 0);
      for (int i = 0; i < track; i++) {
         press(RIGHT);
      }
      if (track >= 0) {
         press(FIRE);
      }
      lightsOut();
   }

   static void lightsOut() {
      // Waits up to 10 frames for racing (state 10), then paints while countdownValue is above 2,
      // plus one frame after it drops.
      frames(10, 10);
      for (int i = 0; i < 40 && canvas.race.countdownValue > 2; i++) {
         frame();
      }
      frame();
   }

   /**
    * Pauses a race with the left soft key. The next key after it only unlocks the keys, as after
    * any race, so a key nothing is bound to is pressed.
    */
   static void pause() {
      press(SOFT_LEFT);
      press(0);
   }

   /**
    * Races into the outer wall at full speed and paints until name input opens.
    */
   static void wreck() {
      canvas.keyPressed(UP);
      // The 40 frames of acceleration build speed before RIGHT is held into the wall until name
      // input (state 100).
      for (int i = 0; i < 40; i++) {
         frame();
      }
      canvas.keyPressed(RIGHT);
      frames(200, 100);
      canvas.keyReleased(RIGHT);
      canvas.keyReleased(UP);
      frame();
   }

   /**
    * Finishes name input with the name typed so far, or "A" when there is none yet.
    */
   static void enterName() {
      if (InputField.text.length() == 0) {
         // Key (0, 0) types the letter used when the name is empty, and (3, 9) finishes input, as
         // StoresTest shows.
         moveTo(0, 0);
         press(FIRE);
      }
      moveTo(3, 9);
      press(FIRE);
   }

   static void moveTo(int row, int column) {
      // Only DOWN and RIGHT are pressed, relying on the four-row, ten-column keyboard wrapping.
      for (int i = 0; i < 4 && InputField.row != row; i++) {
         press(DOWN);
      }
      for (int i = 0; i < 10 && InputField.column != column; i++) {
         press(RIGHT);
      }
   }
}
