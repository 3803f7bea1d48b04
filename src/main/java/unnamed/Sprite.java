package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public SpriteAnim renderer;
    public Image images[];
    /**
     * -1 means no override, in which case draw uses frameData[0].
     */
    private int overrideFrame = -1;
    /**
     * [0] is the current frame id, [1] the action, and [2] and [3] are renderer state that is
     * reset on each action change.
     */
    private int frameData[] = new int[4];
    public int posY;
    public int lastPosY;
    public int posX;
    private boolean hidden;
    public boolean finished;
    private boolean disabled;
    private boolean loop = true;
    private short rect[] = new short[4];
    private boolean changed;

    public boolean paused;

    public Sprite()
    {
    }

    /**
     * Restarts only when forced or when the action differs. changed makes the next update skip
     * advance, so the first frame is shown for a full tick.
     */
    public final void setAction(int action, boolean restart, boolean loop)
    {
        if(restart | action != frameData[1])
        {
            frameData[1] = action;
            frameData[3] = frameData[2] = 0;
            frameData[0] = renderer.getFrameId(frameData[1], frameData[2]);
            finished = false;
            overrideFrame = -1;
            this.loop = loop;
            changed = true;
        }
    }

    public final void update()
    {
        if(changed)
        {
            changed = false;
        } else
        {
            finished = renderer.advance(frameData, loop);
        }
    }

    public final void draw(Graphics graphics, int x, int y, boolean flipX, boolean flipY, boolean toBuffer)
    {
        if(!hidden)
            drawFrame(graphics, x, y, overrideFrame != -1 ? overrideFrame : frameData[0], flipX, flipY, toBuffer);
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, boolean flipX, boolean flipY, boolean toBuffer)
    {
        if(!hidden)
            renderer.draw(g, images, x, y, frame, flipX, flipY, toBuffer);
    }

    public final int getAction()
    {
        return frameData[1];
    }

    public final int getState()
    {
        return frameData[3];
    }

    public final int getFramePoint(int index, boolean flipped)
    {
        return renderer.getOffsetX(frameData[0], index, flipped);
    }

    public final int getFrameSize(int index, boolean flipped)
    {
        return renderer.getOffsetY(frameData[0], index, flipped);
    }

    /**
     * Returns the shared rect array, which the next call overwrites. Values are truncated to
     * short.
     */
    public final short[] getBounds(boolean flipped)
    {
        int frame = frameData[0];
        rect[0] = (short)(posX + renderer.getOffsetX(frame, 0, flipped));
        rect[1] = (short)(posY + renderer.getOffsetX(frame, 1, flipped));
        rect[2] = (short)(posX + renderer.getOffsetX(frame, 2, flipped));
        rect[3] = (short)(posY + renderer.getOffsetX(frame, 3, flipped));
        return rect;
    }

    public final short[] getRawBounds(boolean flipped)
    {
        int frame = frameData[0];
        short bounds[] = new short[4];
        bounds[0] = renderer.getOffsetX(frame, 0, flipped);
        bounds[1] = renderer.getOffsetX(frame, 1, flipped);
        bounds[2] = renderer.getOffsetX(frame, 2, flipped);
        bounds[3] = renderer.getOffsetX(frame, 3, flipped);
        return bounds;
    }

    /**
     * Tests the two corner-defined areas against each other, not this sprite's position.
     * Inequalities are strict, so touching edges do not overlap. An area whose two corners
     * coincide never overlaps.
     */
    public final boolean overlaps(int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy)
    {
        if(disabled || hidden)
            return false;

        // If the area is empty, no overlap
        if((ax == bx && ay == by) || (cx == dx && cy == dy))
            return false;

        // Strict overlap of the two corner-defined rectangles
        if((cx < bx) && (cy < by) && (dx > ax) && (dy > ay))
            return true;

        return false;
    }

    /**
     * Edges are inclusive, so rectangles that only touch still count as intersecting.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1)
            return false;
        return true;
    }
}
