/*
 * Walks the main menu from a fresh start: the splash first, then the seven items, Help and About
 * on the text screen with back, and the two items that end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends MidletHarness {
   @Test
   public void theSplashComesFirstThenTheMainMenu() {
      assertTrue(firstScreen instanceof SplashCanvas);
      assertEquals(240, SplashCanvas.screenWidth);
      assertArrayEquals(new String[] {"Play", "Sound", "Help", "States", "About", "More games", "Exit"}, menu().mainMenuItems);
   }

   @Test
   public void helpScrollsAndAboutShowsItsTextAndBackReturns() {
      // Help is the third item, two DOWNs from Play.
      press(DOWN, DOWN, FIRE);
      waitFor("the help", () -> menu().screenState == SCREEN_TEXT);
      assertEquals(menu().helpText, menu().messageText);
      press(DOWN, DOWN);
      // Each DOWN scrolls the text 4 pixels, and UP stops at 0.
      assertEquals(-8, menu().textScrollOffset);
      press(UP, UP, UP);
      assertEquals("the text stops at its top", 0, menu().textScrollOffset);
      press(BACK);
      waitFor("the main menu", () -> menu().screenState == 0);

      press(DOWN, DOWN, DOWN, DOWN, FIRE);
      waitFor("the about text", () -> menu().screenState == SCREEN_TEXT && menu().messageText == menu().aboutText);
      press(BACK);
      waitFor("the main menu", () -> menu().screenState == 0);
   }

   @Test
   public void exitEndsTheMidlet() {
      press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      // The MIDlet has ended once the emulator no longer reports it as current.
      waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }

   @Test
   public void moreGamesEndsTheMidletAfterItsRequest() {
      press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
   }
}
