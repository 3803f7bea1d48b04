package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapDrawer
    implements Loadable
{

    // Draws a 1-bit bitmap, two bytes per row, one pixel per set bit
    public static void drawBitmap(byte bits[], Graphics graphics, int i, int j, int k, int cardinal)
    {
        for(int row = 0; row < i; row++)
        {
            // A colour is set only when cardinal is not a COLORS index or when i is 12 or 16.
            // Otherwise the current colour is kept.
            if(cardinal >= COLORS.length)
                graphics.setColor(cardinal);
            else
            if(i == 12)
                graphics.setColor(COLORS[cardinal]);
            else
            if(i == 16)
                graphics.setColor(COLORS[cardinal]);
            int s = bits[row << 1] & 0xff;
            int rowBits = s << 8 | bits[(row << 1) + 1] & 0xff;
            for(int col = 0; col < i; col++)
                if((rowBits & 0x8000 >> col) != 0)
                    graphics.drawLine(j + col, k + row, j + col, k + row);

        }

    }
}
