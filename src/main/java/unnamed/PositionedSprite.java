/*
 * Abstract base for a drawable object with a position, size and layer that records the previous
 * position when a setter moves it; subclasses supply paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PositionedSprite
{
    public int x;
    public int y;

    public int prevX;
    public int prevY;

    public int width;

    public int height;
    public boolean dirty;

    public int layer;

    {
        dirty = false;
    }

    public final void setX(int x)
    {
        // Only the x pair is shifted, so prevY keeps its older value.
        this.prevX = this.x;
        this.x = x;
    }

    public final void setY(int y)
    {
        this.prevY = this.y;
        this.y = y;
    }

    public final void setPosition(int x, int y)
    {
        this.prevX = this.x;
        this.prevY = this.y;
        this.x = x;
        this.y = y;
    }

    public abstract void paint(Graphics g);

    /**
     * Sets the previous position directly without moving the object, unlike the other setters.
     */
    public final void setPreviousPosition(int prevX, int prevY)
    {
        this.prevX = prevX;
        this.prevY = prevY;
    }
}
