/*
 * Drives whole races through Phone's helpers, then sets RankingTable and Car fields directly to
 * check lap counting, finish times, pause accounting, result order and points. Each test ends with
 * pause(), which leaves the shared canvas on the main menu (state 2) for the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest extends Phone {
   @Test
   public void singleRaceRunsThreeLapsToNameInputAndResults() {
      startRace(1);
      // Races are numbered from 200, so track 1 is 201.
      assertEquals(201, canvas.race.raceNumber);
      drive(6000);
      assertEquals(100, canvas.state);
      RankingTable table = canvas.race.race;
      Car player = table.playerCar;
      assertEquals(3, player.lapsDone);
      assertTrue(player.finishTime > 0);
      // An empty name makes enterName type one letter, giving "A".
      InputField.text = "";
      enterName();
      assertEquals(80, canvas.state);
      assertEquals("A", player.name);
      assertSame(player, table.racers[player.position - 1]);
      for (int i = 1; i < 10; i++) {
         Car car = table.racers[i];
         // Each later racer either finished no earlier than the one ahead or never completed three
         // laps.
         assertTrue(car.finished ? car.finishTime >= table.racers[i - 1].finishTime : car.lapsDone < 3);
      }
      press(FIRE);
      assertEquals(2, canvas.state);
   }

   @Test
   public void championshipAddsUpPointsOverSixTracksIntoHighScores() {
      startRace(-1);
      int points = 0;
      for (int track = 200; track <= 205; track++) {
         lightsOut();
         assertEquals(track, canvas.race.raceNumber);
         wreck();
         enterName();
         assertEquals(85, canvas.state);
         // Points come from the scores table by finishing position and add up in playerRank.
         points += RankingTable.scores[canvas.race.race.playerCar.position - 1];
         assertEquals(points, canvas.race.playerRank);
         int all = canvas.race.playerRank;
         for (int i = 0; i < 9; i++) {
            all += RankingTable.entries[i].score;
         }
         // The player and nine rivals together gain 101 points per race; for example, after the
         // third race (track 202) the sum is 303.
         assertEquals(101 * (track - 199), all);
         press(FIRE);
         assertEquals(90, canvas.state);
         press(FIRE);
      }
      assertEquals(2, canvas.state);
      assertEquals(InputField.text, ScoreStore.getName(0));
      assertEquals(points, ScoreStore.getScore(0));
      // A finished championship leaves no saved game.
      assertEquals("", SaveGame.selectSaved());
   }

   @Test
   public void pausedSpanIsNotCountedInAnyTime() throws Exception {
      startRace(0);
      for (int i = 0; i < 5; i++) {
         frame();
      }
      pause();
      assertEquals(2, canvas.state);
      Thread.sleep(300);
      choose(1);
      assertEquals(10, canvas.state);
      RaceGame game = canvas.race;
      assertTrue(game.pauseTime >= 300);
      for (int i = 0; i < 9; i++) {
         // Every rival's time moved by exactly the pause, so no time passes for anyone while
         // paused.
         assertEquals(game.lastFlashTime + game.pauseTime, game.race.rivals[i].time);
      }
      pause();
   }

   @Test
   public void thirdLapFinishesWithTheRaceTimeAndEndsTheRace() {
      startRace(2);
      for (int i = 0; i < 150; i++) {
         frame();
      }
      RaceGame game = canvas.race;
      Car player = game.race.playerCar;
      Segment[] segments = game.race.segments;
      player.lapsDone = 1;
      // The player goes on the last segment with segment 0 next, so the following steps cross the
      // line.
      player.placeOn(segments[segments.length - 1], 0);
      player.nextIndex = 0;
      player.speed = FixedPoint.fromInt(2);
      Car rival = game.race.rivals[4];
      rival.lapsDone = 2;
      rival.place(segments.length - 1, FixedPoint.fromInt(4), 0, FixedPoint.fromInt(2));
      rival.speed = FixedPoint.fromInt(3);
      for (int i = 0; i < 8; i++) {
         game.race.prepareCountdown();
      }
      long now = System.currentTimeMillis();
      // One lap done before crossing gives two, which does not finish; the rival, already on two
      // laps, finishes on crossing.
      assertEquals(2, player.lapsDone);
      assertFalse(player.finished);
      assertTrue(rival.finished);
      // The rival's finishTime is measured from its own time field.
      assertTrue(rival.finishTime <= now - rival.time);
      player.lapsDone = 2;
      player.placeOn(segments[segments.length - 1], 0);
      player.nextIndex = 0;
      player.speed = FixedPoint.fromInt(2);
      game.pauseTime = 1000;
      // With a start 5000 ms ago and 1000 ms paused, the race time should be about 4000 ms, hence
      // the 4000 to 4500 window.
      game.lastFlashTime = now - 5000;
      for (int i = 0; i < 8; i++) {
         game.race.prepareCountdown();
      }
      assertTrue(player.finished);
      assertTrue(game.raceFinished);
      assertTrue(player.finishTime >= 4000 && player.finishTime < 4500);
      pause();
   }

   @Test
   public void resultsOrderFinishersByTimeThenProgressWithWrecksLast() {
      startRace(3);
      RankingTable table = canvas.race.race;
      Car[] rivals = table.rivals;
      rivals[0].finished = true;
      rivals[0].finishTime = 500;
      rivals[1].finished = true;
      rivals[1].finishTime = 400;
      rivals[2].crashed = true;
      rivals[2].lapsDone = 3;
      rivals[3].lapsDone = 2;
      rivals[4].lapsDone = 1;
      rivals[4].nextIndex = 50;
      table.sortByTime();
      // Finishers come first by time (400 before 500), then the rest by laps (2 before 1); the
      // crashed rival is last at position 10 even with three laps.
      table.sortByPosition();
      assertSame(rivals[1], table.racers[0]);
      assertSame(rivals[0], table.racers[1]);
      assertSame(rivals[3], table.racers[2]);
      assertSame(rivals[4], table.racers[3]);
      assertSame(rivals[2], table.racers[9]);
      assertEquals(10, rivals[2].position);
      // sortCars orders differently: here the wreck comes first and rivals[4] gets position 3.
      table.sortCars();
      assertSame(rivals[2], table.racers[0]);
      assertEquals(3, rivals[4].position);
      pause();
   }

   @Test
   public void pointsGoToPlayerAndRivalRowsAndStandingsReorder() {
      startRace(4);
      RaceGame game = canvas.race;
      RankingTable table = game.race;
      for (int i = 0; i < 10; i++) {
         // Rivals take places 1 to 9 in reverse, and the player is tenth.
         table.racers[i] = i < 9 ? table.rivals[8 - i] : table.playerCar;
      }
      for (int i = 0; i < 9; i++) {
         RankingTable.entries[i].score = 0;
      }
      RankingTable.Entry last = RankingTable.entries[8];
      game.playerRank = 5;
      table.updateRanks();
      // Tenth place is worth 1 point (5 to 6), first place 25, and ninth place 2.
      assertEquals(6, game.playerRank);
      assertEquals(25, last.score);
      assertEquals(2, RankingTable.entries[0].score);
      table.resetRanks();
      // resetRanks sorts the rows by score, so the winner's row moves to the top and the
      // ninth-placed row to the bottom.
      assertSame(last, RankingTable.entries[0]);
      assertEquals(2, RankingTable.entries[8].score);
      assertEquals(6, game.playerRow);
      pause();
   }
}
