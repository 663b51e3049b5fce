/*
 * Draws a question bar with two rows beneath it and keeps the highlighted row in selectedIndex.
 * Fire applies that row to the game's sound setting and music, and every way out returns to the
 * main menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

/**
 * Sound on/off screen opened by BubbleCrash.switchMusica. Yes and No do what the menu's SOUND
 * screen does, then the main menu comes back, as it does on BACK.
 */
public final class MusicMenu extends Canvas {
   private BubbleCrash game;
   private String[] items = { "Yes", "No" };
   public int selectedIndex = 0;

   public MusicMenu(BubbleCrash game) {
      this.game = game;
      this.setFullScreenMode(true);
   }

   public final void paint(Graphics g) {
      int width = this.getWidth();
      int lineHeight = TextPainter.lineHeight();
      // Three lines, the question plus two choices, are centred: at height 320 with 16-pixel
      // lines, drawing starts at 160 - 24 = 136.
      int y = this.getHeight() / 2 - lineHeight * 3 / 2;
      g.setColor(0);
      g.fillRect(0, 0, width, this.getHeight());
      g.setColor(11797765);
      g.fillRect(20, y, width - 40, lineHeight);
      TextPainter.drawText(g, (width - TextPainter.textWidth("¿SOUND?")) / 2, y, "¿SOUND?");

      for(int i = 0; i < this.items.length; ++i) {
         y += lineHeight;
         g.setColor(i == this.selectedIndex ? 16711680 : 0);
         g.fillRect(20, y, width - 40, lineHeight);
         TextPainter.drawText(g, (width - TextPainter.textWidth(this.items[i])) / 2, y, this.items[i]);
      }

      BubbleMenu.drawMessage(g, "BACK", (byte)-1);
   }

   public final void keyPressed(int keyCode) {
      int gameAction = 0;
      try {
         gameAction = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      // Back leaves the setting as it was.
      if (GameScreen.mapKey(gameAction, keyCode) == -1) {
         this.game.menuGral();
      } else if (keyCode == KEY_NUM2 || gameAction == UP) {
         this.selectedIndex = 0;
      } else if (keyCode == KEY_NUM8 || gameAction == DOWN) {
         this.selectedIndex = 1;
      } else if (keyCode == KEY_NUM5 || gameAction == FIRE) {
         // Yes turns sound on and starts the music; No turns it off and closes the players.
         if (this.selectedIndex == 0) {
            this.game.setsonido(true);
            this.game.soundManager.playMusic();
         } else {
            this.game.setsonido(false);
            this.game.soundManager.closePlayers();
         }

         this.game.menuGral();
      }

      // Repaints after every key, including ones that changed nothing.
      this.repaint();
   }
}
