/**
 * One car of a race, the player's or a rival's. Positions are in metres and speeds in metres a
 * frame, both fixed-point; the heading is in whole degrees, 0 along +x and growing clockwise on
 * the screen.
 */
final class Car {
   /**
    * How close two cars may come: 3 metres.
    */
   static final long BUMP_DISTANCE = FixedPoint.fromInt(3);

   /**
    * Shared by every car of the race; all gate lookups go through its segments, which must be
    * filled before place, steer, move or passGates run.
    */
   RankingTable table;
   String name;
   /**
    * The 1-based place in the race.
    */
   int position;
   boolean finished;
   boolean crashed;
   int lapsDone;
   long finishTime;
   /**
    * A rival's start of the clock; RaceGame moves it on by every pause.
    */
   long time;
   /**
    * A rival's lane, in metres from the centre towards the outer edge.
    */
   long turnBias;
   /**
    * A rival's speed factor.
    */
   long speedBias;
   /**
    * The gate to pass next; the one before it, wrapping from 0 to the last, is the gate move tests
    * walls against and aheadOf counts as passed.
    */
   int nextIndex;
   long lapTime;

   long x;
   long y;
   long speed;
   int heading;

   Car(RankingTable table, String name) {
      this.table = table;
      this.name = name;
   }

   /**
    * Puts the car at rest on the gate's centre, facing the given heading.
    */
   void placeOn(Segment seg, int degrees) {
      x = seg.x;
      y = seg.y;
      heading = degrees;
      speed = 0;
   }

   /**
    * Puts the car at rest back metres behind the gate along the track and side metres across it
    * towards the outer edge, facing the next gate; it keeps that lane and drives with the given
    * speed factor.
    */
   void place(int gate, long side, long back, long speedFactor) {
      Segment seg = table.segments[gate];
      Segment next = table.segments[(gate + 1) % table.segments.length];
      long dx = next.x - seg.x;
      long dy = next.y - seg.y;
      // Scales (dx, dy) to a unit direction below; two gates with the same centre make it 0, and
      // the division then throws ArithmeticException.
      long length = FixedPoint.length(dx, dy);
      // back metres against the track direction, plus the inner-to-outer vector times side /
      // width, so on a 10 metre gate side 2 moves a fifth of the way across.
      x = seg.x - FixedPoint.divide(FixedPoint.mul(back, dx), length) + FixedPoint.divide(FixedPoint.mul(side, seg.rightX - seg.leftX), seg.width);
      y = seg.y - FixedPoint.divide(FixedPoint.mul(back, dy), length) + FixedPoint.divide(FixedPoint.mul(side, seg.rightY - seg.leftY), seg.width);
      heading = 0;
      // Tries every whole degree and keeps the one pointing furthest towards the next gate; the
      // strict test keeps the lowest of equal headings.
      for (int h = 1; h < 360; h++) {
         if (along(h, dx, dy) > along(heading, dx, dy)) {
            heading = h;
         }
      }
      speed = 0;
      turnBias = side;
      speedBias = speedFactor;
      nextIndex = (gate + 1) % table.segments.length;
   }

   /**
    * How far (dx, dy) reaches in the direction of the heading.
    */
   private static long along(int heading, long dx, long dy) {
      return FixedPoint.mul(RaceGame.cos(heading), dx) + FixedPoint.mul(RaceGame.sin(heading), dy);
   }

   /**
    * Turns the heading by whole degrees, keeping it within 0 to 359.
    */
   void turn(int degrees) {
      // Adding 360 keeps the sum non-negative, since Java's % keeps the sign: heading 2 turned by
      // -3 gives 359.
      heading = (heading + degrees + 360) % 360;
   }

   /**
    * A rival's controls: it steers for its lane at the gate after the next one, by turnFactor of
    * the angle it is off, and speeds up to the gate's speed times its own factor.
    */
   void steer(long turnFactor, long accel) {
      Segment seg = table.segments[nextIndex];
      Segment aim = table.segments[(nextIndex + 1) % table.segments.length];
      // The lane as a share of the aim gate's width, held to 0.3 either side: turnBias 4 on a 10
      // metre gate gives 0.4, cut to 0.3.
      long lane = Math.max(-FixedPoint.parse("0.3"), Math.min(FixedPoint.parse("0.3"), FixedPoint.divide(turnBias, aim.width)));
      long dx = aim.x + FixedPoint.mul(aim.rightX - aim.leftX, lane) - x;
      long dy = aim.y + FixedPoint.mul(aim.rightY - aim.leftY, lane) - y;
      long ahead = along(heading, dx, dy);
      // The cross product of heading and target offset; its sign tells which side the target lies
      // on, and so which way to turn.
      long aside = FixedPoint.mul(RaceGame.cos(heading), dy) - FixedPoint.mul(RaceGame.sin(heading), dx);
      int degrees = 6;
      // With the target not ahead, the turn is a full 6 degrees; otherwise 57 turns radians into
      // degrees, plus 1 so it always turns, capped at 6. With aside 1, ahead 10 and turnFactor 1
      // that is 5 + 1 = 6.
      if (ahead > 0) {
         // aside / ahead is the tangent of the angle off, about the angle itself in radians.
         degrees = Math.min(6, FixedPoint.toInt(FixedPoint.mul(FixedPoint.divide(Math.abs(aside), ahead) * 57, turnFactor)) + 1);
      }
      turn(aside < 0 ? -degrees : degrees);
      long target = FixedPoint.mul(seg.speed, speedBias);
      if (speed < target) {
         speed = Math.min(target, speed + accel);
      } else {
         // Slows 0.1 a frame but never below target, so a rival over it settles on it.
         speed = Math.max(target, speed - FixedPoint.parse("0.1"));
      }
   }

   /**
    * Moves one frame along the heading, then keeps the car within the track's bounds: past the
    * outer edge, or one track width into the infield, a wall stops it, and a hit more than a metre
    * deep wrecks it. Returns 0 on the track, 1 on the grass, 2 at a wall.
    */
   int move() {
      x += FixedPoint.mul(speed, RaceGame.cos(heading));
      y += FixedPoint.mul(speed, RaceGame.sin(heading));
      // Walls are judged at the last gate passed, not the nearest one.
      Segment seg = table.segments[(nextIndex + table.segments.length - 1) % table.segments.length];
      long across = seg.across(x, y);
      // The bound on the car's side: the outer edge at ONE, or the infield wall one width inside
      // at -ONE.
      long limit = across > 0 ? FixedPoint.ONE : -FixedPoint.ONE;
      if (across > FixedPoint.ONE || across < -FixedPoint.ONE) {
         // How far past the bound, in widths; stepping back along the gate vector by that much
         // puts the car on the bound, so across 1.25 moves it a quarter width back.
         long depth = across - limit;
         x -= FixedPoint.mul(seg.rightX - seg.leftX, depth);
         y -= FixedPoint.mul(seg.rightY - seg.leftY, depth);
         // depth times width is the overshoot in metres; a finished car is only slowed.
         if (!finished && FixedPoint.mul(Math.abs(depth), seg.width) > FixedPoint.ONE) {
            crashed = true;
            speed = 0;
         } else {
            speed = speed * 3 / 4;
         }
         return 2;
      }
      // On the grass, a fast car loses 0.3 a frame until it is at most 1.2: 2.8 falls through 2.5,
      // 2.2, 1.9, 1.6 and 1.3 and stays at 1.0.
      if (across < 0) {
         if (speed > FixedPoint.parse("1.2")) {
            speed -= FixedPoint.parse("0.3");
         }
         return 1;
      }
      return 0;
   }

   /**
    * Passes every gate the car has crossed; returns true when one of them completed a lap.
    */
   boolean passGates() {
      Segment[] segments = table.segments;
      boolean lap = false;
      // Loops so a fast car can pass several gates in one frame.
      while (true) {
         Segment gate = segments[nextIndex];
         Segment before = segments[(nextIndex + segments.length - 1) % segments.length];
         Segment after = segments[(nextIndex + 1) % segments.length];
         // The offset from the gate's centre projected on the line from the gate before to the
         // gate after; 0 or more means level with or past the gate.
         long along = FixedPoint.mul(x - gate.x, after.x - before.x) + FixedPoint.mul(y - gate.y, after.y - before.y);
         long across = gate.across(x, y);
         // Only a car level with the gate passes it, not one cutting across the infield.
         if (along < 0 || across < -FixedPoint.ONE || across > 2 * FixedPoint.ONE) {
            return lap;
         }
         // A lap is counted on passing gate 0.
         if (nextIndex == 0) {
            lapsDone++;
            lap = true;
         }
         nextIndex = (nextIndex + 1) % segments.length;
      }
   }

   /**
    * The squared distance to the next gate's centre.
    */
   long distanceToGate() {
      Segment gate = table.segments[nextIndex];
      return FixedPoint.mul(gate.x - x, gate.x - x) + FixedPoint.mul(gate.y - y, gate.y - y);
   }

   /**
    * Above 0 when this car is further round the track: more laps, then more gates passed, then
    * nearer the next gate.
    */
   long aheadOf(Car other) {
      if (lapsDone != other.lapsDone) {
         return lapsDone - other.lapsDone;
      }
      int n = table.segments.length;
      // The last gate passed; a car heading for gate 0 has passed n - 1, the most, having passed
      // every gate of the lap.
      int passed = (nextIndex + n - 1) % n;
      int otherPassed = (other.nextIndex + n - 1) % n;
      if (passed != otherPassed) {
         return passed - otherPassed;
      }
      return other.distanceToGate() - distanceToGate();
   }

   /**
    * Pushes this car and another apart when they are closer than BUMP_DISTANCE. The one that ran
    * into the other drops below its speed and, when a rival, takes the lane away from it; returns
    * true when they touched.
    */
   boolean bump(Car other) {
      long dx = x - other.x;
      long dy = y - other.y;
      // A square test first, skipping the square root for cars far apart.
      if (Math.abs(dx) >= BUMP_DISTANCE || Math.abs(dy) >= BUMP_DISTANCE) {
         return false;
      }
      long distance = FixedPoint.length(dx, dy);
      if (distance >= BUMP_DISTANCE) {
         return false;
      }
      if (distance == 0) {
         dx = FixedPoint.ONE;
         distance = FixedPoint.ONE;
      }
      // Each car moves half the overlap, so they end BUMP_DISTANCE apart: at distance 1, each
      // moves 1 metre.
      long push = (BUMP_DISTANCE - distance) / 2;
      long px = FixedPoint.divide(FixedPoint.mul(dx, push), distance);
      long py = FixedPoint.divide(FixedPoint.mul(dy, push), distance);
      x += px;
      y += py;
      other.x -= px;
      other.y -= py;
      // Judged by this car's heading alone: other lying ahead along it makes this car the one
      // behind.
      Car behind = along(heading, dx, dy) < 0 ? this : other;
      Car ahead = behind == this ? other : this;
      behind.speed = Math.min(behind.speed, ahead.speed) * 9 / 10;
      // The car behind switches to the side opposite the car ahead, keeping its own distance from
      // the centre.
      behind.turnBias = ahead.turnBias < 0 ? Math.abs(behind.turnBias) : -Math.abs(behind.turnBias);
      return true;
   }
}
