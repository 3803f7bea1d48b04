package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapDrawer
    implements Loadable
{

    // Draws a 1-bit bitmap, two bytes per row, one pixel per set bit
    public static void drawBitmap(byte bits[], Graphics graphics, int size, int x, int y, int color)
    {
        for(int row = 0; row < size; row++)
        {
            // A colour is set only when color is not a COLORS index or when size is 12 or 16.
            // Otherwise the current colour is kept.
            if(color >= COLORS.length)
                graphics.setColor(color);
            else
            if(size == 12)
                graphics.setColor(COLORS[color]);
            else
            if(size == 16)
                graphics.setColor(COLORS[color]);
            int rowBits = (bits[row << 1] & 0xff) << 8 | bits[(row << 1) + 1] & 0xff;
            for(int col = 0; col < size; col++)
                if((rowBits & 0x8000 >> col) != 0)
                    graphics.drawLine(x + col, y + row, x + col, y + row);

        }

    }
}
