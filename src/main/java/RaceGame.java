/*
 * Runs one race screen on a fixed 176 by 208 display: it holds the images, key flags, difficulty
 * factors and timing for a race, builds a RankingTable for each new race and draws every frame of
 * it. The constructor loads settings through SettingsStore, applies the difficulty and fills the
 * sine and cosine tables that the static sin and cos read, so a RaceGame must be built before
 * those are called. startRace, restartRace or loadState must set race before render runs. render
 * then draws the track and cars, the start lights with their beeps and the result box, and
 * switches canvas.state once the result has shown long enough.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceGame {
   // Screen dimensions and references
   int screenWidth;
   int screenHeight;
   RaceCanvas canvas;
   
   // Images
   Image trackImage;
   Image fencingImage;
   Image carImage;
   Image grayLightImage;
   Image redLightImage;
   Image greenLightImage;
   Image tyresImage;
   Image handwheelImage;
   Image backImage;
   Image mini202Image;
   Image mini201Image;
   Image mini200Image;
   Image mini203Image;
   Image mini204Image;
   Image mini205Image;
   Image skyImage;
   Image bulletImage;
   
   // Game state variables
   String settingsText = "";
   boolean raceRunning = false;
   boolean raceFinished = false;
   boolean racePaused = false;
   boolean soundOn = true;
   boolean paused = false;
   boolean rightHeld = false;
   boolean leftHeld = false;
   boolean upHeld = false;
   boolean downHeld = false;
   boolean fireHeld = false;
   boolean softKeyHeld = false;
   boolean pressPending = false;
   boolean releasePending = false;
   boolean dropHeldKeys = false;
   
   // Race data
   RankingTable race;
   
   // Game settings
   long easyFactor = FixedPoint.parse("0.014");
   /**
    * These fixed-point factors, with easyFactor above, are overwritten by applyDifficulty, which
    * the constructor calls once the settings load; the starting values only stand when that load
    * fails first.
    */
   long speedFactor = FixedPoint.parse("1.75");
   long turnFactor = FixedPoint.parse("0.35");
   String difficulty = "中等";
   byte gameMode;
   SoundPlayer soundPlayer;
   
   // Fonts
   Font smallFont;
   Font largeFont;
   
   // Trigonometry lookup tables
   static long[] sinTable;
   static long[] cosTable;
   
   // Effect counters
   int flashCounter = 0;
   int resultCounter = 0;
   /**
    * Counts frames of the start sequence down from 30: above 20 the unlit lights slide in, from 20
    * to 3 the red lights come on one by one, and at 2 the lights turn green and the value stays
    * there.
    */
   int countdownValue = 30;
   
   // Time tracking
   static StringBuffer timeBuffer = new StringBuffer(12);
   long startTime = 0L;
   long endTime = 0L;
   long pauseTime = 0L;
   long lastFlashTime = 0L;
   
   // Player data
   int raceNumber;
   int playerRank = 0;
   int playerRow = 10;

   /**
    * Turns whole degrees into fixed-point radians by multiplying by 0.01745, about pi / 180, so 90
    * gives roughly 1.5705.
    */
   private static long degreesToRadians(long value) {
      return FixedPoint.mul(FixedPoint.fromInt(value), FixedPoint.parse("0.01745"));
   }

   /**
    * Builds 361 entries so that 0 and 360 degrees each have their own index, one entry per whole
    * degree.
    */
   private void buildTrigTables() {
      sinTable = new long[361];
      cosTable = new long[361];
      for (int i = 0; i < 361; i++) {
         long angle = degreesToRadians(i);
         sinTable[i] = FixedPoint.sin(angle);
         cosTable[i] = FixedPoint.cos(angle);
      }
   }

   /**
    * Folds any whole-degree angle into 0..360 before the lookup: 725 drops twice by 360 to 5, and
    * -370 rises to -10 and then becomes 350; -360 skips the second loop and maps to index 0.
    */
   public static long sin(int angle) {
      for (; angle > 360; angle -= 360);
      for (; angle < -360; angle += 360);
      if (angle < 0) {
         angle = 360 + angle;
      }
      return sinTable[angle];
   }

   /**
    * Uses the same folding as sin, so cos(-90) reads index 270.
    */
   public static long cos(int angle) {
      for (; angle > 360; angle -= 360);
      for (; angle < -360; angle += 360);
      if (angle < 0) {
         angle = 360 + angle;
      }
      return cosTable[angle];
   }

   public RaceGame(RaceCanvas canvas) {
      this.canvas = canvas;
      screenWidth = 176;
      screenHeight = 208;
      // Font.getFont(0, 1, 0) asks for the system face in bold at medium size; largeFont below is
      // the system face, plain, at small size.
      Font defaultFont = Font.getFont(0, 1, 0);
      smallFont = Font.getFont(0, 1, 0);
      largeFont = Font.getFont(0, 0, 8);

      try {
         soundPlayer = new SoundPlayer(canvas.midlet);
         // load the settings
         settingsText = SettingsStore.loadSettings();
         // The settings text is read as the difficulty, then '*', then the sound word, then ':'. A
         // missing '*' or ':' or a null string throws into the catch below, which turns sound on
         // and keeps whatever was already read.
         difficulty = settingsText.substring(0, settingsText.indexOf('*'));
         applyDifficulty();
         // Only the exact word On between '*' and ':' turns sound on.
         soundOn = settingsText.substring(settingsText.indexOf('*') + 1, settingsText.indexOf(':')).equals("On");
      } catch (Exception e) {
         // couldn't load settings
         soundOn = true;
         System.out.println("Here is an exception in reading Game settings" + e);
      }
      // Sits outside the try so the tables are built even when the settings fail to load.
      buildTrigTables();
   }

   public final void render(Graphics g) {
      race.drawTrack(g);
      race.drawCars(g);
      // prepareCountdown runs on every frame once the lights are green (countdownValue 2 or less).
      // It is skipped only when the race is finished, the player's car is finished and
      // canvas.finishCountdown has reached 25 or more.
      if ((!raceFinished || (!race.playerCar.finished || raceFinished && canvas.finishCountdown < 25)) && countdownValue <= 2) {
         race.prepareCountdown();
      }
      try {
         race.drawRace(g);
      } catch (Exception e) {
         System.out.println("render problem");
         e.printStackTrace();
      }

      // Both sorts repeat on every frame while finishCountdown stays at 0.
      if (raceFinished && canvas.finishCountdown == 0) {
         System.out.println("sorting time wise");
         race.sortByTime();
         race.sortByPosition();
      }

      // Shows the result box while the player's car is finished. The sorts run on the first such
      // frame only, and in mode 30 the ranks are also updated and reset.
      if (race.playerCar.finished && raceNumber <= 205) {
         if (0 == resultCounter) {
            race.sortByTime();
            if (gameMode == 30) {
               System.out.println("sorting time wise 2!");
               race.sortByPosition();
               race.updateRanks();
               race.resetRanks();
            }
         }
         // The counter reaches 31 on the 31st frame, so the box shows for 31 frames before the
         // car's finished flag is cleared and held keys are dropped.
         if (++resultCounter > 30) {
            dropHeldKeys = true;
            race.playerCar.finished = false;
            resultCounter = 0;
            // Race 200 leads to state 100; every other race number up to 205 leads to state 85.
            if (raceNumber == 200) {
               canvas.state = 100;
            } else {
               canvas.state = 85;
            }
         }
         g.setColor(255, 255, 0);
         // With a width of 176 the 120-pixel box starts at x 28. Anchor 17 is HCENTER plus TOP, so
         // each text line is centred on the screen.
         g.fillRoundRect(screenWidth / 2 - 60, 60, 120, 50, 5, 5);
         g.setColor(255, 0, 0);
         g.drawString("比赛结束", screenWidth / 2, 65, 17); // "Finished"
         g.drawString("你的名次 : " + race.playerCar.position, screenWidth / 2, 80, 17);
      }
      // After the last light, flashCounter runs from 1 to 19, one step per frame. This slides the
      // five green lights from y 28 up to -8 before the counter resets to 0.
      if (flashCounter > 0) {
         g.setColor(0, 0, 0);
         // The black bars form the light gantry: a crossbar behind the lights and two posts from
         // the top of the screen down to it.
         g.fillRect(80, 30 - (2 * flashCounter), 82, 5);
         g.fillRect(80, 0, 5, 30 - (2 * flashCounter));        // 起跑线的位置。
         g.fillRect(157, 0, 5, 30 - (2 * flashCounter));
         for (int i = 0; i < 5; i++) {
            g.drawImage(greenLightImage, 82 + i * 16, 30 - (2 * flashCounter), 20);
         }
         flashCounter++;
         if (flashCounter >= 20) {
            flashCounter = 0;
         }
      }
      // Above 20 the unlit lights slide down 2 pixels a frame, from y 10 at 30 to y 28 at 21. At 2
      // or below this block draws nothing.
      if (countdownValue <= 2 || countdownValue > 20) {
         if (countdownValue > 20) {
            g.setColor(0, 0, 0);
            g.fillRect(80, 70 - (2 * countdownValue), 82, 5);
            g.fillRect(80, 0, 5, 70 - (2 * countdownValue));        // 起跑线的位置。
            g.fillRect(157, 0, 5, 70 - (2 * countdownValue));
            for (int i = 0; i < 5; i++) {
               g.drawImage(grayLightImage, 82 + i * 16, 70 - (2 * countdownValue), 20);
            }
            countdownValue--;
         }
      } else {
         // Every four values light one more red lamp (20 to 17 one, 16 to 13 two, and so on),
         // beeping on the group's last value when sound is on; the fifth group has only 4 and 3.
         g.setColor(0, 0, 0);
         g.fillRect(80, 30, 82, 5);
         g.fillRect(80, 0, 5, 30);        // 起跑线的位置。
         g.fillRect(157, 0, 5, 30);
         for (int i = 0; i < 5; i++) {
            g.drawImage(grayLightImage, 82 + i * 16, 30, 20);
         }
         if (countdownValue >= 17) {  // light 1 countdown
            if (countdownValue == 17 && soundOn) {
               soundPlayer.playBeep();
            }
            g.drawImage(redLightImage, 82, 30, 20);
         } else if (countdownValue >= 13) { // light 1 and 2 countdown
            if (countdownValue == 13 && soundOn) {
               soundPlayer.playBeep();
            }
            g.drawImage(redLightImage, 82, 30, 20);
            g.drawImage(redLightImage, 82 + 16, 30, 20);
         } else if (countdownValue >= 9) { // light 1,2,3 countdown
            if (countdownValue == 9 && soundOn) {
               soundPlayer.playBeep();
            }
            g.drawImage(redLightImage, 82, 30, 20);
            g.drawImage(redLightImage, 82 + 16, 30, 20);
            g.drawImage(redLightImage, 82 + 32, 30, 20);
         } else if (countdownValue >= 5) { // light 1,2,3,4 countdown
            if (countdownValue == 5 && soundOn) {
               soundPlayer.playBeep();
            }
            g.drawImage(redLightImage, 82, 30, 20);
            g.drawImage(redLightImage, 82 + 16, 30, 20);
            g.drawImage(redLightImage, 82 + 32, 30, 20);
            g.drawImage(redLightImage, 82 + 48, 30, 20);
         } else if (countdownValue >= 3) { // light 1,2,3,4,5 countdown
            if (countdownValue == 3 && soundOn) {
               soundPlayer.playBeep();
            }
            g.drawImage(redLightImage, 82, 30, 20);
            g.drawImage(redLightImage, 82 + 16, 30, 20);
            g.drawImage(redLightImage, 82 + 32, 30, 20);
            g.drawImage(redLightImage, 82 + 48, 30, 20);
            g.drawImage(redLightImage, 82 + 64, 30, 20);
         }
         countdownValue--;
         // On this frame the green lights replace the red ones. countdownValue then stays at 2, so
         // later frames draw nothing from this block.
         if (countdownValue == 2) {
            flashCounter = 1;
            lastFlashTime = System.currentTimeMillis();
            for (int i = 0; i < 5; i++) {
               g.drawImage(greenLightImage, 82 + i * 16, 30, 20);
            }
         }
      }
      g.setColor(255, 0, 0);
   }

   /**
    * Builds mm:ss:hh from milliseconds, padding each part below 10 with a zero; 83456 gives
    * minutes 1, seconds 83 % 60 = 23 and hundredths 8345 % 100 = 45, so "01:23:45". Every call
    * clears and reuses the one static timeBuffer, so only the returned String keeps the text.
    */
   public static String formatTime(long curTime) {
      long minutes = curTime / 60000L;
      long seconds = (curTime / 1000L) % 60L;
      long hundredths = (curTime / 10L) % 100L;
      timeBuffer.setLength(0);

      if (minutes <= 9L) {
         timeBuffer.append('0');
      }
      timeBuffer.append(minutes);
      timeBuffer.append(":");
      if (seconds <= 9L) {
         timeBuffer.append('0');
      }
      timeBuffer.append(seconds);
      timeBuffer.append(":");
      if (hundredths <= 9L) {
         timeBuffer.append('0');
      }
      timeBuffer.append(hundredths);
      return timeBuffer.toString();
   }

   /**
    * Adds the same endTime - startTime span to all nine cars on every call, so calling it twice
    * counts the span twice. race.rivals needs at least nine entries.
    */
   public final long elapsedTime() {
      long timeDif = endTime - startTime;
      for (int i = 0; i < 9; i++) {
         race.rivals[i].time += timeDif;
      }
      return timeDif;
   }

   /**
    * Starts the next race in mode 30 with a fresh RankingTable and raceNumber one higher. Unlike
    * startRace, it keeps playerRank, the player name and the scores in RankingTable.entries.
    */
   public final void restartRace() {
      gameMode = 30;
      flashCounter = 0;
      if (gameMode == 30) {
         raceFinished = false;
         racePaused = false;
         raceRunning = false;
         gameMode = gameMode;
         race = null;
         race = new RankingTable(this, gameMode);
         race.playerCar.turnBias = 0;
         race.playerCar.speedBias = 0;
         raceNumber++;
         startTime = 0L;
         endTime = 0L;
         pauseTime = 0L;
         countdownValue = 30;
         playerRow = 9;
      }
      mini202Image = null;
      mini204Image = null;
      mini205Image = null;
      mini201Image = null;
      mini200Image = null;
      mini203Image = null;
   }

   /**
    * Begins a fresh series. raceNumber becomes 200 on the first race or in mode 30 and otherwise
    * keeps its value; the name, rank and the first nine stored scores are reset.
    */
   public final void startRace(byte mode) {
      raceFinished = false;
      racePaused = false;
      raceRunning = false;
      gameMode = mode;
      race = null;
      race = new RankingTable(this, mode);
      race.playerCar.turnBias = 0;
      race.playerCar.speedBias = 0;
      flashCounter = 0;
      if (raceNumber == 0 || mode == 30) {
         raceNumber = 200;
      }
      startTime = 0L;
      endTime = 0L;
      pauseTime = 0L;
      countdownValue = 30;
      playerRow = 9;
      playerRank = 0;
      canvas.playerName = "player";
      for (int i = 0; i < 9; i++) {
         RankingTable.entries[i].score = 0;
      }
      mini202Image = null;
      mini204Image = null;
      mini205Image = null;
      mini201Image = null;
      mini200Image = null;
      mini203Image = null;
   }

   public final void loadState(String saved) {
      raceFinished = false;
      racePaused = false;
      raceRunning = false;
      flashCounter = 0;
      gameMode = 30;
      race = null;
      race = new RankingTable(this, gameMode);
      // grab the player name & raceNumber.
      raceNumber = Integer.parseInt(saved.substring(0, saved.indexOf('#')));
      // Expects the form number#name@rank,score,score,...; for example "202#player@3,10,20," gives
      // race 202, name player, rank 3, then scores 10 and 20 for entries 0 and 1.
      canvas.playerName = saved.substring(saved.indexOf('#') + 1, saved.indexOf('@'));
      String delims = ",";
      int i = 0;
      int lastIndex = 0;
      // Each comma ends a value: the first one the rank, each later one the next score. A final
      // value with no comma after it is never read, and entries needs a slot for every score
      // given.
      for (int currentIndex = saved.indexOf('@') + 1; currentIndex < saved.length(); currentIndex++) {
         if (i == 0 && saved.charAt(currentIndex) == delims.charAt(0)) {
            // found the player rank
            playerRank = Integer.parseInt(saved.substring(saved.indexOf('@') + 1, currentIndex));
         } else if (saved.charAt(currentIndex) == delims.charAt(0)) {
            // found the scores.
            RankingTable.entries[i - 1].score = Integer.parseInt(saved.substring(lastIndex, currentIndex));
         } else {
            continue;
         }
         lastIndex = currentIndex + 1;
         i++;
      }
      // end of searching
      startTime = 0L;
      endTime = 0L;
      pauseTime = 0L;
      countdownValue = 30;
      // Unlike startRace and restartRace, this sets canvas.state itself, to 75.
      canvas.state = 75;
      playerRow = 9;
   }

   public final String saveState() {
      // Starts with a comma and ends every score with one, so nine scores of 5, 0, 0 and so on
      // give ",5,0,0,0,0,0,0,0,0,".
      String savedState = ",";
      for (int i = 0; i < 9; i++) {
         savedState = savedState + RankingTable.entries[i].score + ",";
      }
      return savedState;
   }

   /**
    * Only the exact strings 简单, 中等 and 困难 match. Any other value is replaced by 简单 and the method
    * calls itself once, which then takes the first branch.
    */
   public final void applyDifficulty() { // applying the difficultly settings
      if (difficulty.equals("简单")) {
         easyFactor = 0;
         speedFactor = FixedPoint.parse("1.5");
         turnFactor = FixedPoint.parse("0.1");
      } else if (difficulty.equals("中等")) {
         easyFactor = FixedPoint.parse("0.014");
         speedFactor = FixedPoint.parse("1.6");
         turnFactor = FixedPoint.parse("0.25");
      } else if (difficulty.equals("困难")) {
         easyFactor = FixedPoint.parse("0.054");
         speedFactor = FixedPoint.parse("1.7");
         turnFactor = FixedPoint.parse("0.35");
      } else { //difficulty is corrupted!
         System.out.println("ERROR! wrong difficulty setting" + difficulty);
         difficulty = "简单";
         applyDifficulty(); // change difficulty back to easy if stored setting is not known.
      }
   }
}
