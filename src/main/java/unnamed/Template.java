/*
 * Holds a type, a name and a rectangle given by x, y, width and height.
 */
package unnamed;

public final class Template {

    public int type;
    public int x;
    public int y;
    public int width;
    public int height;
    public String name;
}
