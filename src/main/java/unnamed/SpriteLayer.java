package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps sprites sorted by layer, ascending, for back-to-front painting. lock() forces one full
 * redraw per call.
 */
public final class SpriteLayer {
   private Vector sprites;
   public ImageLayer background;
   private int lockCount;

   private boolean isLocked() {
      return this.lockCount > 0;
   }

   public final void lock() {
      ++this.lockCount;
   }

   public SpriteLayer(ImageLayer bgLayer) {
      this.sprites = new Vector();
      this.background = bgLayer;
      this.lockCount = 0;
   }

   /**
    * Binary search on layer. The new sprite goes after any sprite with the same layer it hits, or
    * after any lower layer.
    */
   public final int insert(PositionedSprite sprite) {
      int leftInsertIndex = 0;
      int size = this.sprites.size();
      int pos = 0;
      int rightInsertIndex = size;
      int insertIndex = sprite.layer;
      int testLayer = insertIndex + 1;

      while(rightInsertIndex > leftInsertIndex) {
         pos = (leftInsertIndex + rightInsertIndex) / 2;
         testLayer = ((PositionedSprite)this.sprites.elementAt(pos)).layer;
         if (insertIndex < testLayer) {
            rightInsertIndex = pos;
         } else {
            leftInsertIndex = pos + 1;
         }

         if (insertIndex == testLayer) {
            break;
         }
      }

      if (insertIndex >= testLayer) {
         ++pos;
      }

      this.sprites.insertElementAt(sprite, pos);
      return pos;
   }

   public final void remove(PositionedSprite sprite) {
      this.sprites.removeElement(sprite);
   }

   public final void draw(Graphics g) {
      if (this.isLocked()) {
         this.drawAndUnlock(g);
      } else {
         this.drawSprites(g);
      }

   }

   /**
    * First restores the background under each dirty sprite's previous bounds, then restores the
    * clip and paints the dirty sprites. Both passes must stay in this order.
    */
   private void drawSprites(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      int x;
      int y;
      int w;
      int h;
      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         if (sprite.dirty) {
            if (sprite instanceof Bubble) {
               x = sprite.prevX - 0;
               y = sprite.prevY - 0;
               w = sprite.width + 0 * 2;
               h = sprite.height + 0 * 2;
               g.setClip(x, y, w, h);
            } else {
               x = sprite.prevX;
               y = sprite.prevY;
               w = sprite.width;
               h = sprite.height;
               g.setClip(x, y, w, h);
            }

            this.background.draw(g);
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);

      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         if (sprite.dirty) {
            sprite.paint(g);
         }
      }

   }

   /**
    * Full repaint. Each call uses up one lock() call.
    */
   private void drawAndUnlock(Graphics g) {
      this.background.draw(g);

      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         sprite.paint(g);
      }

      --this.lockCount;
   }
}
