package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the menu and game texts in one MIDP font, always in white, whatever colour the Graphics
 * holds.
 */
public final class TextPainter {
   /**
    * One font, created once, for all texts; its height sets the score bar and the menu rows.
    */
   private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   public static int lineHeight() {
      return font.getHeight();
   }

   public static int textWidth(String text) {
      return font.stringWidth(text);
   }

   public static int spaceWidth() {
      return font.charWidth(' ');
   }

   /**
    * Draws text with its top-left corner at x, y and leaves the Graphics colour and font as they
    * were.
    */
   public static void drawText(Graphics g, int x, int y, String text) {
      int color = g.getColor();
      Font previousFont = g.getFont();
      // 0xFFFFFF, white.
      g.setColor(16777215);
      g.setFont(font);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      g.setFont(previousFont);
      g.setColor(color);
   }
}
