/*
 * Checks the start sequence, default settings on first and later starts, menu wrapping, and the
 * help, about and high-score screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest extends Phone {
   @Test
   public void startRunsSplashLogoAndTitleBarToMainMenu() {
      assertEquals("-1 0 1 2", startStates);
   }

   @Test
   public void firstAndLaterStartsApplyTheDefaultSettings() throws Exception {
      // Deleting the store makes the next start a first start; both it and the later start must
      // give the defaults.
      RecordStore.deleteRecordStore("GameSettings");
      restart();
      assertEquals(FixedPoint.parse("0.25"), canvas.race.turnFactor);
      restart();
      assertEquals("\u4e2d\u7b49", canvas.race.difficulty);
      assertEquals(FixedPoint.parse("0.25"), canvas.race.turnFactor);
      assertTrue(canvas.race.soundOn);
   }

   @Test
   public void mainMenuWrapsOverItsSixItems() {
      press(UP);
      // UP from index 0 wraps to 5, and DOWN wraps back to 0.
      assertEquals(5, canvas.menu.selectedIndex);
      press(DOWN);
      assertEquals(0, canvas.menu.selectedIndex);
   }

   @Test
   public void helpScrollsAndReturns() {
      pick(1);
      assertEquals(3, canvas.state);
      press(DOWN);
      press(DOWN);
      // scrollY falls as the help scrolls down: two DOWN presses give 37, and UP raises it by 8.
      assertEquals(37, canvas.menu.scrollY);
      press(UP);
      assertEquals(45, canvas.menu.scrollY);
      press(FIRE);
      assertEquals(2, canvas.state);
   }

   @Test
   public void aboutShowsTheJadVersion() {
      pick(4);
      assertEquals(4, canvas.state);
      // The version text comes from the JAD given to Headless.
      assertEquals("\u7248\u672c\u53f7: V1.0.0", canvas.menu.aboutLines[2]);
      press(FIRE);
      assertEquals(2, canvas.state);
   }

   @Test
   public void highScoresShowTheRecordedRows() {
      ScoreStore.record(42, "ANN");
      pick(2);
      assertEquals(5, canvas.state);
      // With one recorded score, only the first row's rectangle is painted.
      assertTrue(drawn(14, 60, 60, 12));
      assertFalse(drawn(14, 73, 60, 12));
      press(FIRE);
      assertEquals(2, canvas.state);
   }
}
