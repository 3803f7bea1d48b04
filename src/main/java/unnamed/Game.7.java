package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable, Loadable {
    public static Font font, smallFont = Font.getFont(0, 0, 8);
    public static final int charWidth;

    public static boolean isEmulator;
    public static boolean running;

    public static int score;
    public static ObjectList effectList;
    public static int coinBase;
    public static int gameState;
    public static Image backImage2;
    public static Graphics gfx;
    public static int worldTime;
    public static Actor animator;
    public static boolean loading;
    public static int loadingDuration;
    public static int fadeDirection;
    public static int animFrame2, elapsedSeconds;

    public byte linesPerPage;
    public static byte screenState;

    public static boolean slotUsed;

    public static Random random;

    // key state bit masks
    public static int bossHp, bossMaxHp, currentKeys;
    /**
     * bulletSpeed holds the first-press mask waiting for a repeat, enemySpeed counts updates since
     * then, and bossTimer2 holds a detected double press.
     */
    public static int bossTimer2, bulletSpeed, enemySpeed;
    /**
     * Raw held bits, written by the key event callbacks and read once per update.
     */
    public static int enemyKills;
    public static int[] flagSlots;
    public static int[] unlockFlags;

    public static boolean hasBonus;

    /**
     * Keys newly pressed in the current update are also flagged as released. The raw bits in
     * enemyKills are cleared too, so a key still held down must be pressed again to register.
     * Needs flagSlots to hold at least 32 entries.
     */
    public static void resetKeys() {
        currentKeys |= bossMaxHp;
        bulletSpeed = bossTimer2 = bossMaxHp = bossHp = enemySpeed = enemyKills = 0;
        for (int i = 0; i < 32; i++) {
            flagSlots[i] = 0;
        }
    }

    private static int getKeyBits() {
        return enemyKills;
    }

    /**
     * Turns the raw bits into per-update edges: pressed means set now but not last update,
     * released means set last update but not now. Sampling once per update keeps these edges fixed
     * however many key events arrive in between.
     */
    private static void updateKeys() {
        int currentBits = getKeyBits();
        bossMaxHp = (~bossHp & currentBits);
        currentKeys = (bossHp & ~currentBits);
        bossHp = currentBits;
        enemySpeed++;

        if (bossMaxHp != 0) {
            // a repeated press of the same keys within 4 updates counts as a double press
            if (bulletSpeed == 0 || enemySpeed >= 4 || bulletSpeed != bossMaxHp) {
                enemySpeed = 0;
                bossTimer2 = 0;
                bulletSpeed = bossMaxHp;
            } else {
                // The double-press mask lasts one update, and clearing the pending mask makes a
                // third quick press start a new pair instead of firing again.
                bossTimer2 = bossMaxHp;
                bulletSpeed = 0;
            }
        } else if (bossTimer2 != 0) {
            // Clears the double-press mask on the first update with no new press.
            bossTimer2 = 0;
        }
    }

    public static boolean isKeyHeld(int key) {
        return (bossHp & key) != 0;
    }

    private static boolean hasKeyPressed() {
        return bossMaxHp != 0;
    }

    public static boolean isKeyPressed(int key) {
        return (bossMaxHp & key) != 0;
    }

    public static boolean isKeyReleased(int key) {
        return (currentKeys & key) != 0;
    }

    public final void keyPressed(int key) {
        setKeyBits(mapKeyCode(key));
    }

    public final void keyReleased(int key) {
        clearKeyBits(mapKeyCode(key));
    }

    private static void setKeyBits(int keyBits) {
        enemyKills |= keyBits;
    }

    private static void clearKeyBits(int keyBits) {
        enemyKills &= ~keyBits;
    }

    /**
     * Maps a key code to one bit of the key masks: left 1, right 2, up 4, down 8, fire 16.
     * Unmapped keys return 0, so pressing or releasing them changes nothing.
     */
    private int mapKeyCode(int key) {
        int keyBits = 0;
        // Math.abs folds negative device codes onto the same bits as their positive values.
        switch (Math.abs(key)) {
            case 5:
            case 20:
                keyBits = 16;
                break;
            case 6:
            case 22:
                keyBits = 32;
                break;
            case 7:
            case 21:
                keyBits = 64;
                break;
            default:
                // The remaining cases are character codes. '2', '4', '6', '8' and '5' give the
                // same bits as up, left, right, down and fire. '*' and '#' get their own high
                // bits.
                switch (key) {
                    case 35:
                        keyBits = 1048576;
                        break;
                    case 42:
                        keyBits = 524288;
                        break;
                    case 48:
                    case 109:
                        keyBits = 65536;
                        break;
                    case 49:
                    case 114:
                        keyBits = 4096;
                        break;
                    case 50:
                    case 116:
                        keyBits = 4;
                        break;
                    case 51:
                    case 121:
                        keyBits = 8192;
                        break;
                    case 52:
                    case 102:
                        keyBits = 1;
                        break;
                    case 53:
                    case 103:
                        keyBits = 16;
                        break;
                    case 54:
                    case 104:
                        keyBits = 2;
                        break;
                    case 55:
                    case 118:
                        keyBits = 16384;
                        break;
                    case 56:
                    case 98:
                        keyBits = 8;
                        break;
                    case 57:
                    case 110:
                        keyBits = 32768;
                        break;
                    default:
                        try {
                            // getGameAction may throw for codes the device does not know, so the
                            // result is only used if the call returns a mapped action.
                            switch (((Canvas) this).getGameAction(key)) {
                                case 1: // UP
                                case 50:
                                    keyBits = 4;
                                    break;
                                case 2: // LEFT
                                case 52:
                                    keyBits = 1;
                                    break;
                                case 8: // FIRE
                                case 53:
                                    keyBits = 16;
                                    break;
                                case 5: // RIGHT
                                case 54:
                                    keyBits = 2;
                                    break;
                                case 6: // DOWN
                                case 56:
                                    keyBits = 8;
                                    break;
                            }
                            if (keyBits != 0) {
                                return keyBits;
                            }
                        } catch (Exception ex) {
                        }
                        switch (Math.abs(key)) {
                            case 5:
                            case 20:
                                keyBits = 16;
                                break;
                            case 6:
                            case 22:
                                keyBits = 32;
                                break;
                            case 7:
                            case 21:
                                keyBits = 64;
                                break;
                        }
                }
        }
        return keyBits;
    }

    public static void drawSpriteRegion(Graphics gfx, Image img, int srcX, int srcY, int width, int height,
            int trans, int x, int y, int anchor, boolean flag, int x2, int y2) {
        // Moves the anchor point to the top-left corner, so every draw below uses TOP|LEFT (20).
        int offset = computeAnchor(anchor, trans, width, height);
        int dstX = x - ((short) (offset >> 16) & 65535);
        int dstY = y - (short) (offset & 65535);
        // With the flag set, the position is taken relative to (x2, y2) and moved to the
        // horizontal centre and bottom edge of backImage2. This draw goes to the static Game.gfx.
        if (flag) {
            Game.gfx.drawRegion(img, srcX, srcY, width, height, trans, dstX - x2 + backImage2.getWidth() / 2, dstY - y2 + backImage2.getHeight(), 20);
        } else {
            gfx.drawRegion(img, srcX, srcY, width, height, trans, dstX, dstY, 20);
        }
    }

    private static void drawTileFrame(Graphics gfx, int pageGroup, Image img, int x, int y, int offset, int anchor,
            int width, int height) {
        // A frame index of -1 means draw nothing.
        if (pageGroup == -1) {
            return;
        }
        // Frames are numbered row by row across the sheet. With a 60-wide sheet and 30x21 frames
        // there are 2 columns, so frame 3 reads from (30, 21).
        drawSpriteRegion(gfx, img, pageGroup % (img.getWidth() / width) * width,
                pageGroup / (img.getWidth() / width) * height, width, height, offset, x, y, anchor, false, x, y);
    }

    private static void drawCharString(Graphics gfx, Image img, String number, String charSet, int x, int y,
            int charWidth, int charHeight, int anchor, int advance, int padLength) {
        StringBuffer buf = new StringBuffer();
        buf.append(number);
        // Left-pads with '0' up to padLength, so "7" with padLength 3 becomes "007".
        for (int i = buf.length(); i < padLength; i++) {
            buf.insert(0, "0");
        }
        number = buf.toString();
        int len = number.length();
        int size = computeAnchor(anchor, 0, len * charWidth + advance, charHeight);
        int ox = x - ((size & -65536) >> 16);
        int oy = y - (size & '\uffff');
        for (int i = 0; i < len; i++) {
            int idx = charSet.indexOf(number.charAt(i));
            // A character missing from charSet still moves the pen by one cell, which leaves a
            // gap.
            if (idx != -1) {
                drawSpriteRegion(gfx, img, idx * charWidth, 0, charWidth, charHeight, 0, ox, oy, 0, false, 0, 0);
            }
            ox += charWidth + advance;
        }
    }

    private static void fillScreen(Graphics gfx, int color) {
        gfx.setColor(color);
        // Always fills a fixed 320x240 area, whatever the canvas size.
        gfx.fillRect(0, 0, 320, 240);
    }

    // returns the anchor offset packed as x << 16 | y
    private static int computeAnchor(int anchor, int offset, int width, int height) {
        int x = 0, y = 0;
        // Transforms with bit 4 set rotate by 90 degrees, so the drawn width and height trade
        // places.
        if ((offset & 4) != 0) {
            int temp = width;
            width = height;
            height = temp;
        }
        // Graphics.BASELINE has no meaning for image regions and is rejected.
        if ((anchor & 64) != 0) {
            throw new IllegalArgumentException();
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x = width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y = height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y = height;
        }
        return x << 16 | y;
    }

    public static int randomBetween(int a, int b) {
        // Returns a value from a to b inclusive, and needs b >= a. The shift clears the sign bit
        // so the remainder is never negative. For example, a = 3 and b = 5 gives 3 + (n % 3).
        return (random.nextInt() >>> 1) % (b + 1 - a) + a;
    }

    private static String[] splitText(String text, Font font, int width, char delimiter) {
        // The trailing delimiter makes the last line get flushed like any other.
        text = (new StringBuffer()).append(text).append(delimiter).toString();
        int start = 0, temp = 0;
        Vector vec = new Vector();
        try {
            for (int i = 0; i < text.length(); i++) {
                char ch;
                boolean flag2 = (ch = text.charAt(i)) == delimiter;
                if ((ch == ' ' || ch == ',') && isLatin1(ch) || flag2 || !isLatin1(ch)) {
                    temp = i;
                }
                boolean flag = font.stringWidth(text.substring(start, i + 1)) > width;
                // On overflow the line ends before the character that overflowed, and that
                // character starts the next line. On a delimiter, the delimiter itself is skipped.
                if (flag || flag2) {
                    if (flag) {
                        temp = i;
                    }
                    vec.addElement(text.substring(start, temp));
                    if (flag2) {
                        start = temp + 1;
                    } else {
                        start = temp;
                    }
                }
            }
        } catch (Exception exception) {
            logError("subS");
        }
        String[] result = new String[vec.size()];
        vec.copyInto(result);
        return result;
    }

    private static boolean isLatin1(char c) {
        return (short) c < 255;
    }

    private static void drawLeftButton(Graphics gfx, int x, int y) {
        // Frames 0 and 1 of image 79 are 30x21 cells, with y as their bottom edge. The right
        // button is also placed with x as its right edge.
        drawTileFrame(gfx, 0, getImage(79), x, y - 21, 0, Graphics.TOP | Graphics.LEFT, 30, 21);
    }

    private static void drawRightButton(Graphics gfx, int x, int y) {
        drawTileFrame(gfx, 1, getImage(79), x - 30, y - 21, 0, Graphics.TOP | Graphics.LEFT, 30, 21);
    }

    private void sortSprites(Actor[] sprite, int size) {
        if (size > 1) { // merge sort
            Actor[] leftHalf = new Actor[size >> 1], rightHalf = new Actor[size - (size >> 1)];
            for (int i = 0; i < size >> 1; i++) {
                leftHalf[i] = sprite[i];
            }
            for (int i = size >> 1; i < size; i++) {
                rightHalf[i - (size >> 1)] = sprite[i];
            }
            sortSprites(leftHalf, size >> 1);
            sortSprites(rightHalf, size - (size >> 1));
            // In this mode the order comes from pairwise swaps on projected boxes, not from the
            // merge. j is moved ahead of i when i's box lies wholly below or right of j's box but
            // still reaches past j's top-left corner.
            if (slotUsed) {
                for (int i = 0; i < size; i++) {
                    for (int j = i + 1; j < size; j++) {
                        int projected1 = projectPoint(sprite[i].positionX, sprite[i].height * sprite[i].stepCount);
                        short y11 = (short) (projected1 & 65535);
                        short x11 = (short) (projected1 >> 16 & 65535);
                        int x12 = x11 + sprite[i].hitbox[2];
                        int y12 = y11 + sprite[i].hitbox[3];
                        int projected2 = projectPoint(sprite[j].positionX, sprite[j].height * sprite[j].stepCount);
                        short y21 = (short) (projected2 & 65535);
                        short x21 = (short) (projected2 >> 16 & 65535);
                        int x22 = x21 + sprite[j].hitbox[2];
                        int y22 = y21 + sprite[j].hitbox[3];
                        if (y12 > y21 && x12 > x21 && (y11 >= y22 || x11 >= x22)) {
                            Actor temp = sprite[j];
                            sprite[j] = sprite[i];
                            sprite[i] = temp;
                        }
                    }
                }
            } else {
                mergeSprites(sprite, leftHalf, rightHalf, size >> 1, size - (size >> 1));
            }
        }
    }

    private void mergeSprites(Actor[] sprite, Actor[] a, Actor[] b, int aLen, int bLen) {
        int i = 0, j = 0;
        for (int k = 0; k < aLen + bLen; k++) {
            // Ties take from the left half, so equal keys keep their order. The result is
            // ascending by width * stepCount.
            if (i < aLen && j < bLen && compareByArea(a[i], b[j])) {
                sprite[k] = a[i];
                i++;
            } else if (i < aLen && j < bLen && !compareByArea(a[i], b[j])) {
                sprite[k] = b[j];
                j++;
            } else if (i >= aLen) {
                sprite[k] = b[j];
                j++;
            } else if (j >= bLen) {
                sprite[k] = a[i];
                i++;
            }
        }
    }

    private static boolean compareByArea(Actor a, Actor b) {
        return a.width * a.stepCount <= b.width * b.stepCount;
    }

    /**
     * Saves the six unlockFlags as 24 bytes in record 1. The record is overwritten if one exists,
     * otherwise it is created. Any failure is silently dropped.
     */
    private static void saveScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore("BirdJoy_SMS", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 6; i++) {
                dos.writeInt(unlockFlags[i]);
            }
            byte[] rawData = bos.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, rawData, 0, rawData.length);
            } else {
                rs.addRecord(rawData, 0, rawData.length);
            }
            rs.closeRecordStore();
            dos.close();
        } catch (Exception exception) {
            return;
        }
    }

    private static void loadScores() {
        DataInputStream dis = null;
        try {
            // Opening without create throws if the store does not exist. That is logged, and
            // unlockFlags keep their current values.
            RecordStore rs = RecordStore.openRecordStore("BirdJoy_SMS", false);
            if (rs.getNumRecords() > 0) {
                byte[] rawData = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
                dis = new DataInputStream(bis);
                // A record shorter than 24 bytes throws partway through, so only the ints read
                // before that point are replaced.
                for (int i = 0; i < 6; i++) {
                    unlockFlags[i] = dis.readInt();
                }
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            logError("无短信存档");
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException io) {
                    logError("无短信存档");
                }
            }
        }
    }

    private void applyMenuOption(boolean apply, int option) {
        // Declining only matters for option 3, which resets the timers and switches to screen 17.
        if (!apply) {
            switch (option) {
                case 3:
                    elapsedSeconds = 0;
                    animFrame2 = 0;
                    changeScreen((byte)17, 7, null);
                    break;
                default:
                    break;
            }
            return;
        }

        if (apply) {
            switch (option) {
                case 1:
                    unlockFlags[1] = 1;
                    break;
                case 2:
                    addCurrency(5000, false);
                    break;
                case 3:
                    addCurrency(1000, false);
                    elapsedSeconds = 150;
                    screenState = 10;
                    break;
                case 4:
                    // Guarded by the stored flag, so this bonus is granted at most once across
                    // sessions.
                    if (unlockFlags[4] == 0) {
                        unlockFlags[4] = 1;
                        hasBonus = true;
                    }
                    break;
                case 5:
                    addStock(0, 10);
                    break;
                case 6:
                    addStock(1, 10);
                    break;
                case 7:
                    addCurrency(10000, false);
                    addStock(0, 10);
                    addStock(1, 10);
                    break;
                default:
                    break;
            }
            // Runs after every accepted option, including unknown ones.
            saveScores();
            saveGame();
        }
    }
}
