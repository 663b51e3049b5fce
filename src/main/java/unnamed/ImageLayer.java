package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * This class implements a image layer of the background.
 * 
 */
public final class ImageLayer {
	/**
	 * reference to the image layer drawn
	 */
	public Image bitmap;

	/**
	 * width of the image layer
	 */
	public int width;

	/**
	 * height of the image layer
	 */
	public int height;

	/**
	 * position of the image layer on the layer SpriteLayer (y axis)
	 */

	private int y;

	/**
	 * Constructor of the class.
	 * 
	 * @param img
	 *            reference to the image layer to add
	 * @param yPos
	 *            position of the image layer on the layer SpriteLayer (y axis)
	 */

	public ImageLayer(Image img, int yPos) {
		bitmap = img;
		y = yPos;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/**
	 * Draw the object.
	 * 
	 * @param g
	 *            main canvas graphical context
	 */

	public final void draw(Graphics g) {
		// The y given to the constructor is the bottom edge, because the image is anchored
		// BOTTOM|LEFT.
		g.drawImage(bitmap, 0, y, Graphics.BOTTOM | Graphics.LEFT);
	}
}
