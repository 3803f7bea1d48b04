import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/resources/. Run from the repository root:
 * {@code java tools/MakeData.java}. Not part of the game jar.
 *
 * All art is placeholder: flat colour or fully transparent PNGs, sized so that every region the
 * code cuts from an image lies inside it.
 */
public class MakeData {
    /**
     * Relative to the working directory, which is why the tool must run from the repository root.
     */
    static final File OUT = new File("src/main/resources");

    /**
     * PNGs named in ResourcePaths: "name WxH RRGGBB". Size defaults to 8x8 (drawn whole with
     * drawImage only), colour to transparent. Sizes come from the drawTileFrame, drawCharString
     * and drawClippedImage calls that cut from the image.
     */
    static final String[] SCREEN = {
        "achievement_word0 94x14", "achievement_word1", "background0 320x240 87CEEB",
        "background1 320x185", "background_cloud0", "background_cloud1", "background_cloud2",
        "cover0 320x240 1E3A6E", "cover1", "cover2", "cover_word 103x154", "cp",
        "effect_parkle0 66x14", "effect_parkle1 66x14", "effect_parkle2 66x14",
        "effect_parkle3 66x14", "game_avatar", "game_word0", "game_word1",
        "guide_word0", "guide_word1", "guide_word2", "guide_word3", "guide_word4", "guide_word5",
        "guide_word6", "guide_word7", "guide_word8", "level_arrow 15x26",
        "level_background 320x240 6B4F2A", "level_frame", "level_lock", "level_star 122x54",
        "level_word", "menu_arrow 25x18", "menu_frame", "menu_word0", "menu_word1", "menu_word2",
        "menu_word3", "menu_word4", "mobile", "shop_frame 320x240", "sms_coinx2",
        "stat_word0 243x20", "stat_word1", "stat_word2", "stat_word3", "ui_arrow 7x5",
        "ui_bonusbox 56x31", "ui_bonuskey", "ui_bottom0", "ui_coinbar", "ui_num0 70x9",
        "ui_num1 187x22", "ui_num2 96x9", "ui_paodan0", "ui_taskbar", "ui_taskbar1 92x11",
        "ui_taskbar3", "ui_taskbar_freemode", "ui_tutorialbox 72x42", "ui_yesno_01 60x21",
        "ui_yesno_02 80x15", "ui_yesno_03", "ui_yesno_04 78x14"};

    /** ImageNames.imageFiles without ".png" (waker.gif, index 26, is used by no sprite). */
    static final String[] SPRITE_IMAGES = {
        "shop_arrow", "ui_selector", "menu_word_special", "effect_item_bomb", "effect_item_stun0",
        "effect_item_stun1", "effect_lottery", "effect_100score", "guide_arrow", "effect_egg1",
        "effect_egg0", "effect_coin", "wuqi_web", "ammo", "bird10_chaoren", "bird09_fenghuang",
        "bird08_tujiu", "bird07_dandinghe", "bird06_tihu", "bird05_maotouying",
        "bird04_huolieniao", "bird03_yingwu", "bird02_yeya", "bird01_yanzi", "bird00_maque",
        "player00"};

    /**
     * Sprite kinds 0..27 of a.bin: image code (index into ImageNames), cell width, cell height,
     * cells (laid left to right in the image), ticks per cell, actions, half size of the collision
     * box (boundsEdges), half size of the hit box (hitboxEdges), the one cell carrying the boxes (-1: all).
     * Every action plays all cells in order.
     */
    static final int[][] KINDS = new int[28][];
    static {
        for (int k = 0; k < 4; k++) KINDS[k] = new int[] {10, 8, 8, 1, 1, 1, 0, 0, -1};
        KINDS[4] = new int[] {25, 48, 48, 2, 3, 10, 0, 0, -1};       // launcher: 0-4 idle, 5-9 fire
        // Image code 29 - k maps kind 5 to image 24 (bird00_maque) and kind 15 to image 14
        // (bird10_chaoren).
        for (int k = 5; k <= 15; k++)                                  // birds: bird00 = image 24
            KINDS[k] = new int[] {29 - k, 40, 32, 3, 3, 4, 15, 15, -1}; // 0/1 fly, 2/3 caught
        KINDS[16] = new int[] {13, 16, 16, 2, 2, 5, 6, 0, -1};        // shot, one action per ammo
        KINDS[17] = new int[] {12, 64, 64, 4, 2, 5, 30, 0, -1};       // net
        KINDS[18] = new int[] {11, 16, 16, 4, 2, 6, 0, 0, -1};        // coin
        KINDS[19] = new int[] {7, 48, 24, 4, 4, 6, 0, 0, -1};         // multiplier popup
        KINDS[20] = new int[] {2, 160, 40, 2, 15, 6, 0, 0, -1};       // super-bird banner
        KINDS[21] = new int[] {3, 64, 64, 4, 3, 6, 100, 0, 2};        // rocket: box on cell 2
        KINDS[22] = new int[] {6, 64, 64, 4, 3, 6, 0, 0, -1};         // level-up / lottery
        KINDS[23] = new int[] {8, 16, 16, 2, 4, 6, 0, 0, -1};         // event pointer
        KINDS[24] = new int[] {4, 64, 64, 4, 3, 6, 100, 0, 2};        // hammer: box on cell 2
        KINDS[25] = new int[] {0, 16, 16, 2, 4, 6, 0, 0, -1};         // shop
        KINDS[26] = new int[] {1, 32, 32, 2, 4, 6, 0, 0, -1};         // shop
        KINDS[27] = new int[] {1, 32, 32, 2, 4, 6, 0, 0, -1};         // menu cursor
    }

    /** Action movement (flags, vx, ax, vy, ay) as Actor.applyActionMotion reads it, or null. */
    static int[] motion(int kind, int action) {
        // Birds move left at 3 in action 0 and right at 3 in action 1, and stand still in the
        // caught actions. The shot rises at 8 per tick.
        if (kind >= 5 && kind <= 15) return new int[] {1, action == 0 ? -3 : action == 1 ? 3 : 0, 0, 0, 0};
        if (kind == 16) return new int[] {4, 0, 0, -8, 0};
        return null;
    }

    public static void main(String[] args) throws IOException {
        // The literal and the escape match only if the source was decoded as UTF-8. Otherwise
        // every Chinese string written below would be garbled.
        if (!"帮".equals("\u5e2e")) throw new IllegalStateException("source not read as UTF-8: run java -Dfile.encoding=UTF-8 tools/MakeData.java");
        OUT.mkdirs();
        for (String s : SCREEN) {
            // Entries with no size get 8x8. A missing colour gives 0, which png leaves
            // transparent.
            String[] f = (s.contains(" ") ? s : s + " 8x8").split(" ");
            String[] wh = f[1].split("x");
            png(f[0], Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), f.length > 2 ? Integer.parseInt(f[2], 16) : 0);
        }
        int[] w = new int[SPRITE_IMAGES.length], h = new int[w.length];
        Arrays.fill(w, 8);
        Arrays.fill(h, 8);
        byte[][] anims = new byte[KINDS.length][];
        for (int k = 0; k < KINDS.length; k++) {
            int[] d = KINDS[k];
            // Cells lie side by side, so an image must be cells times cell width wide: a bird
            // image is 3 * 40 = 120 by 32. An image shared by two kinds takes the larger size.
            w[d[0]] = Math.max(w[d[0]], d[1] * d[3]);
            h[d[0]] = Math.max(h[d[0]], d[2]);
            anims[k] = anim(k, d);
        }
        for (int i = 0; i < w.length; i++)
            png(SPRITE_IMAGES[i], w[i], h[i], Color.HSBtoRGB(i / 26f, 0.6f, 0.9f) & 0xFFFFFF);
        write("a.bin", archive(anims));

        for (int f = 0; f < 10; f++) { // level formations: kind, x, y per bird
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            // Formations hold 3, 4 or 5 birds, in turn.
            int n = 3 + f % 3;
            o.writeInt(n);
            for (int i = 0; i < n; i++) {
                // Capped at kind 15, the last bird kind: f = 9, i = 2 gives 5 + 10 = 15.
                o.writeByte(5 + Math.min(10, f + i % 3));
                o.writeInt(200 + i * 30);
                // Heights stay within 40 to 139.
                o.writeInt(40 + (i * 23 + f * 11) % 100);
            }
            write("Bird" + f + ".vt", b.toByteArray());
        }

        // Each 12x12 glyph takes 24 bytes: 12 rows of 2 bytes.
        write("font12.vt", new byte[150 * 24]); // blank 12x12 glyphs for the 150-character index

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Count of the writeUTF strings that follow. Each string must stay within 65535 encoded
        // bytes.
        o.writeShort(2);
        o.writeUTF("【操作】\n左右键：移动发射器\n上下键：切换弹药，弹药越贵网越大\n5键或确认键：发射网弹捕鸟\n"
                + "1键：火箭，捕获屏幕上所有的鸟\n3键：晕锤，让鸟停下一会\n0键：能量满时抽奖\n"
                + "左软键：商店\n右软键：游戏菜单\n【关卡模式】\n共22关，每关150秒。达到任务目标即可过关，"
                + "目标越高星越多。过关后开启下一关。\n【无限模式】\n激活后开启。捕鸟得经验升级，"
                + "等级越高越容易捕获。通关关卡模式后等级上限升至99级。\n【成就】\n捕获足够多的鸟获得成就，"
                + "在游戏菜单的成就中领取奖励。");
        o.writeUTF("关于：一款休闲捕鸟游戏。移动发射器，发射网弹捕捉飞鸟，赚取金币，挑战更多关卡。");
        write("s.bin", b.toByteArray());

        write("sd.bin", archive(new byte[][] {midi(60, 64, 67, 72), midi(67, 64, 60, 64)}));

        StringBuilder codes = new StringBuilder(); // placeholder codes "Cnn|nn", no real service
        // Builds "C01|1;C02|2;...;C30|30", one code per purchase point 1 to 30.
        for (int p = 1; p <= 30; p++) codes.append(p > 1 ? ";" : "").append(p < 10 ? "C0" : "C").append(p + "|" + p);
        String cfg = "DJSMSCode3:" + unshift(codes.toString()) + "\n"
                + "DJSMSDest3:" + unshift("00000000000") + "\n"
                + "DJSMSDesc3:本次购买需支付#MONEY#元\n"
                + "DJSMSShortCode3:0\n"
                + "DJSMSChan3:" + unshift("00") + "\n"
                + "DJSMSFree3:" + unshift("00000000000") + "\n";
        write("dcn.bin", cfg.getBytes("UTF-8"));
    }

    /** Inverse of SmsPayment.shiftCharacters, which rotates digits and A-Z and drops the last char. */
    static String unshift(String s) {
        // A '0' is appended because shiftCharacters drops the last character. The loop stops
        // before it, so that character is not rotated.
        char[] c = (s + "0").toCharArray();
        for (int i = 0; i < s.length(); i++) {
            // Rotates digits forward by 3 ('8' becomes '1') and letters likewise ('C' becomes
            // 'F').
            if (c[i] >= '0' && c[i] <= '9') c[i] = (char) ('0' + (c[i] - '0' + 3) % 10);
            else if (c[i] >= 'A' && c[i] <= 'Z') c[i] = (char) ('A' + (c[i] - 'A' + 3) % 26);
        }
        return new String(c);
    }

    /** One a.bin entry: an ignored u16, then what SpriteAnim.readFrom reads. */
    static byte[] anim(int kind, int[] d) throws IOException {
        int cw = d[1], ch = d[2], n = d[3], ticks = d[4], actions = d[5];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The u16 that the reader skips.
        o.writeShort(0);
        o.writeInt(0); // animFlags: low bit 0 loads the images; neither the footprint (2) nor the no-collision (4) bit
        // value widths: frame data short, offsets short, cell values short, frame ids byte, flags byte
        o.writeByte(1); o.writeShort(n); o.writeByte(1); o.writeShort(n);
        o.writeByte(1); o.writeByte(0); o.writeShort(actions); o.writeByte(0);
        o.writeByte(1); o.writeShort(d[0]); // one image code
        for (int i = 0; i < n; i++) // frame data: image slot, x, y, w, h
            for (int v : new int[] {0, i * cw, 0, cw, ch}) o.writeShort(v);
        for (int i = 0; i < n; i++) { // one part per cell
            boolean on = d[8] < 0 || d[8] == i;
            int bx = on ? d[6] : 0, by = on ? d[7] : 0;
            // Bit 0x10 marks a collision box and bit 1 a hit box. Each box is four shorts, left,
            // top, right, bottom: a bird's 15 gives -15, -15, 15, 15, a 30x30 box.
            o.writeByte((bx > 0 ? 0x10 : 0) | (by > 0 ? 1 : 0));
            for (int v : bx > 0 ? new int[] {-bx, -bx, bx, bx} : new int[0]) o.writeShort(v);
            for (int v : by > 0 ? new int[] {-by, -by, by, by} : new int[0]) o.writeShort(v);
            o.writeShort(1);
            // The offset centres the cell on the actor: a 40x32 bird cell is drawn from -20, -16.
            o.writeByte(0); o.writeShort(i); o.writeShort(-cw / 2); o.writeShort(-ch / 2);
        }
        for (int a = 0; a < actions; a++) {
            o.writeShort(n);
            for (int i = 0; i < n; i++) { o.writeByte(i); o.writeByte(ticks); }
            int[] m = motion(kind, a);
            if (m == null) { o.writeByte(0); continue; }
            // Motion flags go in the high nibble, and the low bit marks that motion values follow.
            // Those values are single signed bytes, so they must lie within -128 to 127.
            o.writeByte(m[0] << 4 | 1);
            for (int i = 1; i < 5; i++) o.writeByte(m[i]);
        }
        return b.toByteArray();
    }

    /** Archive: u16 count, 6-byte index entries (end offset, link -1), then the entries. */
    static byte[] archive(byte[][] entries) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeShort(entries.length);
        int end = 0;
        // Offsets are running ends: entries of 10 and 20 bytes give 10 and 30.
        for (byte[] e : entries) { o.writeInt(end += e.length); o.writeShort(-1); }
        for (byte[] e : entries) o.write(e);
        return b.toByteArray();
    }

    /** Standard MIDI file, format 0, one track of quarter notes. */
    static byte[] midi(int... notes) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        // Note on at velocity 100, then note off after 0x60 = 96 ticks, one quarter note at the
        // division set in the header.
        for (int n : notes) t.write(new byte[] {0, (byte) 0x90, (byte) n, 100, 0x60, (byte) 0x80, (byte) n, 0});
        t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Format 0 with one track and 96 ticks per quarter note.
        o.writeBytes("MThd"); o.writeInt(6); o.writeShort(0); o.writeShort(1); o.writeShort(96);
        o.writeBytes("MTrk"); o.writeInt(t.size()); t.writeTo(o);
        return b.toByteArray();
    }

    /** Image as Game.loadImage reads it: int length, then the PNG without its 8-byte signature. */
    static void png(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // A colour of 0 leaves the image transparent, so opaque black cannot be asked for.
        if (rgb != 0) for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0xFF000000 | rgb);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        ImageIO.write(img, "png", p);
        byte[] data = p.toByteArray();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The stored length counts only the bytes after the 8-byte PNG signature.
        new DataOutputStream(b).writeInt(data.length - 8);
        b.write(data, 8, data.length - 8);
        write(name + ".dat", b.toByteArray());
    }

    static void write(String name, byte[] data) throws IOException {
        // Replaces any existing file of that name.
        try (FileOutputStream f = new FileOutputStream(new File(OUT, name))) { f.write(data); }
    }
}
