/*
 * Moving bubble sprite that picks its picture from its color and state flags and travels upward in
 * fixed-point steps. A speed value selects whole-pixel and hundredths-of-a-pixel increments from
 * BubbleTables, and the fractions are carried until they reach 100. The bubble bounces between
 * minX and maxX by flipping its direction. getDrawPosition predicts the next position without
 * changing any state. Screen size is kept in static fields shared by every bubble.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble extends PositionedSprite {
   public int minX;
   public int maxX;
   public boolean inFlight;
   public boolean stuck;
   public boolean exploding = false;
   public boolean grayed = false;
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   public int color;
   private int _speed;
   public boolean movingRight;
   private int fracX;
   private int fracY;
   private int dx;
   private int dy;
   private int fracDx;
   private int fracDy;
   public int startX;
   public int startY;

   public Bubble(int color, int sw, int sh) {
      // Each constructor call overwrites the static screen size for all bubbles, and this bubble's
      // size is two pixels less than it on each axis.
      screenWidth = sw;
      screenHeight = sh;
      this.color = color;
      this.width = screenWidth - 2;
      this.height = screenHeight - 2;
      this.layer = 5;
   }

   public final void paint(Graphics g) {
      Image img = null;
      ImageManager im = ImageManager.getInstance();
      if (this.exploding) {
         img = ImageManager.getImage("BExplosion");
      } else if (this.grayed) {
         img = im.getGrayImage();
      } else {
         // Colors 0 to 3 map to four images; any other value leaves img null.
         switch(this.color) {
         case 0:
            img = ImageManager.getImage("BurbujaAzul");
            break;
         case 1:
            img = ImageManager.getImage("BurbujaAmarilla");
            break;
         case 2:
            img = ImageManager.getImage("BurbujaVerde");
            break;
         case 3:
            img = ImageManager.getImage("BurbujaRoja");
         }
      }

      g.drawImage(img, this.x, this.y, Graphics.TOP | Graphics.LEFT);
   }

   public final void setDirectionAndSpeed(int delta) {
      // Only the magnitude is kept as the speed, and the sign chooses direction, with 0 counting
      // as rightward. For example, -35 gives speed 35 moving left.
      this._speed = Math.abs(delta);
      if (delta < 0) {
         this.movingRight = false;
      } else {
         this.movingRight = true;
      }

   }

   public final void updateSteps() {
      // Speeds not listed in BubbleTables yield zero for every step, so the bubble stays still.
      this.dx = BubbleTables.deltaX(this._speed);
      this.dy = BubbleTables.deltaY(this._speed);
      this.fracDx = BubbleTables.fracDeltaX(this._speed);
      this.fracDy = BubbleTables.fracDeltaY(this._speed);
   }

   public final void resetFraction() {
      this.fracX = 0;
      this.fracY = 0;
   }

   public final void move() {
      int xInc = 0;
      int yInc = 0;
      // Example at speed 35 (dx 3, dy 4, fracDx 44, fracDy 91): the first move has no carry and
      // goes 3 sideways and 4 up. On the second move fracY reaches 182, so it goes 3 sideways and
      // 5 up and keeps 82.
      this.fracX += this.fracDx;
      this.fracY += this.fracDy;
      if (this.fracX >= 100) {
         ++xInc;
         this.fracX -= 100;
      }

      if (this.fracY >= 100) {
         ++yInc;
         this.fracY -= 100;
      }

      try {
         // At a wall, the direction is forced inward and the fractions are cleared.
         // setDirectionAndSpeed receives the positive speed, so the explicit movingRight
         // assignment is what sets the direction.
         if (this.x <= this.minX) {
            this.setDirectionAndSpeed(this._speed);
            this.movingRight = true;
            this.resetFraction();
            this.updateSteps();
         }

         if (this.x >= this.maxX) {
            this.setDirectionAndSpeed(this._speed);
            this.movingRight = false;
            this.resetFraction();
            this.updateSteps();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (this.movingRight) {
         this.setPosition(this.x + this.dx + xInc, this.y - this.dy - yInc);
      } else {
         this.setPosition(this.x - this.dx - xInc, this.y - this.dy - yInc);
      }

   }

   public final Point getDrawPosition() {
      int xInc = 0;
      int yInc = 0;
      // Adds one step's fractions the way move does, but does not store the carry.
      int xFraction = this.fracX + this.fracDx;
      int yFraction = this.fracY + this.fracDy;
      if (xFraction >= 100) {
         ++xInc;
      }

      if (yFraction >= 100) {
         ++yInc;
      }

      boolean drawRight = this.movingRight;
      // Unlike move, which turns only at a wall, the direction flips within half a screenWidth of
      // either wall.
      if (this.x <= this.minX + screenWidth / 2) {
         drawRight = true;
      }

      if (this.x >= this.maxX - screenWidth / 2) {
         drawRight = false;
      }

      return drawRight ? new Point(this.x + this.dx + xInc, this.y - this.dy - yInc) : new Point(this.x - this.dx - xInc, this.y - this.dy - yInc);
   }

   public final boolean overlaps(Bubble otherBubble) {
      if (otherBubble == null) {
         return false;
      } else {
         int dx = Math.abs(otherBubble.x - this.x);
         int dy = Math.abs(otherBubble.y - this.y);
         // Overlap means centers no more than 10 pixels apart, compared in squared form. For
         // example, offsets 6 and 8 give exactly 100 and count as overlapping.
         int d = dx * dx + dy * dy;
         return d <= 100;
      }
   }

   public final void explode() {
      this.exploding = true;
   }

   public final void setGrayed() {
      this.grayed = true;
   }
}
