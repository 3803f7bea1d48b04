/*
 * Constant tables of interface text, written as escaped string literals: game menu entries,
 * achievement names and HUD labels. As interface fields they are implicitly public, static and
 * final. The arrays themselves can still be changed element by element.
 */
package unnamed;

/** 界面文字常量. */
public interface UiText {
  /**
   * The two initialiser methods run once, in field order, when the interface is initialised.
   */
  static final String[] gameMenuItems = initGameMenuItems();
  static final String[] achievementNames = initAchievementNames();
  /**
   * Six labels; any code that reads them by index depends on this order.
   */
  static final String[] hudLabels = {
    "\u4efb\u52a1\u76ee\u6807",
    "\u5269\u4f59\u65f6\u95f4",
    "\u62bd\u5956\u5468\u671f",
    "\u6355\u9e1f\u5f39\u5f13",
    "\u4f60\u7684\u91d1\u5e01",
    "\u9053\u5177\u680f"
  };

  static String[] initGameMenuItems() {
    // Six menu entries, in the order the menu lists them by index.
    return new String[]{
      "\u8d85\u503c\u5927\u793c\u5305",
      "\u7ee7\u7eed\u6e38\u620f",
      "\u6210\u5c31",
      "\u8bbe\u7f6e",
      "\u5e2e\u52a9",
      "\u56de\u4e3b\u83dc\u5355"
    };
  }

  static String[] initAchievementNames() {
    // Twenty-seven achievement names in a fixed order.
    return new String[]{
      "\u521d\u51fa\u8305\u5e90", "\u5c0f\u6709\u6240\u6210", "\u87b3\u8782\u6355\u8749",
      "\u6124\u6012\u7684\u5c0f\u9e1f", "\u773c\u75be\u624b\u5feb", "\u767e\u53d1\u767e\u4e2d",
      "\u591a\u591a\u76ca\u5584", "\u795e\u67aa\u624b", "\u72d9\u51fb\u738b", "\u9e66\u9e49\u5b66\u820c",
      "\u8bed\u8a00\u4e13\u5bb6", "\u70c8\u706b\u51b2\u5929", "\u6fc0\u60c5\u56db\u5c04",
      "\u7a7a\u4e2d\u536b\u58eb", "\u730e\u6355\u8fbe\u4eba", "\u5927\u5634\u7b11\u56db\u65b9",
      "\u918d\u9190\u704c\u9876", "\u4e00\u62b9\u7ea2", "\u4ed9\u4eba\u6307\u8def",
      "\u8352\u91ce\u6c42\u751f", "\u8eab\u7ecf\u767e\u6218", "\u767e\u9e1f\u4e4b\u9996",
      "\u6d74\u706b\u91cd\u751f", "\u4e0d\u6b7b\u9e1f", "\u65b0\u661f\u82f1\u96c4",
      "\u8d85\u7ea7\u82f1\u96c4", "\u5168\u6c11\u8d85\u4eba"
    };
  }
}
