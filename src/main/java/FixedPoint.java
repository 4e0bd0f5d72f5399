/**
 * Fixed-point numbers held in longs with 16 fraction bits, so 1.0 is 65536. An object of the class
 * is a point (x, y) in that form; the numbers themselves stay plain longs.
 */
final class FixedPoint {
   static final int SHIFT = 16;
   static final long ONE = 1L << SHIFT;
   static final long PI = 205887L;
   static final long HALF_PI = PI / 2;

   long x;
   long y;

   /**
    * Reads a decimal such as "0.01745" or "-3.5". The fraction is rounded to the nearest step.
    */
   static long parse(String s) {
      // Expects digits with at most one dot and an optional leading minus; an empty string throws.
      // "0.5" gives fraction 5 over divisor 10, so (5 × 65536 + 5) / 10 = 32768.
      boolean negative = s.charAt(0) == '-';
      long whole = 0;
      long fraction = 0;
      long divisor = 1;
      boolean afterDot = false;
      for (int i = negative ? 1 : 0; i < s.length(); i++) {
         char c = s.charAt(i);
         if (c == '.') {
            afterDot = true;
         } else if (afterDot) {
            fraction = fraction * 10 + (c - '0');
            divisor *= 10;
         } else {
            whole = whole * 10 + (c - '0');
         }
      }
      // divisor / 2 rounds the fraction to the nearest step; 19 or more fraction digits overflow
      // divisor.
      long value = (whole << SHIFT) + ((fraction << SHIFT) + divisor / 2) / divisor;
      return negative ? -value : value;
   }

   static long fromInt(long value) {
      return value << SHIFT;
   }

   /**
    * The whole part, rounded down.
    */
   static int toInt(long value) {
      // The shift rounds towards minus infinity, so -0.5 gives -1.
      return (int) (value >> SHIFT);
   }

   static long mul(long a, long b) {
      // a * b overflows once both are near 46000 in whole units.
      return (a * b) >> SHIFT;
   }

   static long divide(long a, long b) {
      // Throws ArithmeticException when b is 0.
      return (a << SHIFT) / b;
   }

   /**
    * The length of the vector (dx, dy): a square root by Newton's method, 0 for no length.
    */
   static long length(long dx, long dy) {
      long value = mul(dx, dx) + mul(dy, dy);
      if (value <= 0) {
         return 0;
      }
      // Shifting up once more makes the integer root a fixed-point one: for (3, 4), value is 25.0
      // and root comes out 5.0.
      long n = value << SHIFT;
      long root = n;
      long next = (root + 1) / 2;
      // Newton steps shrink root until they stop shrinking, leaving the floor of the root.
      while (next < root) {
         root = next;
         next = (root + n / root) / 2;
      }
      return root;
   }

   /**
    * Sine of an angle in radians. The angle is folded into -PI/2..PI/2, where five terms of the
    * Taylor series are within 0.0002.
    */
   static long sin(long angle) {
      while (angle > PI) {
         angle -= 2 * PI;
      }
      while (angle < -PI) {
         angle += 2 * PI;
      }
      if (angle > HALF_PI) {
         angle = PI - angle;
      } else if (angle < -HALF_PI) {
         angle = -PI - angle;
      }
      long square = mul(angle, angle);
      long term = angle;
      long sum = angle;
      // Each term is the last one times -angle² / (n (n + 1)), giving the x³ to x⁹ terms.
      for (int n = 2; n <= 8; n += 2) {
         term = -mul(term, square) / (n * (n + 1));
         sum += term;
      }
      return sum;
   }

   static long cos(long angle) {
      return sin(angle + HALF_PI);
   }
}
