/*
 * Checks that settings menus change the canvas and game and that their choices survive restart,
 * which reloads them from the record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest extends Phone {
   @Test
   public void pausedSingleRaceShowsResumeInTheMenuAndResumes() {
      startRace(0);
      pause();
      // Something is painted in the row the resume item occupies.
      assertTrue(drawn(25, 173, 40, 12));
      choose(1);
      assertEquals(10, canvas.state);
      pause();
   }

   @Test
   public void soundAndDifficultyAreKeptAcrossARestart() {
      settings(0);
      assertEquals(17, canvas.state);
      choose(1);
      assertFalse(canvas.race.soundOn);
      choose(1);
      assertEquals(16, canvas.state);
      choose(2);
      choose(4);
      assertEquals(2, canvas.state);
      restart();
      assertFalse(canvas.race.soundOn);
      // Difficulty and turnFactor come back together after the restart.
      assertEquals("\u56f0\u96be", canvas.race.difficulty);
      assertEquals(FixedPoint.parse("0.35"), canvas.race.turnFactor);
      startRace(0);
      for (int i = 0; i < 9; i++) {
         // At this difficulty every rival's speedBias is above 1.7.
         assertTrue(canvas.race.race.rivals[i].speedBias > FixedPoint.parse("1.7"));
      }
      pause();
   }

   @Test
   public void languageMenuTurnsTheScreensEnglishAndBack() {
      settings(2);
      assertEquals(19, canvas.state);
      choose(1);
      assertEquals(15, canvas.state);
      assertEquals("Settings", canvas.menu.translate("\u8bbe\u7f6e"));
      choose(2);
      choose(0);
      assertEquals("\u8bbe\u7f6e", canvas.menu.translate("\u8bbe\u7f6e"));
      choose(4);
   }

   @Test
   public void keySettingsRebindTheRaceKeysAndRefuseToLeaveWithABlankKey() {
      settings(3);
      assertEquals(200, canvas.state);
      press(FIRE);
      press('1');
      assertEquals('1', canvas.keyActionLeft);
      // Writing 0 blanks the right key, so leaving with choose(4) is refused and the menu keeps
      // waiting for a key.
      KeyStore.writeKey("keyRight", 0);
      choose(4);
      assertEquals(200, canvas.state);
      assertTrue(canvas.menu.waitingForKey);
      choose(1);
      press(RIGHT);
      choose(4);
      assertEquals(15, canvas.state);
      choose(4);
      startRace(0);
      canvas.keyPressed('1');
      assertTrue(canvas.race.leftHeld);
      canvas.keyReleased('1');
      pause();
      restart();
      // Both bindings came back from the key store after the restart.
      assertEquals('1', canvas.keyActionLeft);
      assertEquals(RIGHT, canvas.keyActionRight);
   }
}
