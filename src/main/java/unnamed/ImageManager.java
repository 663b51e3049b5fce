/*
 * Lazily built image cache. The first getInstance call loads a fixed set of named PNG resources
 * into a static table, and getImage looks them up by name. Because the table is static, getImage
 * returns null for every name until getInstance has run, and afterwards for any image that failed
 * to load. The gray bubble image is loaded separately on its first request and then kept.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageManager {
   private static ImageManager instance;
   private static Hashtable images;
   private Image grayImage;

   private ImageManager(Hashtable resources) {
      Enumeration keys = resources.keys();
      images = new Hashtable();

      while(keys.hasMoreElements()) {
         try {
            String key = (String)keys.nextElement();
            // A resource that fails to load is logged and skipped, so its key stays absent and
            // later lookups for it return null.
            Image img = Image.createImage((String)resources.get(key));
            images.put(key, img);
         } catch (IOException e) {
            System.out.println("ImageManager(): " + e.getMessage());
         }
      }

   }

   public static Image getImage(String key) {
      return (Image)images.get(key);
   }

   public static ImageManager getInstance() {
      // Only the first call builds the table; later calls return the same instance.
      if (instance == null) {
         Hashtable descriptors = new Hashtable();
         descriptors.put("BurbujaVerde", "/BVerde.png");
         descriptors.put("BurbujaAzul", "/BAzul.png");
         descriptors.put("BurbujaRoja", "/BRoja.png");
         descriptors.put("BurbujaAmarilla", "/BAmarilla.png");
         descriptors.put("BExplosion", "/BExplosion.png");
         descriptors.put("Techo", "/techo.png");
         descriptors.put("Lanzadores1", "/lanzadores1.png");
         descriptors.put("Lanzadores2", "/lanzadores2.png");
         descriptors.put("Lanzadores3", "/lanzadores3.png");
         instance = new ImageManager(descriptors);
      }

      return instance;
   }

   public final Image getGrayImage() {
      // A failed load leaves grayImage null, so the next call tries to load it again.
      if (this.grayImage == null) {
         try {
            this.grayImage = Image.createImage("/BGris.png");
         } catch (IOException e) {
         }
      }

      return this.grayImage;
   }
}
