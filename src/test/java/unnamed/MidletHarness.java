package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import py.com.roshka.j2me.bubble.BubbleCrash;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, with in-memory record
 * stores, waits for its main menu and presses keys as a user would.
 */
public abstract class MidletHarness {
   /**
    * Raw key codes of the emulated device. BACK and OK are the soft keys that mapKey reads as -1
    * and 1.
    */
   protected static final int BACK = -6;
   protected static final int OK = -7;
   protected static final int UP = -1;
   protected static final int DOWN = -2;
   protected static final int FIRE = -5;
   // BubbleMenu.screenState values
   protected static final int SCREEN_PROFILE_MENU = 0x1;
   protected static final int SCREEN_CONFIRM = 0x2;
   protected static final int SCREEN_PROFILE_LIST = 0x3;
   protected static final int SCREEN_PROFILE_SCORES = 0x5;
   protected static final int SCREEN_RANKING = 0x6;
   protected static final int SCREEN_SOUND = 0x7;
   protected static final int SCREEN_NAME_ENTRY = 0xa;
   protected static final int SCREEN_TEXT = 0x14;
   protected BubbleCrash midlet;
   protected Displayable firstScreen;

   @Before
   public void startMidlet() {
      // The system class loader loads the MIDlet's classes with the tests' own loader, so the
      // casts and static fields read here see the running MIDlet. The 240 by 320 size is what the
      // tests assume.
      Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "py.com.roshka.j2me.bubble.BubbleCrash"});
      midlet = (BubbleCrash) MIDletBridge.getCurrentMIDlet();
      waitFor("a first screen", () -> current() != null);
      firstScreen = current();
      waitForMainMenu();
   }

   protected void waitForMainMenu() {
      // An identity test, because the same BubbleMenu canvas shows other lists too.
      waitFor("the main menu", () -> current() instanceof BubbleMenu && menu().currentItems == menu().mainMenuItems);
   }

   protected Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   protected BubbleMenu menu() {
      return (BubbleMenu) current();
   }

   /** Presses and releases each key, a quarter second apart, so that the screen repaints between. */
   protected void press(int... keyCodes) {
      DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
      for (int keyCode : keyCodes) {
         display.keyPressed(keyCode);
         display.keyReleased(keyCode);
         pause(250);
      }
   }

   /** From the main menu: Play > New, one letter, OK, and back to the main menu. */
   protected void newProfile(int letterKey) {
      press(FIRE, FIRE, letterKey, OK, BACK);
   }

   /** From the main menu: Play > Select, the first profile, and the game starts. */
   protected GameScreen playFirstProfile() {
      press(FIRE, DOWN, FIRE, FIRE);
      waitFor("the game", () -> current() instanceof GameScreen);
      return (GameScreen) current();
   }

   protected static void waitFor(String what, BooleanSupplier condition) {
      // 15 s limit, polled every 20 ms.
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         pause(20);
      }
   }

   protected static void pause(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         // Wrapped so that callers need not declare it.
         throw new RuntimeException(e);
      }
   }
}
