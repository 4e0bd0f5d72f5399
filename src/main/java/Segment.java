/**
 * One gate across the track: the inner edge, the centre and the outer edge, where the wall
 * stands, with the rivals' speed there. Cars drive with the inner edge on their left, so on
 * these oval tracks the inner edge borders the infield grass. The static bounds grow with every
 * gate built; the track loader resets them before a track is read.
 */
final class Segment {
   /**
    * Java starts these at 0, so without a reset the box always takes in the origin.
    */
   static long minX;
   static long maxX;
   static long minY;
   static long maxY;

   long leftX;
   long leftY;
   long x;
   long y;
   long rightX;
   long rightY;
   /**
    * The rivals' speed in metres a frame at this gate, before their own speed factor.
    */
   long speed;
   /**
    * The distance from the inner to the outer edge.
    */
   long width;

   /**
    * Copies the three points, since the loader refills the same objects for every gate.
    */
   Segment(FixedPoint left, FixedPoint centre, FixedPoint right, long speed) {
      leftX = left.x;
      leftY = left.y;
      x = centre.x;
      y = centre.y;
      rightX = right.x;
      rightY = right.y;
      this.speed = speed;
      // A gate of zero width makes across, and Car's uses of width, divide by zero.
      width = FixedPoint.length(rightX - leftX, rightY - leftY);
      widen(left);
      widen(centre);
      widen(right);
   }

   private static void widen(FixedPoint p) {
      minX = Math.min(minX, p.x);
      maxX = Math.max(maxX, p.x);
      minY = Math.min(minY, p.y);
      maxY = Math.max(maxY, p.y);
   }

   /**
    * Where a point lies across the gate: 0 on the inner edge, ONE on the outer edge, below 0 on
    * the infield side.
    */
   long across(long px, long py) {
      long wx = rightX - leftX;
      long wy = rightY - leftY;
      // Projects the point on the inner-to-outer vector and divides by that vector's squared
      // length: vector (10, 0) and a point 5 metres past the inner edge give 50 / 100 = 0.5.
      long along = FixedPoint.mul(px - leftX, wx) + FixedPoint.mul(py - leftY, wy);
      return FixedPoint.divide(along, FixedPoint.mul(wx, wx) + FixedPoint.mul(wy, wy));
   }
}
