/*
 * Measures text with a Font and draws it wrapped to a width. drawWrapped keeps asking
 * nextLineBreak where the current line ends. It draws that line if it is at or past firstLine and
 * y is still above maxY, then cuts the line off the front of the text. This repeats until the
 * remainder fits on one line, which is always drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 分段多行文字绘制。
 */
public final class TextLayout {
    /**
     * Returns the index just past the first newline, or the index of the first character that
     * takes the width over maxWidth, or 0 when the whole text fits. Example: with 6-pixel
     * characters and maxWidth 20, "abcdef" returns 3, because the fourth character brings the
     * width to 24.
     */
    private static int nextLineBreak(String text, Font font, int maxWidth) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            char ch;
            if ((ch = text.charAt(i)) == '\n') {
                return i + 1;
            }

            width += font.charWidth(ch);
            if (width > maxWidth) {
                return i;
            }
        }

        return 0;
    }

    public static int measureWidth(String text, Font font) {
        int width = 0;

        for (int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }

        return width;
    }


    public static int[] drawWrapped(Graphics graphics, String text,
                                    Font font, int maxWidth,
                                    int maxY, int firstLine,
                                    int x, int y, int lineSpacing) {
        int lineIndex = 0;
        int overflowLines = 0;

        while (true) {
            int breakIndex;
            if ((breakIndex = nextLineBreak(text, font, maxWidth)) == 0) {
                graphics.drawString(text, x, y, 0);
                // Returns the y of the final piece and the number of lines dropped for lying at or
                // below maxY.
                return new int[]{y, overflowLines};
            }

            String line;
            // A break found at a newline removes the newline from the drawn line.
            if (text.charAt(breakIndex - 1) == '\n') {
                line = text.substring(0, breakIndex - 1);
            } else {
                line = text.substring(0, breakIndex);
            }

            // Lines before firstLine are skipped without moving y, which scrolls the text; lines
            // met once y has reached maxY only add to overflowLines.
            if (lineIndex >= firstLine && y < maxY) {
                graphics.drawString(line, x, y, 0);
                y += font.getHeight() + lineSpacing;
            } else if (y >= maxY) {
                ++overflowLines;
            }

            ++lineIndex;
            text = text.substring(breakIndex, text.length());
        }
    }
}
