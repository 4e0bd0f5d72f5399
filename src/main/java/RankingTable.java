/*
 * Runs one race of ten cars and keeps the championship rows. The constructor makes the player's
 * car and nine rivals sharing this table, and prepareCountdown moves them a frame, bumps them,
 * counts gates and laps and re-sorts them until the player's race ends. segments, mapImage, the
 * map scales and the tiles are not set here, so they must be in place before the race step or
 * drawing, and lapStart must be below 0 when the race starts. Drawing keeps the player's car at
 * one screen point. After a race, updateRanks hands out points and resetRanks reorders the static
 * rows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race on one track: the gates, the player's car and nine rivals, the race step, the drawing
 * and the order of the cars. The standings rows and the points last from race to race.
 */
final class RankingTable {
   /**
    * Screen pixels a metre, and the screen point the player's car is drawn at.
    */
   static final int SCALE = 2;
   static final int CENTRE_X = 88;
   static final int CENTRE_Y = 110;
   static final int LAPS = 3;

   /**
    * One standings row: a rival's name and championship points.
    */
   static final class Entry {
      String name;
      int score;

      Entry(String name) {
         this.name = name;
      }
   }

   /**
    * Rows 0 to 8 are the rivals'; rival i of a race takes the name of row i.
    */
   static Entry[] entries = {
      new Entry("Alonso"), new Entry("Bruno"), new Entry("Carlos"), new Entry("Dario"), new Entry("Emil"),
      new Entry("Felix"), new Entry("Gino"), new Entry("Hugo"), new Entry("Ivan"), new Entry("Jonas")
   };
   /**
    * Championship points for the ten places.
    */
   static int[] scores = { 25, 18, 15, 12, 10, 8, 6, 4, 2, 1 };
   static Tile carTile;
   static Tile startTile;

   RaceGame game;
   Segment[] segments;
   Image mapImage;
   long mapScaleX;
   long mapScaleY;
   /**
    * -1 until the lights go out, then the moment they did.
    */
   long lapStart;
   Car playerCar;
   Car[] rivals = new Car[9];
   /**
    * Every car, in race order once sorted.
    */
   Car[] racers = new Car[10];
   /**
    * Set while the player's car is on the grass, so the grass sound stops when it leaves.
    */
   boolean onGrass;

   RankingTable(RaceGame game, byte mode) {
      this.game = game;
      playerCar = new Car(this, game.canvas.playerName);
      racers[0] = playerCar;
      for (int i = 0; i < 9; i++) {
         rivals[i] = new Car(this, entries[i].name);
         racers[i + 1] = rivals[i];
      }
      sortByPosition();
   }

   /**
    * The race step, once a frame after the lights are out: the player's controls, the rivals'
    * driving, walls, bumps, gates, laps and the finish.
    */
   void prepareCountdown() {
      long now = System.currentTimeMillis();
      if (lapStart < 0) {
         lapStart = game.lastFlashTime;
         for (int i = 0; i < 9; i++) {
            // The first step only: shifts each rival's start of the clock by the moment the lights
            // went out.
            rivals[i].time += lapStart;
         }
      }
      if (!playerCar.finished && !playerCar.crashed) {
         // Up adds 0.08 a frame up to 2.8, which takes 35 frames from rest; down takes off 0.2,
         // never going below 0.
         if (game.upHeld) {
            playerCar.speed = Math.min(FixedPoint.parse("2.8"), playerCar.speed + FixedPoint.parse("0.08"));
         } else if (game.downHeld) {
            playerCar.speed = Math.max(0, playerCar.speed - FixedPoint.parse("0.2"));
         }
         // Steering only works while moving, 3 degrees a frame.
         if (playerCar.speed > 0) {
            if (game.leftHeld) {
               playerCar.turn(-3);
            } else if (game.rightHeld) {
               playerCar.turn(3);
            }
         }
      }
      // Coasting loses 0.02 a frame; once finished or wrecked, the player rolls to a stop even
      // with up held.
      if (!game.upHeld || playerCar.finished || playerCar.crashed) {
         playerCar.speed = Math.max(0, playerCar.speed - FixedPoint.parse("0.02"));
      }
      for (int i = 0; i < 9; i++) {
         if (!rivals[i].crashed) {
            rivals[i].steer(game.turnFactor, FixedPoint.parse("0.02") + game.easyFactor);
         }
      }
      // In race order; wrecks neither move nor pass gates, and finished cars keep driving.
      for (int i = 0; i < 10; i++) {
         Car car = racers[i];
         if (car.crashed) {
            continue;
         }
         int surface = car.move();
         // onGrass still holds last frame's surface here, so the ambient sound stops only on the
         // frame the car leaves the grass.
         if (car == playerCar && game.soundOn) {
            if (surface == 1) {
               game.soundPlayer.playGrass();
            } else if (onGrass) {
               SoundPlayer.stopAmbient();
            }
            if (surface == 2) {
               game.soundPlayer.playWall();
            }
         }
         if (car == playerCar) {
            onGrass = surface == 1;
         }
         if (car.passGates() && car.lapsDone == LAPS) {
            car.finished = true;
            // now is read once, so every car finishing this frame shares it. The player's time
            // runs from the lights less paused time; a rival's runs from its own start of the
            // clock.
            car.finishTime = car == playerCar ? now - game.lastFlashTime - game.pauseTime : now - car.time;
         }
      }
      // Each pair once, 45 checks; a bump moves both cars, so later pairs see the new places.
      for (int i = 0; i < 10; i++) {
         for (int j = i + 1; j < 10; j++) {
            if (racers[i].bump(racers[j]) && (racers[i] == playerCar || racers[j] == playerCar) && game.soundOn) {
               game.soundPlayer.playCrash();
            }
         }
      }
      // A wreck ends the player's race as a finish does.
      if ((playerCar.finished || playerCar.crashed) && !game.raceFinished) {
         playerCar.finished = true;
         game.raceFinished = true;
      }
      // Places freeze on the frame the player's race ends.
      if (!game.raceFinished) {
         sortCars();
      }
   }

   /**
    * Orders racers by how far round the track they are and numbers them.
    */
   void sortCars() {
      sortRacers(false);
      sortByPosition();
   }

   /**
    * Puts finished cars first by finish time, then the others by progress, wrecks last.
    */
   void sortByTime() {
      sortRacers(true);
   }

   private void sortRacers(boolean byTime) {
      // Insertion sort: stable, so cars that compare equal keep last frame's order.
      for (int i = 1; i < 10; i++) {
         Car car = racers[i];
         int j = i;
         for (; j > 0 && (byTime ? finishesBefore(car, racers[j - 1]) : car.aheadOf(racers[j - 1]) > 0); j--) {
            racers[j] = racers[j - 1];
         }
         racers[j] = car;
      }
   }

   private static boolean finishesBefore(Car a, Car b) {
      // Groups: finished 0, running 1, wrecked 2. A wrecked player is also marked finished, but
      // the crash test comes first, so it sorts last.
      int groupA = a.crashed ? 2 : a.finished ? 0 : 1;
      int groupB = b.crashed ? 2 : b.finished ? 0 : 1;
      if (groupA != groupB) {
         return groupA < groupB;
      }
      return groupA == 0 ? a.finishTime < b.finishTime : a.aheadOf(b) > 0;
   }

   /**
    * Numbers racers 1 to 10 in their present order.
    */
   void sortByPosition() {
      for (int i = 0; i < 10; i++) {
         racers[i].position = i + 1;
      }
   }

   /**
    * Gives racers[i] the points of place i: the player's go to its championship total, a rival's
    * to its standings row.
    */
   void updateRanks() {
      for (int i = 0; i < 10; i++) {
         if (racers[i] == playerCar) {
            // racers[i] earns scores[i], so third place adds 15.
            game.playerRank += scores[i];
         }
         // Rival j was named from entries[j], so this matches only while resetRanks has not
         // reordered the rows since the table was made.
         for (int j = 0; j < 9; j++) {
            if (racers[i] == rivals[j]) {
               entries[j].score += scores[i];
            }
         }
      }
   }

   /**
    * Orders the rivals' rows by points and sets playerRow to the player's row among them.
    */
   void resetRanks() {
      // Insertion sort of rows 0 to 8 by points, highest first, with equal rows keeping their
      // order.
      for (int i = 1; i < 9; i++) {
         Entry entry = entries[i];
         int j = i;
         for (; j > 0 && entry.score > entries[j - 1].score; j--) {
            entries[j] = entries[j - 1];
         }
         entries[j] = entry;
      }
      game.playerRow = 0;
      // The player sits below every rival with strictly more points: with 30 points against rivals
      // at 40, 35 and 30, playerRow is 2.
      while (game.playerRow < 9 && entries[game.playerRow].score > game.playerRank) {
         game.playerRow++;
      }
   }

   private int screenX(long x) {
      // Metres relative to the player's car, rounded down and doubled, so the player's car always
      // lands on the centre point.
      return CENTRE_X + SCALE * FixedPoint.toInt(x - playerCar.x);
   }

   private int screenY(long y) {
      return CENTRE_Y + SCALE * FixedPoint.toInt(y - playerCar.y);
   }

   /**
    * The ground, the track surface between the gates with its inner edge and outer wall, and the
    * start line, seen from above around the player's car.
    */
   void drawTrack(Graphics g) {
      Image ground = game.trackImage;
      // Tiles the ground image over the 176 by 208 screen; anchor 20 is TOP | LEFT.
      for (int x = 0; x < 176; x += ground.getWidth()) {
         for (int y = 0; y < 208; y += ground.getHeight()) {
            g.drawImage(ground, x, y, 20);
         }
      }
      for (int i = 0; i < segments.length; i++) {
         Segment a = segments[i];
         Segment b = segments[(i + 1) % segments.length];
         int ax = screenX(a.x);
         int ay = screenY(a.y);
         // Culled by the first gate's centre with a 60 pixel margin, so a stretch whose far gate
         // is on screen can still be skipped.
         if (ax < -60 || ax > 236 || ay < -60 || ay > 268) {
            continue;
         }
         int alx = screenX(a.leftX);
         int aly = screenY(a.leftY);
         int arx = screenX(a.rightX);
         int ary = screenY(a.rightY);
         int blx = screenX(b.leftX);
         int bly = screenY(b.leftY);
         int brx = screenX(b.rightX);
         int bry = screenY(b.rightY);
         g.setColor(110, 110, 110);
         // The stretch between two gates is a quadrilateral drawn as two triangles, then the inner
         // edge in white and the outer wall in red, two pixels wide.
         g.fillTriangle(alx, aly, arx, ary, brx, bry);
         g.fillTriangle(alx, aly, brx, bry, blx, bly);
         g.setColor(255, 255, 255);
         g.drawLine(alx, aly, blx, bly);
         g.setColor(200, 0, 0);
         g.drawLine(arx, ary, brx, bry);
         g.drawLine(arx + 1, ary, brx + 1, bry);
         if (i == 0) {
            // Gate 0 gets the longer of its two screen spans divided by startTile.size tiles, at
            // least one, each centred at (2k + 1) / (2 count) of the way along the gate: a span of
            // 40 over size 8 gives five tiles, at 0.1, 0.3, 0.5, 0.7 and 0.9.
            int count = Math.max(1, Math.max(Math.abs(arx - alx), Math.abs(ary - aly)) / startTile.size);
            for (int k = 0; k < count; k++) {
               startTile.draw(g, 0, alx + (arx - alx) * (2 * k + 1) / (2 * count), aly + (ary - aly) * (2 * k + 1) / (2 * count));
            }
         }
      }
   }

   /**
    * Each car as the carTile frame nearest its heading, or the crash tile once wrecked.
    */
   void drawCars(Graphics g) {
      for (int i = 0; i < 10; i++) {
         Car car = racers[i];
         int x = screenX(car.x);
         int y = screenY(car.y);
         if (x < -20 || x > 196 || y < -20 || y > 228) {
            continue;
         }
         if (car.crashed) {
            TileSet.crash.draw(g, 0, x, y);
         } else {
            // The frame nearest the heading: with 8 frames, heading 100 gives (800 + 180) / 360 =
            // 2, and heading 350 gives 8, which wraps to 0.
            carTile.draw(g, (car.heading * carTile.frames + 180) / 360 % carTile.frames, x, y);
         }
      }
   }

   /**
    * The race's own display: lap, place and time in the bottom bar, and the minimap above it
    * with a dot a car.
    */
   void drawRace(Graphics g) {
      long time = 0;
      // A wrecked player is marked finished too, so it falls through here and its clock keeps
      // running; before the lights it shows 0.
      if (playerCar.finished && !playerCar.crashed) {
         time = playerCar.finishTime;
      } else if (lapStart >= 0) {
         time = System.currentTimeMillis() - game.lastFlashTime - game.pauseTime;
      }
      g.setColor(0, 0, 0);
      g.fillRect(0, 190, 176, 18);
      g.setColor(255, 255, 255);
      g.setFont(game.smallFont);
      // The lap shown stops at LAPS once the last lap is done; anchors 17 and 24 centre and
      // right-align the next two strings.
      g.drawString("\u5708 " + Math.min(LAPS, playerCar.lapsDone + 1) + "/" + LAPS, 2, 192, 20);
      g.drawString("\u540d\u6b21 " + playerCar.position + "/10", 88, 192, 17);
      g.drawString(RaceGame.formatTime(time), 174, 192, 24);
      int mapX = 174 - mapImage.getWidth();
      int mapY = 188 - mapImage.getHeight();
      g.drawImage(mapImage, mapX, mapY, 20);
      for (int i = 0; i < 10; i++) {
         Car car = racers[i];
         if (car == playerCar) {
            g.setColor(255, 0, 0);
         } else {
            g.setColor(255, 255, 0);
         }
         // The car's offset from the track's minimum corner, scaled into map pixels and marked by
         // a 3 by 3 square centred on it.
         g.fillRect(mapX + FixedPoint.toInt(FixedPoint.mul(car.x - Segment.minX, mapScaleX)) - 1, mapY + FixedPoint.toInt(FixedPoint.mul(car.y - Segment.minY, mapScaleY)) - 1, 3, 3);
      }
   }
}
