/*
 * Ceiling sprite drawn bottom-anchored, so its image hangs above its y coordinate and increasing y
 * lowers its visible lower edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ceiling extends PositionedSprite {
   private Image ceilingImage;

   public Ceiling() {
      ImageManager.getInstance();
      this.ceilingImage = ImageManager.getImage("Techo");
   }

   /**
    * Moves the ceiling down by rows pixels.
    */
   public final void shiftDown(int rows) {
      this.setY(this.y + rows);
   }

   public final void paint(Graphics g) {
      g.drawImage(this.ceilingImage, this.x, this.y, Graphics.BOTTOM | Graphics.LEFT);
   }
}
