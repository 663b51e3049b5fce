/*
 * Lookup tables that map a bubble speed to per-move steps: whole pixels in x and y, plus
 * hundredths of a pixel that Bubble.move carries. The keys 0, 5, ... 35 and then 42 to 77 in steps
 * of 7 are the same values Cannon.angle steps through. Any other value returns 0 from every
 * method.
 */
package unnamed;

public final class BubbleTables {
   /**
    * The horizontal whole-pixel step grows with speed, from 0 at speeds 0 and 5 up to 5 at 63 and
    * above.
    */
   public static int deltaX(int speed) {
      switch(speed) {
      case 0:
      case 5:
         return 0;
      case 10:
      case 15:
         return 1;
      case 20:
      case 25:
         return 2;
      case 30:
      case 35:
         return 3;
      case 42:
      case 49:
      case 56:
         return 4;
      case 63:
      case 70:
      case 77:
         return 5;
      default:
         return 0;
      }
   }

   /**
    * The vertical whole-pixel step shrinks as speed grows, from 6 at 0 to 1 at 77, so wider angles
    * climb more slowly.
    */
   public static int deltaY(int speed) {
      switch(speed) {
      case 0:
         return 6;
      case 5:
         return 5;
      case 10:
         return 5;
      case 15:
         return 5;
      case 20:
         return 5;
      case 25:
         return 5;
      case 30:
         return 5;
      case 35:
         return 4;
      case 42:
         return 4;
      case 49:
         return 3;
      case 56:
         return 3;
      case 63:
         return 2;
      case 70:
         return 2;
      case 77:
         return 1;
      default:
         return 0;
      }
   }

   /**
    * Hundredths of a pixel added to the x fraction each move. For example, 44 at speed 35 reaches
    * 132 on the third move and adds one extra pixel then.
    */
   public static int fracDeltaX(int speed) {
      switch(speed) {
      case 0:
         return 0;
      case 5:
         return 52;
      case 10:
         return 4;
      case 15:
         return 55;
      case 20:
         return 5;
      case 25:
         return 53;
      case 30:
         return 0;
      case 35:
         return 44;
      case 42:
         return 1;
      case 49:
         return 52;
      case 56:
         return 97;
      case 63:
         return 34;
      case 70:
         return 63;
      case 77:
         return 84;
      default:
         return 0;
      }
   }

   /**
    * Hundredths of a pixel added to the y fraction each move. For example, 97 at speed 5 carries
    * an extra upward pixel on almost every move.
    */
   public static int fracDeltaY(int speed) {
      switch(speed) {
      case 0:
         return 0;
      case 5:
         return 97;
      case 10:
         return 90;
      case 15:
         return 79;
      case 20:
         return 63;
      case 25:
         return 43;
      case 30:
         return 19;
      case 35:
         return 91;
      case 42:
         return 45;
      case 49:
         return 93;
      case 56:
         return 35;
      case 63:
         return 72;
      case 70:
         return 5;
      case 77:
         return 34;
      default:
         return 0;
      }
   }
}
