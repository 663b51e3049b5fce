/*
 * Launcher sprite that turns left or right over time and draws one frame from three sprite sheets
 * chosen by animPhase. update converts elapsed milliseconds into 100 ms steps and carries the
 * remainder. Each step moves animPhase by one within -26 to 0, and moves angle by 5 near the
 * center or by 7 beyond ±35, up to ±77. Because the same counter picks the frame, the picture and
 * the angle move together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Cannon extends PositionedSprite {
   private ImageManager imageManager;
   public int angle;
   private Image launcherFrame1;
   private Image launcherFrame2;
   private Image launcherFrame3;
   private int animPhase;
   public boolean turningRight = false;
   public boolean turningLeft = false;
   private long _elapsed;

   public Cannon() {
      this.imageManager = ImageManager.getInstance();
      this.width = 113;
      this.height = 83;
      // -13 is the middle of the -26 to 0 range and matches angle 0. Reaching either end takes 13
      // steps, the same count that takes angle from 0 to ±77 (7 steps of 5, then 6 of 7).
      this.animPhase = -13;
      this.launcherFrame1 = ImageManager.getImage("Lanzadores1");
      this.launcherFrame2 = ImageManager.getImage("Lanzadores2");
      this.launcherFrame3 = ImageManager.getImage("Lanzadores3");
   }

   public final void reset() {
      this.animPhase = -13;
      this.angle = 0;
   }

   public final void paint(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // Clips to the launcher's box so that only one frame of the sheet shows; the caller's clip
      // is restored afterwards.
      g.setClip(this.x, this.y, this.width, this.height);
      // Java division and remainder truncate toward zero, so negative phases give a negative row
      // and column, which shift the sheet left and up by that many frames. For example, phase -13
      // gives row -1 and column -1, so frame (1,1) of launcherFrame2 lands in the clip. Each sheet
      // covers nine phases in a 3x3 grid.
      int row = this.animPhase / 3 % 3;
      int column = this.animPhase % 3;
      if (this.animPhase >= -8) {
         g.drawImage(this.launcherFrame1, this.x + column * this.width - 1, this.y + row * this.height - 1, Graphics.TOP | Graphics.LEFT);
      } else if (this.animPhase < -8 && this.animPhase >= -17) {
         g.drawImage(this.launcherFrame2, this.x + column * this.width - 1, this.y + row * this.height - 1, Graphics.TOP | Graphics.LEFT);
      } else if (this.animPhase < -17) {
         g.drawImage(this.launcherFrame3, this.x + column * this.width - 1, this.y + row * this.height - 1, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   private void turnLeft() {
      if (this.animPhase < 0) {
         ++this.animPhase;
         if (this.angle > -77) {
            if (this.angle > -35 && this.angle <= 35) {
               this.angle -= 5;
               return;
            }

            this.angle -= 7;
         }
      }

   }

   private void turnRight() {
      if (this.animPhase > -26) {
         --this.animPhase;
         if (this.angle < 77) {
            if (this.angle < 35 && this.angle >= -35) {
               this.angle += 5;
               return;
            }

            this.angle += 7;
         }
      }

   }

   public final void update(long dt) {
      // Time is counted in 100 ms steps with the remainder carried. For example, dt 250 with
      // nothing carried gives 2 steps and keeps 50; a following dt of 60 gives 1 step and keeps
      // 10.
      long steps = (dt + this._elapsed) / 100L;
      this._elapsed += dt - steps * 100L;
      if (steps > 0L) {
         int i;
         // If both turn flags are set, the right turns run first and the left turns then move back
         // by the same number of steps.
         if (this.turningRight) {
            for(i = 0; i < steps; ++i) {
               this.turnRight();
            }
         }

         if (this.turningLeft) {
            for(i = 0; i < steps; ++i) {
               this.turnLeft();
            }
         }
      }

   }
}
