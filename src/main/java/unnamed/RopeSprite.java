/*
 * Rope sprite with three frames that cycles 1, 2, 3, 1, advancing once for each update call that
 * completes at least one 100 ms step while animating is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RopeSprite extends PositionedSprite {
   public int frame;
   private Image[] frames;
   private long _elapsed;
   public boolean animating;

   public RopeSprite() {
      this.frames = new Image[3];
      this._elapsed = 0L;
      this.animating = false;
      this.frame = 1;
      ImageManager.getInstance();

      try {
         this.frames[0] = Image.createImage("/cabo1.png");
         this.frames[1] = Image.createImage("/cabo2.png");
         this.frames[2] = Image.createImage("/cabo3.png");
      } catch (IOException e) {
      }

      // The size comes from the first frame, which must have loaded.
      this.width = this.frames[0].getWidth();
      this.height = this.frames[0].getHeight();
   }

   public final void reset() {
      this.frame = 1;
   }

   public final void update(long dt) {
      // Several steps within one call still advance only one frame. For example, dt 350 moves from
      // frame 3 to frame 1 and carries 50 ms.
      long steps = (dt + this._elapsed) / 100L;
      this._elapsed += dt - steps * 100L;
      if (steps > 0L && this.animating) {
         this.frame = this.frame % 3 + 1;
      }

   }

   public final void paint(Graphics g) {
      g.drawImage(this.frames[this.frame - 1], this.x, this.y, Graphics.TOP | Graphics.LEFT);
   }
}
