/*
 * Checks key defaults, saving and resuming a championship across a restart, the ten-row score
 * table, and the name keyboard.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoresTest extends Phone {
   @Test
   public void freshKeyStoreGetsDirectionDefaultsAndTheDeviceFireKey() {
      // Fresh defaults match Phone's key constants.
      assertEquals(LEFT, KeyStore.readKey("keyLeft"));
      assertEquals(RIGHT, KeyStore.readKey("keyRight"));
      assertEquals(UP, KeyStore.readKey("keyUp"));
      assertEquals(DOWN, KeyStore.readKey("keyDown"));
      assertEquals(FIRE, KeyStore.readKey("keyFire"));
   }

   @Test
   public void hiddenChampionshipIsSavedAndResumedAfterARestart() {
      startRace(-1);
      wreck();
      enterName();
      // Two FIRE presses pass the standings and start race 201.
      press(FIRE);
      press(FIRE);
      lightsOut();
      assertEquals(201, canvas.race.raceNumber);
      int points = canvas.race.playerRank;
      int rivalPoints = RankingTable.entries[0].score;
      // hideNotify saves the championship in the form race#name@points and goes to the main menu.
      canvas.hideNotify();
      assertEquals(2, canvas.state);
      assertTrue(SaveGame.selectSaved().startsWith("201#" + InputField.text + "@" + points + ","));
      restart();
      // Rival scores are zeroed, so their values after choose(1), the resume item, must come from
      // the save, which resuming empties.
      assertEquals(0, RankingTable.entries[0].score);
      choose(1);
      assertEquals(75, canvas.state);
      assertEquals(201, canvas.race.raceNumber);
      assertEquals(points, canvas.race.playerRank);
      assertEquals(rivalPoints, RankingTable.entries[0].score);
      assertEquals("", SaveGame.selectSaved());
      lightsOut();
      assertEquals(10, canvas.state);
      pause();
   }

   @Test
   public void scoresStayOrderedKeepEachNamesBestAndDropTheLowest() {
      for (int i = 1; i <= 10; i++) {
         ScoreStore.record(10 * i, "P" + i);
      }
      assertEquals("P10", ScoreStore.getName(0));
      // A lower score keeps the name's best, and 95 replaces 30; NEW at 15 pushes P1 at 10 out,
      // leaving P10 100, P3 95, P9 90 down to P2 20 and NEW 15.
      ScoreStore.record(5, "P3");
      ScoreStore.record(95, "P3");
      ScoreStore.record(15, "NEW");
      ScoreStore.clear();
      assertEquals("P10", ScoreStore.getName(0));
      assertEquals("P3", ScoreStore.getName(1));
      assertEquals(95, ScoreStore.getScore(1));
      assertEquals("P2", ScoreStore.getName(8));
      assertEquals("NEW", ScoreStore.getName(9));
      // 12 is below the lowest score, 15, so it is dropped.
      ScoreStore.record(12, "LATE");
      assertEquals("NEW", ScoreStore.getName(9));
      for (int i = 0; i < 10; i++) {
         assertFalse(ScoreStore.getName(i).equals("P1") || ScoreStore.getName(i).equals("LATE"));
      }
   }

   @Test
   public void nameKeyboardWrapsTypesDeletesAndRefusesAnEmptyName() {
      InputField.text = "";
      InputField.row = 0;
      InputField.column = 0;
      // UP from row 0 wraps to row 3 and LEFT from column 0 to column 9, on 16-pixel cells from
      // (7, 101).
      InputField.action("up");
      InputField.action("left");
      assertEquals(7 + 16 * 9, InputField.cursorX);
      assertEquals(101 + 16 * 3, InputField.cursorY);
      // Selecting (3, 9) finishes input, but it refuses while the name is empty.
      assertFalse(InputField.action("select"));
      InputField.action("down");
      InputField.action("right");
      // DOWN and RIGHT wrap to (0, 0); twelve selects stop at ten letters.
      for (int i = 0; i < 12; i++) {
         InputField.action("select");
      }
      assertEquals("AAAAAAAAAA", InputField.text);
      InputField.action("up");
      InputField.action("left");
      InputField.action("left");
      // (3, 8) deletes the last letter.
      InputField.action("select");
      assertEquals("AAAAAAAAA", InputField.text);
      InputField.action("right");
      assertTrue(InputField.action("select"));
   }
}
