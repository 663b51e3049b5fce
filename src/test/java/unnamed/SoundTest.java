/*
 * Drives the running MIDlet with MidletHarness key presses to check that the sound choice sets
 * getsonido and is written to SoundStorage. The choice can be made from the main menu's sound
 * question or from the MusicMenu screen. The stored flag reads 0 when sound is on and 1 when it is
 * off, and it also reads 1 before anything has been stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest extends MidletHarness {
   @Test
   public void theSoundChoiceIsStoredForTheNextStart() {
      assertEquals("nothing stored means off", 1, SoundStorage.loadSoundFlag());
      press(DOWN, FIRE);
      waitFor("the sound question", () -> menu().screenState == SCREEN_SOUND);
      press(FIRE);
      waitFor("the main menu", () -> menu().screenState == 0);
      assertTrue(midlet.getsonido());
      assertEquals(0, SoundStorage.loadSoundFlag());

      press(DOWN, FIRE);
      waitFor("the sound question", () -> menu().screenState == SCREEN_SOUND);
      press(DOWN, FIRE);
      waitFor("the main menu", () -> menu().screenState == 0);
      assertFalse(midlet.getsonido());
      assertEquals(1, SoundStorage.loadSoundFlag());
   }

   @Test
   public void optionOneOpensTheMusicMenuWhichReturnsToTheMainMenu() {
      // opcionMenu is called with gameState set to 1, the case this test expects to open
      // MusicMenu.
      BubbleMenu.gameState = 1;
      midlet.opcionMenu();
      waitFor("the music menu", () -> current() instanceof MusicMenu);
      press(FIRE);
      waitForMainMenu();
      assertTrue(midlet.getsonido());

      midlet.opcionMenu();
      waitFor("the music menu", () -> current() instanceof MusicMenu);
      press(DOWN, FIRE);
      waitForMainMenu();
      assertFalse(midlet.getsonido());
      assertEquals(1, SoundStorage.loadSoundFlag());

      midlet.opcionMenu();
      waitFor("the music menu", () -> current() instanceof MusicMenu);
      // UP moves back to the on option before BACK, so the sound staying off shows that BACK
      // applied nothing.
      press(UP, BACK);
      waitForMainMenu();
      assertFalse("BACK leaves the sound as it was", midlet.getsonido());
   }
}
