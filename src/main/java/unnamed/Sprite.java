/*
 * Wraps one animation, driven through a SpriteAnim renderer and an image set, and holds the
 * current action and frame in a small state array. setAction resets that state. update hands the
 * array to the renderer once per call. draw renders the current frame unless the sprite is hidden.
 * The bounds methods add the current frame's edge offsets to posX and posY for collision tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public SpriteAnim renderer;
    public Image images[];
    /**
     * -1 means no override, in which case draw uses animState[0].
     */
    private int overrideFrame = -1;
    /**
     * Slot 0 is the frame id that is drawn and used for bounds, and slot 1 is the action.
     * setAction zeroes slots 2 and 3, and the whole array goes to renderer.advance on each update.
     */
    private int animState[] = new int[4];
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

    public final void setAction(int action, boolean restart, boolean loop)
    {
        // The non-short-circuit | evaluates both operands. With restart false, asking again for
        // the action already running keeps its progress.
        if(restart | action != animState[1])
        {
            animState[1] = action;
            animState[3] = animState[2] = 0;
            animState[0] = renderer.getFrameId(animState[1], animState[2]);
            finished = false;
            overrideFrame = -1;
            this.loop = loop;
            // The next update then skips advancing, so the first frame of a new action shows for
            // at least one update.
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
            finished = renderer.advance(animState, loop);
        }
    }

    public final void draw(Graphics graphics, int x, int y, boolean flipX, boolean flipY, boolean toBuffer)
    {
        if(!hidden)
            drawFrame(graphics, x, y, overrideFrame != -1 ? overrideFrame : animState[0], flipX, flipY, toBuffer);
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, boolean flipX, boolean flipY, boolean toBuffer)
    {
        if(!hidden)
            renderer.draw(g, images, x, y, frame, flipX, flipY, toBuffer);
    }

    public final int getAction()
    {
        return animState[1];
    }

    public final int getFrameTick()
    {
        return animState[3];
    }

    public final int getBoundsEdge(int index, boolean flipped)
    {
        return renderer.getBoundsEdge(animState[0], index, flipped);
    }

    public final int getHitboxEdge(int index, boolean flipped)
    {
        return renderer.getHitboxEdge(animState[0], index, flipped);
    }

    /**
     * Returns the same array on every call, so a caller that needs two sprites' bounds at once
     * must copy the first result.
     */
    public final short[] getBounds(boolean flipped)
    {
        int frame = animState[0];
        rect[0] = (short)(posX + renderer.getBoundsEdge(frame, 0, flipped));
        rect[1] = (short)(posY + renderer.getBoundsEdge(frame, 1, flipped));
        rect[2] = (short)(posX + renderer.getBoundsEdge(frame, 2, flipped));
        rect[3] = (short)(posY + renderer.getBoundsEdge(frame, 3, flipped));
        return rect;
    }

    /**
     * A new array holding the edge offsets, not shifted by posX or posY.
     */
    public final short[] getRawBounds(boolean flipped)
    {
        int frame = animState[0];
        short bounds[] = new short[4];
        bounds[0] = renderer.getBoundsEdge(frame, 0, flipped);
        bounds[1] = renderer.getBoundsEdge(frame, 1, flipped);
        bounds[2] = renderer.getBoundsEdge(frame, 2, flipped);
        bounds[3] = renderer.getBoundsEdge(frame, 3, flipped);
        return bounds;
    }

    public final boolean overlaps(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2)
    {
        if(disabled || hidden)
            return false;

        // If the area is empty, no overlap
        if((left1 == right1 && top1 == bottom1) || (left2 == right2 && top2 == bottom2))
            return false;

        // Strict overlap of the two corner-defined rectangles
        if((left2 < right1) && (top2 < bottom1) && (right2 > left1) && (bottom2 > top1))
            return true;

        return false;
    }

    /**
     * Takes a position plus a width and height for each rectangle, and touching edges count as
     * intersecting: (0,0,10,10) and (10,0,5,5) intersect because 10 > 10 is false.
     */
    public static boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1)
            return false;
        return true;
    }
}
