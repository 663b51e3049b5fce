/*
 * Checks three pieces of game logic without running the MIDlet: the time limit GameRules gives
 * each level, how a Bubble turns its speed into whole-pixel steps, and the index
 * SpriteLayer.insert returns for sprites of given layers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class RulesTest {
   @Test
   public void theTimeLimitShrinksFiveSecondsALevelDownToFive() {
      // Level 1 gives 35000 ms and each level takes 5000 off, so level 7 reaches the 5000 floor
      // and level 9 stays on it.
      assertEquals(35000L, GameRules.getTimeLimit(1));
      assertEquals(30000L, GameRules.getTimeLimit(2));
      assertEquals(5000L, GameRules.getTimeLimit(7));
      assertEquals(5000L, GameRules.getTimeLimit(9));
   }

   @Test
   public void aBubbleCarriesItsHundredthsIntoWholePixels() {
      Bubble b = new Bubble(0, 12, 12);
      b.setPosition(10, 100);
      // The four moves only take x from 10 to 12, far inside a maxX of 200.
      b.maxX = 200;
      b.setDirectionAndSpeed(5);
      b.updateSteps();
      b.resetFraction();
      int[] xs = new int[4];
      for (int i = 0; i < 4; i++) {
         b.move();
         xs[i] = b.x;
      }
      // speed 5: no whole pixel across, 52 hundredths a move, so a pixel on the 2nd and 4th moves
      assertEquals(10, xs[0]);
      assertEquals(11, xs[1]);
      assertEquals(12, xs[3]);
      assertEquals(100 - 4 * 5 - 3, b.y);
   }

   @Test
   public void spritesAreKeptInLayerOrderLaterOnesAboveTheirLayer() {
      SpriteLayer layer = new SpriteLayer(null);
      // insert returns the index the sprite lands at: the layer-0 sprite goes before the layer-5
      // one, the second layer-5 sprite goes after both at 2, and the second layer-0 sprite goes
      // after the first one at 1.
      assertEquals(0, layer.insert(sprite(5)));
      assertEquals(0, layer.insert(sprite(0)));
      assertEquals(2, layer.insert(sprite(5)));
      assertEquals(1, layer.insert(sprite(0)));
   }

   /**
    * The paint body is empty, so only the layer field matters to insert.
    */
   private static PositionedSprite sprite(int layer) {
      PositionedSprite s = new PositionedSprite() {
         public void paint(Graphics g) {
         }
      };
      s.layer = layer;
      return s;
   }
}
