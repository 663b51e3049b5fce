/*
 * Exercises profiles through the menu keys: names typed by multi-tap, the duplicate and
 * six-profile limits, a game started as the selected profile, and deletion with its yes/no
 * question.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ProfileTest extends MidletHarness {
   private void waitForName(String name) {
      waitFor("the name " + name, () -> name.equals(menu().nameText));
   }

   /** From the profile menu, opens Select and returns the names it lists, sorted. */
   private String[] listedProfiles() {
      press(DOWN, FIRE);
      waitFor("the profile list", () -> menu().screenState == SCREEN_PROFILE_LIST);
      String[] names = menu().profileNames.clone();
      Arrays.sort(names);
      press(BACK);
      return names;
   }

   @Test
   public void multiTapEntersLettersDeletesWithZeroAndKeepsFive() {
      press(FIRE, FIRE);
      waitFor("the name entry", () -> menu().screenState == SCREEN_NAME_ENTRY);
      // Two presses of 2 within the multi-tap pause give B; after 1.1 s that letter is set, and
      // the next 2 starts a new A.
      press('2', '2');
      waitForName("B");
      pause(1100);
      press('2');
      waitForName("BA");
      // 0 deletes the last letter.
      press('0');
      waitForName("B");
      press('3', '4', '5', '6');
      waitForName("BDGJM");
      // At five letters another key changes the last letter instead of adding one.
      press('7');
      waitForName("BDGJP");
   }

   @Test
   public void newProfilesAreSavedButNotTwiceNorASeventh() {
      newProfile('2');
      // A second profile named A is refused.
      press(FIRE, FIRE, '2', OK);
      waitFor("the error", () -> menu().screenState == SCREEN_TEXT);
      assertEquals("This profile exists", menu().messageText);
      press(BACK, BACK, BACK);
      waitForMainMenu();
      // Keys 3 to 7 add D, G, J, M and P, six profiles in all, so a seventh New is refused.
      for (char key = '3'; key <= '7'; key++) {
         newProfile(key);
      }
      press(FIRE, FIRE);
      waitFor("the error", () -> menu().screenState == SCREEN_TEXT);
      assertEquals("Delete a profile before create a new one", menu().messageText);
      press(BACK);
      waitFor("the profile menu", () -> menu().screenState == SCREEN_PROFILE_MENU);
      assertArrayEquals(new String[] {"A", "D", "G", "J", "M", "P"}, listedProfiles());
   }

   @Test
   public void selectingAProfileStartsTheGameAsIt() {
      // With no profile, Select shows an error instead of a list.
      press(FIRE, DOWN, FIRE);
      waitFor("the error", () -> menu().screenState == SCREEN_TEXT);
      assertEquals("There are any profile", menu().messageText);
      press(BACK, BACK);
      waitForMainMenu();
      newProfile('3');
      playFirstProfile();
      assertEquals("D", midlet.profile);
   }

   @Test
   public void deleteAsksFirstAndNoKeepsTheProfile() {
      newProfile('2');
      newProfile('3');
      press(FIRE, DOWN, DOWN, FIRE, FIRE);
      waitFor("the question", () -> menu().screenState == SCREEN_CONFIRM);
      // Noted because the list's order decides which profile Yes will delete, which is checked at
      // the end.
      String chosen = menu().profileNames[0];
      // DOWN then FIRE answers No.
      press(DOWN, FIRE);
      waitFor("the profile menu", () -> menu().screenState == SCREEN_PROFILE_MENU);
      assertArrayEquals(new String[] {"A", "D"}, listedProfiles());
      // The same path, answered with FIRE, deletes the profile.
      press(DOWN, DOWN, FIRE, FIRE, FIRE);
      waitFor("the profile menu", () -> menu().screenState == SCREEN_PROFILE_MENU);
      assertArrayEquals(new String[] {chosen.equals("A") ? "D" : "A"}, listedProfiles());
   }
}
