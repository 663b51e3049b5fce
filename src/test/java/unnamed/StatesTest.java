/*
 * Checks the ranking and profile screens through key presses on the running menu. Each screen
 * first shows the no-score message while it is empty, then shows entries added directly through
 * BubbleMenu's static methods. The ranking keeps the five highest scores, highest first, and a
 * profile keeps its last five scores in the order they were added.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StatesTest extends MidletHarness {
   @Test
   public void theRankingKeepsTheFiveBestHighestFirst() {
      press(DOWN, DOWN, DOWN, FIRE, FIRE);
      waitFor("the message", () -> menu().screenState == SCREEN_TEXT);
      assertEquals("there's no score", menu().messageText);
      press(BACK, BACK);
      waitFor("the main menu", () -> menu().screenState == 0);

      // The six scores are added out of order, so the test sees both the sorting and the lowest
      // score, 10, being dropped.
      int[] scores = {30, 60, 10, 50, 20, 40};
      for (int i = 0; i < scores.length; i++) {
         BubbleMenu.addRankingEntry("P" + scores[i], scores[i]);
      }
      press(DOWN, DOWN, DOWN, FIRE, FIRE);
      waitFor("the ranking", () -> menu().screenState == SCREEN_RANKING);
      // rankingEntries alternates names and Integer scores, so slot 2i holds a name and slot 2i+1
      // its score. Slot 10, after the fifth pair, stays null.
      Object[] entries = menu().rankingEntries;
      for (int i = 0; i < 5; i++) {
         assertEquals("P" + (60 - 10 * i), entries[2 * i]);
         assertEquals(Integer.valueOf(60 - 10 * i), entries[2 * i + 1]);
      }
      assertNull(entries[10]);
   }

   @Test
   public void aProfileShowsItsLastFiveScores() {
      newProfile('2');
      press(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
      waitFor("the profile list", () -> menu().screenState == SCREEN_PROFILE_LIST);
      press(FIRE);
      waitFor("the message", () -> menu().screenState == SCREEN_TEXT);
      assertEquals("there's no score", menu().messageText);
      press(BACK, BACK);
      waitFor("the main menu", () -> menu().screenState == 0);

      for (int score = 1; score <= 6; score++) {
         BubbleMenu.addProfileScore("A", score * 100);
      }
      // This is the same path as the empty case, now ending on the score bars instead of the
      // message.
      press(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, FIRE);
      waitFor("the bars", () -> menu().screenState == SCREEN_PROFILE_SCORES);
      // Scores 100 to 600 were added, so the oldest, 100, is gone and the other five remain in the
      // order they were added.
      assertArrayEquals(new int[] {200, 300, 400, 500, 600}, menu().profileScores);
   }
}
