package unnamed;

/**
 * 共用常量：调色板、边框颜色、菜单位置与图片文件头。
 */
public interface Loadable {
    /**
     * RGB colours. BitmapDrawer takes small values as indexes into this palette.
     */
    int[] COLORS = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00,
        0xFF8000, 0x808080, 0x804000, 0xFFE080, 0x00FFFF, 0x603010
    };
    /**
     * Dark then light, the same values as COLORS[11] and COLORS[9].
     */
    int[] BEVEL_COLORS = {0x603010, 0xFFE080};
    /**
     * drawBorder draws one outline per colour but the last, which fills the rest.
     */
    int[] BORDER_COLORS = {0x603010, 0xFFFFFF, 0xF0E0B0};
    /**
     * One {x, y} per in-game menu entry, where the cursor sprite stands.
     */
    int[][] offsets = {{20, 80}, {100, 80}, {180, 80}, {20, 140}, {100, 140}, {180, 140}};
    /**
     * The bytes every image file shares, left out of the .dat files: the PNG signature.
     */
    byte[] imageHeader = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
}
