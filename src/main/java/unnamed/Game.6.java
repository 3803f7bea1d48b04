package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Game canvas. Nearly all state is static, so helpers run without an instance; only ownerId,
 * linesPerPage and the choice fields belong to an instance.
 */
public final class Game extends Canvas implements Runnable, Loadable {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    public static boolean isEmulator;
    public static boolean running;
    public static Actor playerActor;
    public static boolean firstRun;
    public static boolean gameOver2;
    public static int viewportY;
    public static ObjectList effectList;
    public static int coinBase;
    public static int gameState;
    public static byte gameMode;
    public static int lives;
    public static int score;
    public static boolean fadingIn;
    public static Actor bigFont;
    public static boolean[] eventDone;
    public static Actor buttonB;
    public static Actor buttonC;
    public static Actor buttonD;
    public static Actor buttonE;
    public static Actor buttonF;
    public static Actor buttonFont;
    public static int[] colorBuffer;
    public int ownerId;
    public static final String[] menuLabels;
    public static int hudX;
    public static int coinsEarned;
    public static boolean hudVisible;
    public static byte dialogStyle;
    public static boolean gameOver;
    public byte linesPerPage;
    public static boolean bannerShown;
    public static byte screenState;
    public static String[] buttonLabels;
    public static char[][] charRows;
    public static String colorCodes;
    public static int columns;
    public static final int charsPerLine;
    public static int pageStart;
    public static int pageEnd;
    public static int pageCursor;
    public static boolean panelVisible;
    public static final int bannerHeight;
    public static int textTimer;
    public static String creditsText;
    public static int creditsY;
    public static final int footerY;
    public static boolean dialogActive;
    public static String[] dialogLines2;
    public static boolean isResult;
    public static String[] shopLabels;
    public static int shopIndex;
    public static boolean bannerActive;
    public static String bannerText;
    public static int bannerTimer;
    public static int bannerX;
    public static int scrollPos;
    public static String[] creditLines;
    public static int creditCount;
    public static int keyCount;
    public static int bombCount;
    public static boolean captionVisible;
    public static String[] bonusNames;
    public static int bonusCount;
    public static boolean bonusActive;
    public static Image bonusImage;
    public static int captionY;
    public static int captionImageX;
    public static int captionImageY;
    public static boolean fadeActive;
    public static boolean fadeDone;
    public static int fadeDirection2;
    public static int fadeLevel;
    public static int flashCount;
    public static int pointerY;
    public static int shakeIndex;
    public static int shakeDuration;
    public static final int[] cardOffsets;
    public static final int[] cardTypes;
    public static boolean cardsShuffled;
    public int choiceCount;
    public String[] choiceLabels;
    public int choiceIndex;
    public static int speedLevel;
    public static int jumpLevel;
    public static int fireLevel;
    public static int shieldLevel;
    public static String[] cachedStrings;
    public static Image[] animFrames;
    public static SpriteAnim[] animCache;
    public static int animCount;
    public static int[] animDurations;
    public static final Object[] imageCache;
    public static byte[] indexBuffer;
    public static int soundCount;
    public static Player[] musicPlayers;
    public static boolean musicAvailable;
    public static int currentMusic;
    public static int currentLoops;
    public static long lastMusicTime;

    private static void advanceTextPage() {
        if (isKeyPressed(144)) {
            if (textTimer != -1) {
                textTimer = -1;
            }

            // The first press shows the rest of a page that is still being revealed. Only a later
            // press closes the text or loads the next page.
            if (pageCursor < charRows[0].length) {
                pageCursor = charRows[0].length;
            } else if (panelVisible) {
                if (screenState == 24) {
                    closeText();
                }

                if (!gameOver) {
                    closeText();
                }
            } else {
                loadNextTextPage();
            }

            resetKeys();
        }

    }

    // Splits text with '@'-delimited marked sections into plain text, mark characters,
    // 8-character color codes and per-character mark indices.
    private static void splitMarkedText(String text) {
        StringBuffer source = new StringBuffer(text);
        StringBuffer plain = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        StringBuffer colors = new StringBuffer();
        StringBuffer indices = new StringBuffer();
        int markIndex = 0;
        boolean inMark = false;
        boolean colorRead = false;

        for (int pos = 0; pos < source.length(); pos++) {
            char ch = source.charAt(pos);
            if (!inMark) {
                // Each '@' toggles a marked section. The '@' itself is dropped, and closing a
                // section advances markIndex.
                if (ch == '@') {
                    inMark = true;
                    continue;
                }
            } else if (ch == '@') {
                inMark = false;
                colorRead = false;
                markIndex++;
                continue;
            }

            if (!inMark) {
                plain.append(ch);
                indices.append(ch);
                // Unmarked characters keep a '我' placeholder in marks and themselves in indices,
                // so plain, marks and indices grow by one character per visible character.
                marks.append('我');
            } else {
                // A marked section whose first character is '0' starts with its own color code.
                // Characters go to colors until it holds 8 for every mark so far.
                if (ch == '0') {
                    colorRead = true;
                }

                if (colorRead) {
                    if (colors.length() / 8 == markIndex) {
                        colors.append(ch);
                    } else {
                        // markIndex is appended as decimal text, so indices stays aligned with
                        // plain only while markIndex is below 10.
                        indices.append(markIndex);
                        plain.append('&');
                        marks.append(ch);
                    }
                } else {
                    // A mark without its own code gets this default, which keeps colors at 8
                    // characters per mark. Example: "@0x00ff00ab@c" gives plain "&&c", marks
                    // "ab我", colors "0x00ff00", indices "00c".
                    colors.append("0xff0000");
                    indices.append(markIndex);
                    plain.append('&');
                    marks.append(ch);
                    colorRead = true;
                }
            }
        }

        // Layout: [0] plain text, [1] mark characters, [2] 8-character color codes, [3]
        // per-character mark indices.
        buttonLabels[0] = plain.toString();
        buttonLabels[1] = marks.toString();
        buttonLabels[2] = colors.toString();
        buttonLabels[3] = indices.toString();
    }

    private static void loadNextTextPage() {
        pageCursor = 0;
        // Only this array's length is used here: it makes a page charsPerLine * columns characters
        // long.
        charRows[0] = new char[charsPerLine * columns];
        pageStart = pageEnd;
        pageEnd += charRows[0].length;
        // The last page may be shorter, and panelVisible records that no page follows.
        if (pageEnd >= buttonLabels[0].length()) {
            pageEnd = buttonLabels[0].length();
            panelVisible = true;
        }

        charRows[0] = buttonLabels[0].substring(pageStart, pageEnd).toCharArray();
        charRows[1] = buttonLabels[1].substring(pageStart, pageEnd).toCharArray();
        colorCodes = buttonLabels[3].substring(pageStart, pageEnd);
    }

    private static void drawColoredChar(Graphics graphics, char ch, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawChar(ch, x, y, 20);
    }

    /**
     * Drawing white at four 1-pixel offsets and then black on top leaves a white outline. Anchor
     * 20 is TOP | LEFT.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        graphics.setColor(16777215);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(0);
        graphics.drawString(text, x, y, 20);
    }

    private static void drawFooter(Graphics graphics) {
        drawOutlinedText(graphics, creditsText, creditsY, footerY);
    }

    private static void showDialog(String text) {
        dialogActive = true;
        dialogLines2 = splitText(text, font, 310, '^');
        resetKeys();
    }

    private static void hideDialog() {
        dialogActive = false;
        dialogLines2 = null;
        if (!effectList.isEmpty()) {
            effectList.removeAt(0);
        }

    }

    private static void drawDialog(Graphics graphics) {
        int height = lineHeight * dialogLines2.length + 10;
        // Centers the block on the 240-pixel screen. Example: three lines of height 20 give height
        // 70 and top 85.
        int top = 120 - height / 2;
        if (dialogStyle != 1) {
            drawBorder(graphics, 0, top, 320, height);
        }

        for (int line = 0; line < dialogLines2.length; ++line) {
            // Subtraction binds tighter than >>, so this is (320 - width) / 2 and centers the
            // line.
            int x = 320 - font.stringWidth(dialogLines2[line]) >> 1;
            drawOutlinedText(graphics, dialogLines2[line], x, top + 5 + line * lineHeight);
        }

    }

    private static void dismissDialog() {
        if (isKeyPressed(144)) {
            hideDialog();
            resetKeys();
        }

    }

    public static void showToast(String text) {
        isResult = true;
        shopLabels = splitText(text, font, 310, '^');
        shopIndex = 0;
        font.stringWidth(text);
        resetKeys();
    }

    private static void hideToast() {
        isResult = false;
        shopLabels = null;
        shopIndex = 0;
    }

    private static void drawToast(Graphics graphics) {
        int height = lineHeight * shopLabels.length + 10;
        // Toasts are centered on y = 60 rather than mid-screen.
        int top = 60 - height / 2;
        drawBorder(graphics, 0, top, 320, height);

        for (int line = 0; line < shopLabels.length; ++line) {
            int x = 320 - font.stringWidth(shopLabels[line]) >> 1;
            drawOutlinedText(graphics, shopLabels[line], x, top + 5 + line * lineHeight);
        }

    }

    private static void tickToast() {
        // The post-increment compares the old value, so the toast hides on its 32nd tick.
        if (shopIndex++ > 30) {
            hideToast();
        }

    }

    private static void hideBanner() {
        bannerActive = false;
        bannerText = null;
        bannerTimer = 0;
    }

    private static void drawBanner(Graphics graphics) {
        // The border reaches 10 pixels past the text on each side.
        drawBorder(graphics, bannerX - 10, 0, font.stringWidth(bannerText) + 20, bannerHeight);
        drawOutlinedText(graphics, bannerText, bannerX, 5);
        // Counted the same way, the banner hides during its 47th draw.
        if (bannerTimer++ > 45) {
            hideBanner();
        }

    }

    private static void drawCredits(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16777215);
        // A clip height of scrollPos reveals the credits one pixel per tick. scrollCredits raises
        // it to at most keyCount.
        graphics.setClip(0, bombCount, 320, scrollPos);

        for (int line = 0; line < creditCount; ++line) {
            graphics.drawString(creditLines[line], 12, bombCount + (lineHeight + 2) * line, 0);
        }

        // Restores the full-screen clip so later drawing is not cut off.
        graphics.setClip(0, 0, 320, 240);
    }

    private static void scrollCredits() {
        if (isKeyPressed(144)) {
            if (scrollPos < keyCount) {
                scrollPos = keyCount;
            }

            resetKeys();
        } else if (scrollPos < keyCount) {
            ++scrollPos;
        }

    }

    private static void resetCaption() {
        if (fadeLevel >= 10) {
            fadeLevel = 0;
        }

        bonusImage = null;
        captionY = 0;
        captionImageX = 0;
        captionImageY = 0;
        bonusNames = null;
        captionVisible = false;
        if (screenState == 14) {
            gameOver2 = false;
            getGame().changeScreen((byte) 4, 6, null);
        }

    }

    private static void drawCaption(Graphics graphics) {
        fillScreen(graphics, 0);
        if (bonusImage != null) {
            graphics.drawImage(bonusImage, captionImageX, captionImageY, 20);
        }

        if (bonusActive) {
            graphics.setColor(16777215);

            for (int line = 0; line < bonusNames.length; ++line) {
                graphics.drawString(bonusNames[line], 10, captionY + (lineHeight + 2) * line, 20);
            }
        }

        ++bonusCount;
        // The caption closes itself after 61 draws, and dismissCaption ignores the key during the
        // first 20.
        if (bonusCount > 60) {
            resetCaption();
        }

    }

    private static void dismissCaption() {
        if (bonusCount > 20 && isKeyPressed(144)) {
            resetCaption();
        }

    }

    private static void updateFade() {
        if (fadeActive) {
            // Odd fadeDirection2 counts fadeLevel up to 10; even counts it down to 0.
            if (fadeDirection2 % 2 == 1) {
                ++fadeLevel;
                if (fadeLevel >= 10) {
                    fadeDone = true;
                    fadeActive = false;
                    fadeLevel = 10;
                    return;
                }
            } else {
                --fadeLevel;
                if (fadeLevel < 0) {
                    fadeDone = true;
                    fadeActive = false;
                    fadeLevel = 0;
                }
            }
        }

    }

    private static void drawFade(Graphics graphics) {
        // -1 turns the overlay off entirely.
        if (fadeDirection2 == -1) {
            return;
        }
        graphics.setColor(0);
        // level is a 16.16 fraction, going from 0 to 65536 as fadeLevel goes from 0 to 10.
        int level = Math.min(fadeLevel * 65536 / 10, 65536);
        if (!fadeDone) {
            for (int row = 0; row < 20; ++row) {
                for (int col = 0; col < 15; ++col) {
                    int x = col * 320 / 15;
                    int y = row * 240 / 20;
                    int width = (col + 1) * 320 / 15 - x;
                    int height = (row + 1) * 240 / 20 - y;
                    // Cells with larger row * col cover sooner, so the fade sweeps toward the
                    // bottom-right. Example: at fadeLevel 5, cell (0, 0) is half covered, while
                    // cell (8, 8) is full because 32768 + 2 * 32768 passes the cap. The product
                    // stays under 35 million, well inside int.
                    int scale = Math.min(level + 2 * level * (row * col) / 64, 65536);
                    graphics.fillRect(x, y, width * scale / 65536, height * scale / 65536);
                }
            }
        } else if (fadeDirection2 % 2 == 1) {
            graphics.fillRect(0, 0, 320, 240);
        }
    }

    private static void drawFlash(Graphics graphics) {
        if (flashCount % 2 != 0) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 320, 240);
        }

        ++flashCount;
    }

    private static void advanceTick() {
        ++pointerY;
    }

    private static void applyShake(Graphics graphics) {
        graphics.translate(cardOffsets[shakeIndex % 2], cardTypes[shakeIndex % 2]);
        if (shakeIndex++ > shakeDuration) {
            graphics.translate(0, 0);
        }

    }

    private static void addCurrency(int amount, boolean notify) {
        // Mode 0 changes coinBase and mode 1 changes gameState, both clamped to 0..99999. Other
        // modes change nothing but can still show the toast.
        if (gameMode == 0) {
            coinBase += amount;
            if (coinBase > 99999) {
                coinBase = 99999;
            }

            if (coinBase < 0) {
                coinBase = 0;
            }
        } else if (gameMode == 1) {
            gameState += amount;
            if (gameState > 99999) {
                gameState = 99999;
            }

            if (gameState < 0) {
                gameState = 0;
            }
        }

        if (notify && amount != 0) {
            showToast(new StringBuffer().append("获得奖金").append(amount).toString());
        }

    }

    public final void showChoices(int count, String title, String first, String second, String third, String fourth) {
        this.choiceCount = count;
        // Slots past the fourth stay null when count exceeds 4.
        choiceLabels = new String[count];
        if ((!first.equals("") || first != null) && count >= 1) {
            choiceLabels[0] = first;
        }

        if ((!second.equals("") || second != null) && count >= 2) {
            choiceLabels[1] = second;
        }

        if ((!third.equals("") || third != null) && count >= 3) {
            choiceLabels[2] = third;
        }

        if ((!fourth.equals("") || fourth != null) && count >= 4) {
            choiceLabels[3] = fourth;
        }

        this.choiceIndex = 0;
        cardsShuffled = true;
        this.changeScreen((byte) 22, 4, null);
    }

    private void hideChoices() {
        choiceLabels = null;
        cardsShuffled = false;
        this.changeScreen((byte) 10, 2, null);
    }

    private void updateChoiceInput() {
        if (isKeyPressed(176)) {
            this.hideChoices();
        } else if (isKeyPressed(260)) {
            // The selection wraps at both ends of choiceCount.
            --this.choiceIndex;
            if (this.choiceIndex < 0) {
                this.choiceIndex = this.choiceCount - 1;
            }
        } else if (isKeyPressed(2056)) {
            ++this.choiceIndex;
            if (this.choiceIndex > this.choiceCount - 1) {
                this.choiceIndex = 0;
            }
        }

    }

    // Converts a screen point to packed isometric tile coordinates (high 16 bits / low 16 bits).
    private static int projectPoint(int x, int y) {
        // fireLevel must be at least 2, or halfTile is 0 and the division throws. The low value
        // must be non-negative, because a negative one borrows from the high half. Example: with
        // all offsets 0 and fireLevel 32, point (64, 48) gives (5 << 16) + 1.
        int shiftedX = x + speedLevel;
        int shiftedY = y + (jumpLevel + (shieldLevel >> 1));
        int halfTile = fireLevel >> 1;
        int halfX = shiftedX >> 1;
        return ((shiftedY + halfX) / halfTile << 16) + (shiftedY - halfX) / halfTile;
    }

    public static String readStringResource(int index) {
        if (cachedStrings != null) {
            return cachedStrings[index];
        }
        // Without a cache, each call rereads the file from the start and skips index strings, so
        // the cost grows with index. On failure it returns an empty string.
        String text = "";
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(ResourcePaths.paths[57]));

        try {
            try {
                stream.readUnsignedShort();

                for (int skipped = 0; skipped < index; ++skipped) {
                    stream.readUTF();
                }

                text = stream.readUTF();
            } catch (Exception e) {
                logError("s");
            }
        } finally {
            try {
                stream.close();
                indexBuffer = null;
                System.gc();
            } catch (IOException e) {
            }

        }

        return text;
    }

    private static void clearAnimations() {
        animFrames = null;
        animCache = null;
        animCount = 0;
        animDurations = null;
    }

    private static SpriteAnim loadAnimation(int index) {
        DataInputStream stream = null;
        // The entry count is read once, on first use. Entries are then loaded one at a time and
        // kept.
        if (animCache == null) {
            try {
                stream = openStream(ResourcePaths.paths[0]);
                animCount = stream.readShort();
                animCache = new SpriteAnim[animCount];
                animDurations = new int[animCount];
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                        indexBuffer = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }

            }
        }

        try {
            if (animCache[index] == null) {
                stream = openEntryStream(ResourcePaths.paths[0], index);
                stream.readUnsignedShort();
                SpriteAnim anim = new SpriteAnim();
                anim.readFrom(stream);
                animCache[index] = anim;
                animDurations[index] = anim.version;
            }
        } catch (Exception e) {
            logError("anim");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    indexBuffer = null;
                    System.gc();
                } catch (IOException e) {
                }
            }
        }

        return animCache[index];
    }

    private static void loadAnimationImages(int index, boolean packed) {
        if (animFrames == null) {
            animFrames = new Image[ImageTable.imageFiles.length];
        }

        // loadAnimation(index) must have run first, since animCache is read here without a check.
        SpriteAnim anim = animCache[index];
        // Images load only when the low bit of version is 0.
        if ((anim.version & 1) == 0) {
            for (int code = 0; code < anim.codes.length; ++code) {
                int imageIndex = anim.codes[code];
                // Frames are cached by image index, so an image shared by several animations loads
                // once.
                if (animFrames[imageIndex] == null) {
                    if (packed) {
                        DataInputStream stream = null;

                        try {
                            stream = openEntryStream("/ai.bin", imageIndex);
                            // Packed images carry a 2-byte length before their bytes.
                            int length = stream.readUnsignedShort();
                            byte[] data = new byte[length];
                            stream.read(data);
                            animFrames[imageIndex] = Image.createImage(data, 0, length);
                        } catch (Exception e) {
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                    indexBuffer = null;
                                    System.gc();
                                } catch (IOException e) {
                                }
                            }

                        }
                    } else {
                        try {
                            animFrames[imageIndex] = loadImage(joinParts(new StringBuffer().append("/").append(ImageTable.imageFiles[imageIndex]).toString(), ".png", ".dat"));
                        } catch (Exception e) {
                            logError("   error animation image");
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces every occurrence. Example: "/a.png" becomes "/a.dat".
     */
    private static String joinParts(String text, String separator, String replacement) {
        ObjectList parts = splitBy(text, separator);
        StringBuffer buffer = new StringBuffer();

        for (int part = 0; part < parts.size; ++part) {
            buffer.append(parts.get(part));
            if (part != parts.size - 1) {
                buffer.append(replacement);
            }
        }

        return buffer.toString();
    }

    /**
     * Always yields at least one part: no match gives the whole text, and a trailing separator
     * gives an empty last part. The separator must not be empty, or indexOf keeps finding position
     * 0 and the loop never ends.
     */
    private static ObjectList splitBy(String text, String separator) {
        ObjectList parts = new ObjectList();
        String rest = text;

        while (rest.indexOf(separator) != -1) {
            String part = rest.substring(0, rest.indexOf(separator));
            rest = rest.substring(rest.indexOf(separator) + separator.length());
            parts.add(part);
        }

        parts.add(rest);
        return parts;
    }

    // Reads image data stored without its header and prepends the shared header bytes.
    private static Image loadImage(String path) {
        byte[] data = null;

        try {
            InputStream input = "".getClass().getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(input);
            // The file holds a 4-byte length, then the image bytes that follow the shared header.
            int length = stream.readInt();
            data = new byte[length + Loadable.imageHeader.length];

            for (int pos = 0; pos < Loadable.imageHeader.length; ++pos) {
                data[pos] = Loadable.imageHeader[pos];
            }

            for (int pos = 0; pos < length; ++pos) {
                data[pos + Loadable.imageHeader.length] = stream.readByte();
            }

            stream.close();
        } catch (Exception e) {
            logError(new StringBuffer().append(e.toString()).append("图片加载错误").append(path).toString());
        }

        return Image.createImage(data, 0, data.length);
    }

    public static Image getImage(int index) {
        if (imageCache[index] == null) {
            try {
                imageCache[index] = loadImage(joinParts(ResourcePaths.paths[index], ".png", ".dat"));
            } catch (Exception e) {
                logError(new StringBuffer().append("!!! ").append(ResourcePaths.paths[index]).toString());
            }
        }

        return (Image) imageCache[index];
    }

    private static void releaseImage(Image image) {
        if (image != null) {
            for (int slot = 0; slot < imageCache.length; ++slot) {
                // Only the first slot holding an equal image is cleared.
                if (image.equals(imageCache[slot])) {
                    imageCache[slot] = null;
                    return;
                }
            }
        }

    }

    private static void releaseImageAt(int index) {
        imageCache[index] = null;
    }

    private static void logError(String message) {
        System.out.println(message);
    }

    private static void logInfo(String message) {
        System.out.println(message);
    }

    private static DataInputStream openStream(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    // The archive starts with an index of 6-byte entries: a 4-byte end offset and a
    // 2-byte link to another entry (-1 when none); the stream is positioned at the entry's data.
    private static DataInputStream openEntryStream(String path, int index) throws Exception {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        soundCount = stream.readUnsignedShort();
        // soundCount and indexBuffer describe the last archive opened. getEntryLength reads
        // indexBuffer, so it must run before the caller closes the stream and clears the buffer.
        indexBuffer = new byte[soundCount * 6];
        stream.readFully(indexBuffer, 0, soundCount * 6);
        int offset;
        // Entry i's 6 bytes start at i * 6. A link other than -1 makes this entry reuse the data
        // start of the linked entry.
        short link = (short) readBigEndian(indexBuffer, index * 6 + 4, 2);
        if (link == -1) {
            // An entry starts where the previous one ends, and end offsets of -1 are passed over
            // by walking further back. Example: end offsets 100 and 250 give entry 1 the bytes
            // from 100 to 250.
            offset = index > 0 ? readBigEndian(indexBuffer, (index - 1) * 6, 4) : 0;
            int previous = index - 1;

            while (offset == -1) {
                int entry = previous;
                previous = entry - 1;
                offset = readBigEndian(indexBuffer, entry * 6, 4);
            }
        } else {
            offset = link > 0 ? readBigEndian(indexBuffer, (link - 1) * 6, 4) : 0;
            int previous = link - 1;

            while (offset == -1) {
                int entry = previous;
                previous = entry - 1;
                offset = readBigEndian(indexBuffer, entry * 6, 4);
            }
        }

        // Offsets count from the end of the index table, which is where readFully left the stream.
        stream.skip(offset);
        return stream;
    }

    private static int getEntryLength(int index) {
        int start = 0;
        if (index > 0) {
            start = readBigEndian(indexBuffer, (index - 1) * 6, 4);
        }

        return readBigEndian(indexBuffer, index * 6, 4) - start;
    }

    private static int readBigEndian(byte[] data, int offset, int count) {
        int value = 0;

        for (int pos = 0; pos < count; ++pos) {
            // Masking with 255 keeps a negative byte from sign-extending over the bits already
            // shifted in. Example: 0x01, 0x2C gives 300, and four 0xFF bytes give -1, the no-data
            // marker.
            value = value << 8 | data[offset + pos] & 255;
        }

        return value;
    }

    private static void loadMusic(int index) {
        if (musicPlayers[index] == null) {
            DataInputStream stream = null;

            try {
                stream = openEntryStream(ResourcePaths.paths[58], index);
                // The whole entry is copied into memory, and the player reads from that copy.
                byte[] data = new byte[getEntryLength(index)];
                stream.readFully(data);
                InputStream input = new ByteArrayInputStream(data);
                musicPlayers[index] = Manager.createPlayer(input, "audio/midi");
                musicPlayers[index].realize();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                        indexBuffer = null;
                        System.gc();
                    } catch (IOException e) {
                    }
                }
            }

            // Recorded even when loading fails, so the 100 ms spacing in playMusic still applies.
            lastMusicTime = System.currentTimeMillis();
        }

    }

    private static void playMusic(int index, int loops) {
        if (index >= 0) {
            // The request is recorded even when nothing is played.
            currentLoops = loops;
            currentMusic = index;
            if (musicAvailable && !bannerShown) {
                // The player table is sized from the archive's entry count, which is read by
                // opening entry 0.
                if (musicPlayers == null) {
                    try {
                        DataInputStream stream = openEntryStream(ResourcePaths.paths[58], 0);
                        stream.close();
                        musicPlayers = new Player[soundCount];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loadMusic(index);
                // 400 is Player.STARTED. stopCurrentMusic stops this same player, because
                // currentMusic was set to index above.
                if (musicPlayers[index] == null || musicPlayers[index].getState() == 400) {
                    stopCurrentMusic();
                }

                try {
                    // Waits 100 ms when a load or stop happened less than 100 ms ago.
                    if (System.currentTimeMillis() - lastMusicTime < 100L) {
                        Thread.sleep(100L);
                    }

                    currentLoops = loops;
                    currentMusic = index;
                    musicPlayers[index].setLoopCount(loops);
                    musicPlayers[index].start();
                } catch (Exception e) {
                    logError("pSd");
                }

            }
        }
    }

    private static void stopMusic(int index, boolean release) {
        if (index >= 0 && musicPlayers != null && musicPlayers[index] != null) {
            try {
                musicPlayers[index].stop();
                // Releasing closes and drops the player, so the next playMusic reloads it. Without
                // release it stays realized.
                if (release) {
                    musicPlayers[index].close();
                    musicPlayers[index] = null;
                    currentMusic = -1;
                    currentLoops = -1;
                    System.gc();
                }

                lastMusicTime = System.currentTimeMillis();
            } catch (Exception e) {
                logError("sSd");
            }

        }
    }

    private static void stopCurrentMusic() {
        stopMusic(currentMusic, false);
    }

    private static void stopAllMusic() {
        if (musicPlayers != null) {
            for (int index = 0; index < musicPlayers.length; ++index) {
                stopMusic(index, true);
            }

        }
    }
}
