/*
 * Holds one public array of image resource file names, and any code that picks an entry by index
 * depends on this order.
 */
package unnamed;

/**
 * 图片资源文件名常量。
 */
public final class ImageNames {
    /**
     * Twenty-seven entries, all PNG except the last, which is a GIF.
     */
    public static final String[] imageFiles = new String[]{
      "shop_arrow.png", "ui_selector.png", "menu_word_special.png",
      "effect_item_bomb.png", "effect_item_stun0.png", "effect_item_stun1.png",
      "effect_lottery.png", "effect_100score.png", "guide_arrow.png",
      "effect_egg1.png", "effect_egg0.png", "effect_coin.png",
      "wuqi_web.png", "ammo.png", "bird10_chaoren.png",
      "bird09_fenghuang.png", "bird08_tujiu.png", "bird07_dandinghe.png",
      "bird06_tihu.png", "bird05_maotouying.png", "bird04_huolieniao.png",
      "bird03_yingwu.png", "bird02_yeya.png", "bird01_yanzi.png",
      "bird00_maque.png", "player00.png", "waker.gif"
    };
}
