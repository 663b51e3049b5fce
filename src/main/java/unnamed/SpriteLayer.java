/*
 * Draw list of sprites kept sorted by layer over a background. A normal draw repaints only dirty
 * sprites: first the background is redrawn under each dirty sprite's previous box, then the dirty
 * sprites are painted in layer order. Each lock() call makes one later draw repaint the background
 * and every sprite in full, consuming that lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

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

   public final int insert(PositionedSprite sprite) {
      // Binary search for the insert position, returning the index used. On an empty list,
      // testLayer starts above layer, so pos stays 0. For example, inserting layer 5 into [1,5,9]
      // stops at index 1 and inserts at 2, after the existing 5; inserting 3 ends at index 1,
      // giving [1,3,5,9].
      int low = 0;
      int pos = 0;
      int high = this.sprites.size();
      int layer = sprite.layer;
      int testLayer = layer + 1;

      while(high > low) {
         pos = (low + high) / 2;
         testLayer = ((PositionedSprite)this.sprites.elementAt(pos)).layer;
         if (layer < testLayer) {
            high = pos;
         } else {
            low = pos + 1;
         }

         if (layer == testLayer) {
            break;
         }
      }

      if (layer >= testLayer) {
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

   private void drawSprites(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         if (sprite.dirty) {
            // The clip uses the previous position with the current size, so the redrawn background
            // covers the box where the sprite was.
            g.setClip(sprite.prevX, sprite.prevY, sprite.width, sprite.height);
            this.background.draw(g);
         }
      }

      // The caller's clip is restored so that dirty sprites paint at their new positions, outside
      // their old boxes.
      g.setClip(clipX, clipY, clipWidth, clipHeight);

      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         if (sprite.dirty) {
            // Painting follows list order, so sprites on higher layers end up on top.
            sprite.paint(g);
         }
      }

   }

   private void drawAndUnlock(Graphics g) {
      this.background.draw(g);

      for(int index = 0; index < this.sprites.size(); ++index) {
         PositionedSprite sprite = (PositionedSprite)this.sprites.elementAt(index);
         sprite.paint(g);
      }

      // Each locked draw removes one lock, so n lock calls give n full redraws.
      --this.lockCount;
   }
}
