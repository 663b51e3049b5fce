package unnamed;

import java.util.TimerTask;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class MenuTimerTask extends TimerTask {
   private BubbleCrash game;

   public MenuTimerTask(BubbleCrash game) {
      this.game = game;
   }

   /**
    * Runs on the timer thread; it ends the timer, which has nothing more to run, and clears the
    * splash reference before opening the menu.
    */
   public final void run() {
      this.game.InitialTimer.cancel();
      this.game.InicioCanvas = null;
      Runtime.getRuntime().gc();
      this.game.menuGral();
   }
}
