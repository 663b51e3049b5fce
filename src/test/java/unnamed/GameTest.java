/*
 * Plays real games through the harness. Before each test a profile is made with key 2, play
 * starts, and the ceiling's starting y is noted once a bubble is loaded. Tests change the game's
 * fields inside synchronized (game), the lock that tick holds, so a frame never sees a half-made
 * change; they then press keys and poll for the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import org.junit.Before;
import org.junit.Test;

public class GameTest extends MidletHarness {
   /**
    * A colour index within the 0 to 3 the game draws from.
    */
   private static final int RED = 3;
   private GameScreen game;
   private int top;

   @Before
   public void startGame() {
      newProfile('2');
      game = playFirstProfile();
      waitFor("the level", () -> game.loaded != null);
      top = game.ceiling.y;
   }

   /** Puts a stuck bubble on the screen at x, y; call it while holding the game's lock. */
   private Bubble stick(int color, int x, int y) {
      // The bubble joins only the stuck list, which the collision, pop and lost-life code read; it
      // is not put on the sprite layer.
      Bubble b = new Bubble(color, 12, 12);
      b.setPosition(x, y);
      b.stuck = true;
      game.stuck.addElement(b);
      return b;
   }

   /** Loads a red bubble, shoots it straight up from the cannon and waits until it has stuck. */
   private void shootRed() {
      synchronized (game) {
         game.loaded.color = RED;
         game.cannon.reset();
      }
      press(FIRE);
      waitFor("the shot to stick", () -> game.flying == null);
   }

   @Test
   public void twoOfAColourStayThreePopAndWhatNoLongerHangsFalls() {
      Bubble anchor;
      Bubble red;
      Bubble hanging;
      Bubble below;
      synchronized (game) {
         // Layout: anchor in row 0 at x 0, a red in row 0 at x 110, hanging in row 1 touching the
         // red, and below in row 2 touching hanging. The first shot adds a second red, making five
         // bubbles and no score. The second makes three reds, which pop for 30, and hanging and
         // below then fall for 20, hence 50.
         game.stuck.removeAllElements();
         anchor = stick(0, 0, top);
         red = stick(RED, 110, top);
         hanging = stick(0, 105, top + 8);
         below = stick(0, 100, top + 16);
      }
      shootRed();
      assertEquals("two reds stay", 5, game.stuck.size());
      assertEquals(0, game.getScore());

      shootRed();
      waitFor("the pop", () -> game.stuck.size() == 1);
      assertTrue(game.stuck.contains(anchor));
      assertTrue(red.exploding);
      // A falling bubble may already have left the screen and the list, so having moved down also
      // passes.
      assertTrue("a bubble hung only from the reds falls", game.falling.contains(hanging) || hanging.y > top + 8);
      assertTrue(game.falling.contains(below) || below.y > top + 16);
      assertEquals(50, game.getScore());
   }

   @Test
   public void theCannonTurnsAndTheShotBouncesOffTheWall() {
      DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      display.keyPressed('4');
      // Key 4 stays held until the angle reaches its stop, since any release stops the turn.
      waitFor("the cannon to turn fully left", () -> game.cannon.angle == -77);
      display.keyReleased('4');
      press(FIRE);
      assertFalse("the shot flies left", game.flying.movingRight);
      waitFor("the shot to turn right at the left wall", () -> game.flying != null && game.flying.movingRight);
   }

   @Test
   public void theCeilingDropsAfterTheTimeLimit() {
      Bubble first = (Bubble) game.stuck.elementAt(0);
      int y = first.y;
      synchronized (game) {
         // One millisecond short of the limit, so the next frame triggers a drop.
         game.playTime = GameRules.getTimeLimit(1) - 1;
      }
      waitFor("the ceiling to drop", () -> game.ceiling.y == top + GameRules.getAreaHeight());
      assertEquals(y + GameRules.getAreaHeight(), first.y);
   }

   @Test
   public void aClearedLevelGoesToTheNext() {
      synchronized (game) {
         // An empty stuck list with nothing flying makes the next tick start level 2, with the
         // ceiling back at its starting y.
         game.stuck.removeAllElements();
      }
      waitFor("level 2", () -> game.level == 2);
      assertFalse(game.stuck.isEmpty());
      assertEquals(top, game.ceiling.y);
   }

   @Test
   public void aBubbleAtTheCannonCostsALifeAndTheLastLifeEndsTheGameWithItsScoreStored() {
      for (int life = 3; life > 0; life--) {
         Bubble low;
         synchronized (game) {
            game.score = 1230 + life;
            // At cannon.y - 5 the bubble's bottom edge lies 5 pixels past the cannon's top, which
            // the next tick treats as a lost life. The score set in the last round, 1231, is the
            // one stored.
            low = stick(RED, 100, game.cannon.y - 5);
         }
         int left = life - 1;
         waitFor("a lost life", () -> game.lives == left);
         assertTrue(low.grayed);
         if (left > 0) {
            // startLevel clears the stuck list, so the planted bubble leaving it shows that the
            // level restarted.
            waitFor("the level to start again", () -> !game.stuck.contains(low));
            assertFalse(game.ended);
         }
      }
      waitForMainMenu();
      assertTrue(game.ended);
      assertEquals("Play", menu().mainMenuItems[0]);
      press(DOWN, DOWN, DOWN, FIRE, FIRE);
      waitFor("the ranking", () -> menu().rankingEntries != null);
      assertEquals("A", menu().rankingEntries[0]);
      assertEquals(Integer.valueOf(1231), menu().rankingEntries[1]);
      press(BACK, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, FIRE);
      waitFor("the profile's scores", () -> menu().profileScores != null);
      assertEquals(1231, menu().profileScores[0]);
   }

   @Test
   public void backPausesAndContinueResumesUntilExitLeavesTheGame() {
      press(BACK);
      waitForMainMenu();
      assertEquals("Continue", menu().mainMenuItems[0]);
      long played = game.playTime;
      // While paused the loop does not run, so playTime must not move.
      pause(300);
      assertEquals("paused", played, game.playTime);

      press(FIRE);
      waitFor("the game again", () -> current() instanceof GameScreen && game.playTime > played);
      assertFalse(game.ended);

      press(BACK);
      waitForMainMenu();
      // Exit from the paused menu ends the game rather than the MIDlet.
      press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      waitFor("Exit to leave the game", () -> "Play".equals(menu().mainMenuItems[0]));
      assertEquals(0, BubbleMenu.gameState);
   }
}
