package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends Canvas implements Runnable, Loadable {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;

    // 像素
    public static final int charWidth;
    public static final int lineHeight;

    public static boolean running;

    public static int score;

    public static byte screenState;

    public static boolean dialogVisible;
    public static String dialogTitle;

    /**
     * Nonzero means iconImage is drawn, so it must not be null then.
     */
    public static int hasIcon;

    // 剧情对话文本
    public static char[][] charRows;
    /**
     * Row 0 of charRows is the shown text, and row 1 holds the glyph used wherever row 0 has '&'.
     * colorCodes holds one digit per position, indexing barColors.
     */
    public static String colorCodes;

    // 行/对话显示
    public static final int charsPerLine;
    /**
     * Count of characters revealed so far; it only grows while below charRows[0].length.
     */
    public static int pageCursor;
    public static int charDelay;
    public static int charTimer;

    // 对话栏展开动画
    public static int barX;
    /**
     * Bar direction: 0 grows from the left, 1 grows up from the bottom. Any other value draws no
     * bar and never sets barVisible.
     */
    public static int barY;
    public static boolean barVisible;
    public static int[] barColors;

    public static final int bottomBarH;
    public static final int bottomBarY;
    public static int boxWidth;

    public static final int bannerHeight;
    public static final int boxY;
    public static final int buttonTextY;
    public static final int buttonIconY;

    public static int iconIndex;

    public static Image iconImage;

    // 过渡
    public static int hudX;
    /**
     * Depending on the effect, hudY and hudGap are the targets for hudH and hudPad, a strip pitch,
     * or a center coordinate.
     */
    public static int hudY;
    /**
     * Strip or grid count for effects 0 to 2.
     */
    public static int hudW;
    public static int hudH;
    public static int hudGap;
    public static int hudPad;
    /**
     * Per-frame steps for hudH and hudPad; each use adds one, so the steps grow every frame.
     */
    public static int menuX;
    public static int menuW;
    /**
     * Band count for effect 19; menuGap is the column count for effect 20.
     */
    public static int menuH;
    public static int menuGap;

    private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int colorValue) {
        // An empty or negative size returns before a zero-length buffer is made, where writing
        // buf[0] would throw.
        if (width <= 0 || height <= 0) return;

        // The top byte is alpha. 0xFF takes the plain fillRect path, and alpha 0 matches neither
        // branch, so nothing is drawn.
        if ((colorValue & 0xFF000000) == 0xFF000000) {
            graphics.setColor(colorValue);
            graphics.fillRect(x, y, width, height);
        } else if ((colorValue & 0xFF000000) != 0) { // 半透明色用drawRGB绘制
            int[] buf = new int[width * height];
            buf[0] = colorValue; // 第一个像素填充色值
            // 用System.arraycopy高效复制填充整个数组
            for (int i = 1; i < buf.length; i += copyLen(buf.length, i)) {
                int copyLen = i;
                if (i + copyLen > buf.length) copyLen = buf.length - i;
                System.arraycopy(buf, 0, buf, i, copyLen);
            }
            // processAlpha true blends the alpha on screen; the scan length equals width because
            // the buffer has no row padding.
            graphics.drawRGB(buf, 0, width, x, y, width, height, true);
        }
    }

    /**
     * Step for the doubling loop. It must match the clamp inside the loop so the index lands
     * exactly on the length. It returns i while a full doubling fits, otherwise the count still
     * left.
     */
    private static int copyLen(int length, int i) {
        return i + i > length ? length - i : i;
    }

    /**
     * Every effect repaints through this one method, each time under a different clip.
     */
    private void paintContent(Graphics graphics) {
        paintGame(graphics);
    }

    private static void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        drawBorder(graphics, x, y, w, h);
    }

    /**
     * width and height are inclusive: the fill covers width + 1 by height + 1 pixels. Outside
     * style 2 the edge lines sit one pixel outside the fill; in style 2 they lie on its own
     * border. A colorTop or colorBottom of -1 skips that line, and in style 2 a -1 also skips the
     * outer edges. Unknown styles draw nothing.
     */
    private static void drawBevel(int style, Graphics graphics, int x, int y, int width, int height, int colorTL, int colorBR, int fillColor, int colorTop, int colorBottom) {
        switch (style) {
            case 0: // 边框 填充 边框
                // 顶部和左侧边框
                graphics.setColor(colorTL);
                graphics.drawLine(x, y - 1, x + width, y - 1);
                graphics.drawLine(x - 1, y, x - 1, y + height);

                // 填充矩形（尺寸 +1）
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 底部和右侧边框
                graphics.setColor(colorBR);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);

                // 额外边框线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 1: // 填充 边框 描边 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四角和边框
                graphics.setColor(colorTL);
                // Corner pixels are painted inside the fill and the outer edges stop one pixel
                // short at each end, so the outer corners stay unpainted.
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);

                graphics.setColor(colorBR);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);

                // 额外边框线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 2: // 边框填充 边框
                // Only this style draws nothing for a zero width or height.
                if (width == 0 || height == 0) break;

                // 填充
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 外侧框边
                if (colorTL != -1) {
                    graphics.setColor(colorTL);
                    graphics.drawLine(x, y, x, y + height); // 左
                    graphics.drawLine(x, y, x + width, y);  // 顶
                }
                if (colorBR != -1) {
                    graphics.setColor(colorBR);
                    graphics.drawLine(x, y + height, x + width, y + height); // 底
                    graphics.drawLine(x + width, y, x + width, y + height);  // 右
                }

                // 额外边框线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 3: { // 边框 填充 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四个角落
                graphics.setColor(colorTL);
                // Same cut corners as style 1; only the extra lines differ.
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
                graphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);

                graphics.setColor(colorBR);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
                graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);

                // 额外边框线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
            }
            break;

            case 4: // 填充 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四边框
                graphics.setColor(colorTL);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);

                graphics.setColor(colorBR);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);

                // 额外横线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }

                // 内部边框
                graphics.setColor(Loadable.BEVEL_COLORS[1]);
                // Inner outline one pixel inside the fill, always in BEVEL_COLORS[1] whatever
                // colors were passed.
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
                break;

            case 5: // 填充 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四角边框
                graphics.setColor(colorTL);
                graphics.drawLine(x, y, x, y);
                graphics.drawLine(x + width, y, x + width, y);
                graphics.drawLine(x - 1, y, x - 1, y + height);
                graphics.drawLine(x, y - 1, x + width, y - 1);

                graphics.setColor(colorBR);
                graphics.drawLine(x, y + height, x, y + height);
                graphics.drawLine(x + width, y + height, x + width, y + height);
                graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
                graphics.drawLine(x + width + 1, y, x + width + 1, y + height);

                // 额外边框线
                if (colorTop != -1) {
                    graphics.setColor(colorTop);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (colorBottom != -1) {
                    graphics.setColor(colorBottom);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            default:
                // 未定义样式，不执行绘制
                break;
        }
    }

    /**
     * One outline per BORDER_COLORS entry except the last, each inset by 1 px, and the last color
     * fills what remains. drawRect covers w + 1 by h + 1 pixels, hence the +1 on the fill. With
     * three colors and w = 320, the outlines sit at insets 0 and 1 and the fill is 317 px wide
     * from x + 2. BORDER_COLORS needs at least one entry.
     */
    private static void drawBorder(Graphics graphics, int x, int y, int w, int h) {
        int[] colors = Loadable.BORDER_COLORS;
        for (int i = 0; i < colors.length - 1; i++) {
            graphics.setColor(colors[i]);
            graphics.drawRect(x + i, y + i, w - i * 2, h - i * 2);
        }
        graphics.setColor(colors[colors.length - 1]);
        graphics.fillRect(x + colors.length - 1, y + colors.length - 1,
                w - (colors.length - 1) * 2 + 1,
                h - (colors.length - 1) * 2 + 1);
    }


    /**
     * Draws the bottom dialog. good selects the translucent bar that slides in before typing
     * starts; otherwise the bordered panel is drawn at once. Both show pageCursor characters and
     * advance typing with the same timer.
     */
    private static void drawDialog(Graphics graphics, boolean good) {
        // Nothing is drawn or advanced while the dialog is hidden, so typing pauses too.
        if (!dialogVisible) return;
        int i;

        if (good) {
            // 播放动画
            if (barY == 0) {     // 从左向右展开
                fillColorRect(graphics, 0, bottomBarY, barX, bottomBarH, 0x500C5AFA);
                if (barX < 320) {
                    // From 0, eight steps of 40 reach 320. On the ninth call the bar is drawn full
                    // width and barVisible turns true, so text starts on that same frame.
                    barX += 40;
                } else if (barX >= 320) {
                    barVisible = true;
                }
            } else if (barY == 1) {  // 从下向上展开
                fillColorRect(graphics, 0, 240 - barX, 320, barX, 0x500C5AFA);
                if (barX < bottomBarH) {
                    // Growth stops at the first value at or above bottomBarH, so counting from 0
                    // the final height is bottomBarH rounded up to a multiple of 10.
                    barX += 10;
                } else if (barX >= bottomBarH) {
                    barVisible = true;
                }
            }
            if (barVisible) {
                // 头像
                if (hasIcon != 0) {
                    // hasIcon nonzero requires iconImage to be loaded. The icon is right aligned
                    // and its bottom 5 px overlap the top of the bar.
                    drawImageAt(graphics, iconImage, 320 - iconImage.getWidth(), bottomBarY - iconImage.getHeight() + 5);
                }
                // 标题
                drawOutlinedText(graphics, dialogTitle, iconIndex, buttonTextY);
                // 文字内容，纯白
                for (i = 0; i < pageCursor; i++) {
                    char ch = charRows[0][i];
                    // '&' marks a colored character. The glyph shown is charRows[1][i], and the
                    // digit at position i of colorCodes picks its color from barColors. colorCodes
                    // must be at least as long as the text and hold a digit at each '&' position,
                    // or parseInt throws.
                    if (ch == '&') {
                        char code = charRows[1][i];
                        int colorIndex = Integer.parseInt(colorCodes.substring(i, i + 1));
                        // The flat index maps to a grid: column i % charsPerLine, row i /
                        // charsPerLine. With 16 per line, i = 20 lands at column 4 of row 1.
                        drawColoredChar(graphics, code, 10 + i % charsPerLine * charWidth, buttonIconY + i / charsPerLine * lineHeight + 2, barColors[colorIndex]);
                    } else {
                        drawColoredChar(graphics, ch, 10 + i % charsPerLine * charWidth, buttonIconY + i / charsPerLine * lineHeight + 2, 0xFFFFFF);
                    }
                }
                // Typing pace: because of the post-increment, a character appears once every
                // charDelay + 2 calls. With charDelay 2 the timer reads 0, 1, 2, 3 and the fourth
                // call advances. After the last character the timer keeps counting and is not
                // reset.
                if (charTimer++ > charDelay) {
                    if (pageCursor < charRows[0].length) {
                        pageCursor++;
                        charTimer = 0;
                    }
                }
            }
        } else { // 播放完显示
            // Here the icon is drawn before the border, so the border covers the 5 px the icon
            // hangs into the bar. The animated branch draws the icon after the bar, on top of it.
            if (hasIcon != 0) {
                drawImageAt(graphics, iconImage, 320 - iconImage.getWidth(), bottomBarY - iconImage.getHeight() + 5);
            }
            drawBorder(graphics, 0, bottomBarY, 320, bottomBarH);
            // A title equal to "提示" gets neither the title banner nor the title text.
            if (!dialogTitle.equals("提示")) {
                drawBorder(graphics, 5, boxY, boxWidth, bannerHeight);
                drawOutlinedText(graphics, dialogTitle, iconIndex, buttonTextY + 2);
            }
            for (i = 0; i < pageCursor; i++) {
                char ch = charRows[0][i];
                if (ch == '&') {
                    char code = charRows[1][i];
                    int colorIndex = Integer.parseInt(colorCodes.substring(i, i + 1));
                    drawColoredChar(graphics, code, 10 + i % charsPerLine * charWidth, buttonIconY + i / charsPerLine * lineHeight + 2, barColors[colorIndex]);
                } else {
                    // Settled text is black on the bordered panel, while the animated branch uses
                    // white over the translucent bar.
                    drawColoredChar(graphics, ch, 10 + i % charsPerLine * charWidth, buttonIconY + i / charsPerLine * lineHeight + 2, 0);
                }
            }
            if (charTimer++ > charDelay) {
                if (pageCursor < charRows[0].length) {
                    pageCursor++;
                    charTimer = 0;
                }
            }
        }
    }

    /**
     * Prepares the effect chosen by hudX, so it must run after hudX is set and before
     * paintTransition. hudH and hudPad are progress and start at 0. menuX and menuW are starting
     * steps that grow by one per frame, so the reveals speed up. Fields a case does not set keep
     * their earlier values, and other hudX values change nothing.
     */
    private static void initTransition() {
        switch (hudX) {
            case 0:
                // Nine strips 40 px apart: the ninth starts at x = 320, off screen.
                hudY = 40;
                hudW = 9;
                hudH = 0;
                hudGap = 0;
                hudPad = 0;
                menuX = 1;
                break;
            case 1:
                hudGap = 30;
                hudW = 9;
                hudPad = 0;
                hudH = 0;
                hudY = 0;
                menuW = 1;
                break;
            case 2:
                // A 9 by 9 grid of cells on a 40 by 30 pitch; the ninth row and column fall off
                // the 320 by 240 screen.
                hudY = 40;
                hudGap = 30;
                hudH = 0;
                hudPad = 0;
                hudW = 9;
                menuX = 4;
                menuW = 5;
                break;
            case 3:
            case 4:
                hudY = 160;
                hudGap = 120;
                hudH = 0;
                hudPad = 0;
                menuX = 4;
                menuW = 5;
                break;
            case 5:
            case 6:
                hudH = 0;
                // For effects 5 and 6 the steps run 10, 11, 12 and so on: 17 frames give 306 and
                // 18 give 333, so the 19th call ends the effect.
                hudY = 320;
                menuX = 10;
                break;
            case 7:
            case 8:
                hudPad = 0;
                hudGap = 240;
                menuW = 10;
                break;
            case 9:
            case 10:
                hudPad = 0;
                hudGap = 120;
                menuW = 6;
                break;
            case 11:
            case 12:
                hudH = 0;
                hudY = 160;
                menuX = 6;
                break;
            case 13:
            case 14:
                hudH = 0;
                hudPad = 0;
                hudY = 160;
                hudGap = 120;
                menuX = 8;
                menuW = 10;
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                hudH = 0;
                hudPad = 0;
                hudY = 320;
                hudGap = 240;
                menuX = 8;
                menuW = 10;
                break;
            case 19:
                hudH = 0;
                hudY = 320;
                hudGap = 60;
                // Four bands of 60 px fill the 240 px height exactly.
                menuH = 4;
                menuX = 6;
                break;
            case 20:
                hudPad = 0;
                hudGap = 240;
                hudY = 80;
                // Four columns of 80 px fill the 320 px width exactly.
                menuGap = 4;
                menuW = 6;
                break;
        }
    }

    /**
     * Draws one frame of the current effect. Each call grows the progress and repaints only inside
     * the growing clip, so nothing is drawn outside it that frame. On reaching the target, hudX
     * becomes -1 and the call returns without drawing; later calls paint the full frame.
     */
    private void paintTransition(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        switch (hudX) {
            case -1:
                paintContent(graphics);
                return;
            case 0:
                // Each strip repaints the content and then fills the same area black, so the
                // covered area ends black.
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                }
                int col;
                hudH += menuX++;
                for (col = hudW; --col >= 0; ) {
                    // setClip replaces the clip rather than narrowing it, so each strip sets its
                    // own and the full screen clip is restored after.
                    graphics.setClip(col * hudY, 0, hudH, 240);
                    paintContent(graphics);
                    graphics.setColor(0);
                    graphics.fillRect(col * hudY, 0, hudH, 240);
                    graphics.setClip(0, 0, 320, 240);
                }
                break;
            case 1:
                // While the dialog is visible this effect does not advance and the full frame is
                // painted instead.
                if (!dialogVisible) {
                    if (hudPad >= hudGap) {
                        hudX = -1;
                        return;
                    }
                    hudPad += menuW++;
                    for (col = hudW; --col >= 0; ) {
                        graphics.setClip(0, col * hudGap, 320, hudPad);
                        paintContent(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, col * hudGap, 320, hudPad);
                        graphics.setClip(0, 0, 320, 240);
                    }
                    break;
                }
                paintContent(graphics);
                return;
            case 2:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                }
                hudPad += menuW++;
                hudH += menuX++;
                for (int row = hudW; --row >= 0; ) {
                    for (col = hudW; --col >= 0; ) {
                        // Each grid cell grows from its own top left corner.
                        graphics.setClip(col * hudY, row * hudGap, hudH, hudPad);
                        paintContent(graphics);
                        graphics.setClip(0, 0, 320, 240);
                    }
                }
                break;
            case 3:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                }
                hudPad += menuW++;
                hudH += menuX++;
                // Rectangle centered on (160, 120) with half sizes hudH and hudPad. Completion
                // checks only hudPad, so the width ends wherever hudH has reached.
                graphics.setClip(160 - hudH, 120 - hudPad, hudH * 2, hudPad * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                return;
            case 4:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                }
                hudPad += menuW++;
                hudH += menuX++;
                graphics.setClip(0, 0, 320, hudPad);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                graphics.setClip(0, 240 - hudPad, 320, hudPad);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                // The side columns fill the gap between the top and bottom bands: from hudPad
                // down, (120 - hudPad) * 2 tall.
                graphics.setClip(0, hudPad, hudH, (120 - hudPad) * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                graphics.setClip(320 - hudH, hudPad, hudH, (120 - hudPad) * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                return;
            case 5:
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudH += menuX++;
                    graphics.setClip(0, 0, hudH, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 6:
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudH += menuX++;
                    graphics.setClip(320 - hudH, 0, hudH, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 7:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    graphics.setClip(0, 0, 320, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 8:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    graphics.setClip(0, 240 - hudPad, 320, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 9:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    graphics.setClip(0, 0, 320, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(0, 240 - hudPad, 320, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 10:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    // Band centered on row hudGap, growing by hudPad both up and down.
                    graphics.setClip(0, hudGap - hudPad, 320, hudPad * 2);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 11:
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudH += menuX++;
                    graphics.setClip(0, 0, hudH, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(320 - hudH, 0, hudH, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 12:
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudH += menuX++;
                    // Band centered on column hudY, growing by hudH to each side.
                    graphics.setClip(hudY - hudH, 0, hudH * 2, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 13:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    // A cross: a horizontal center band, plus a center column above and below it.
                    graphics.setClip(0, hudGap - hudPad, 320, hudPad << 1);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(hudY - hudH, 0, hudH << 1, hudGap - hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(hudY - hudH, hudGap + hudPad, hudH << 1, hudGap - hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 14:
                // Four corner rectangles grow inward; completion checks only hudH against hudY.
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    graphics.setClip(0, 0, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(0, 240 - hudPad, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(320 - hudH, 0, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 320);
                    graphics.setClip(320 - hudH, 240 - hudPad, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }

            case 15:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    // Effects 15 to 18 each grow one rectangle from a corner: here bottom left,
                    // then bottom right, top left and top right.
                    graphics.setClip(0, 240 - hudPad, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 16:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    graphics.setClip(hudY - hudH, hudGap - hudPad, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 17:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    graphics.setClip(0, 0, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 18:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    hudH += menuX++;
                    graphics.setClip(320 - hudH, 0, hudH, hudPad);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 19:
                if (hudH >= hudY) {
                    hudX = -1;
                    return;
                } else {
                    hudH += menuX++;
                    for (col = menuH; --col >= 0; ) {
                        // Even bands grow from the left edge, odd bands from the right.
                        if ((col & 1) == 0) {
                            graphics.setClip(0, col * hudGap, hudH, hudGap);
                        } else {
                            graphics.setClip(320 - hudH, col * hudGap, hudH, hudGap);
                        }
                        paintContent(graphics);
                        graphics.setClip(0, 0, 320, 240);
                    }
                    break;
                }
            case 20:
                if (hudPad >= hudGap) {
                    hudX = -1;
                    return;
                } else {
                    hudPad += menuW++;
                    col = menuGap;
                    while (--col >= 0) {
                        // Even columns grow down from the top, odd columns up from row hudGap.
                        if ((col & 1) == 0) {
                            graphics.setClip(col * hudY, 0, hudY, hudPad);
                            paintContent(graphics);
                            graphics.setClip(0, 0, 320, 240);
                        } else {
                            graphics.setClip(col * hudY, hudGap - hudPad, hudY, hudPad);
                            paintContent(graphics);
                            graphics.setClip(0, 0, 320, 240);
                        }

                    }
                    break;
                }
        }
    }

}
