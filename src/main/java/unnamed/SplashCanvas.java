/*
 * Full-screen splash canvas that clears to black and draws a bundled logo centered on each paint.
 * Painting also publishes the screen size and horizontal center in static fields. Constructing it
 * loads the shared image cache through ImageManager.getInstance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
   public static int screenWidth = 0;
   public static int screenHeight = 0;
   public static int centerX = 0;

   /**
    * The ImageManager argument is ignored; calling getInstance in the public constructor is what
    * loads the image cache before the splash shows.
    */
   private SplashCanvas(ImageManager imageManager) {
      this.setFullScreenMode(true);
   }

   public SplashCanvas() {
      this(ImageManager.getInstance());
      this.setFullScreenMode(true);
   }

   public final void paint(Graphics g) {
      Image spImage = null;

      try {
         screenWidth = this.getWidth();
         screenHeight = this.getHeight();
         centerX = screenWidth / 2;
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // The image is loaded again on every repaint; if loading fails the screen stays black.
         spImage = Image.createImage("/kitmaker.png");
         // Bottom-anchoring at the screen center plus half the image height puts the image's
         // center at the screen center.
         g.drawImage(spImage, screenWidth / 2, screenHeight / 2 + spImage.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
      } catch (IOException e) {
      }

   }
}
