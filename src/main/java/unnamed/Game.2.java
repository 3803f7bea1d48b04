package unnamed;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that also runs as a Runnable and implements Loadable. Game-wide state lives in static
 * fields, and updateState sends each tick's input to the handler for the current screenState.
 */
public final class Game extends Canvas implements Runnable, Loadable {
    // Static fields
    public static Font SMALL_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static final int charWidth, lineHeight;
    public static boolean isEmulator;
    public static boolean flagA,stopThread;
    public static Actor actorPool;
    public boolean isPaused;
    public boolean isDone;
    public static boolean isLevelActive;
    public static boolean firstRun;
    public static boolean gameOver2;
    public static int score;
    public static ObjectList effectList;
    public static int coinBase;
    public static int gameState;
    public static Graphics gfx;
    public static int[] counters;
    public static byte difficulty;
    public static BitmapDrawer imageLoader;
    public static int fontRows;
    public static boolean[] achieved;
    public static boolean[] rewardTaken;
    public static byte gameMode;
    public static byte level;
    public static int bonus;
    public static Actor bigFont;
    public static Actor buttonB;
    public static Actor buttonC;
    public static Actor buttonD;
    public static Actor buttonE;
    public static Actor buttonF;
    public static int[] colorBuffer;
    public static final String[] menuLabels;
    public static int coinsEarned;
    public static int fadeAlpha;
    public static boolean fadingIn;
    public static byte pageIndex;
    public String[] menuTexts;
    public String[] helpTexts;
    public static String playerName;
    public static String lastMessage;
    public byte menuSelection;
    public boolean hasRecord;
    public static boolean hasWeapon;
    public static ObjectList effectsA;
    public static ObjectList spriteList;
    public static boolean bossAlive;
    public static ObjectList particleList;
    public static byte dialogStyle;
    public static int animFrame2;
    public static int elapsedSeconds;
    public ObjectList bulletList;
    public static boolean eventActive;
    public static Actor currentActor;
    public static int bonusA;
    public static int bonusB;
    public static int[] bestA;
    public static int bestB;
    public static int bestC;
    public static int[] bestD;
    public static boolean flagC;
    public static boolean flagD;
    public static boolean confirmHeld;
    public static int comboA;
    public static int comboB;
    public static String[] dialogLines;
    public static byte cursorIndex;
    public static byte inputState;
    public static byte screenState;
    public static byte lastScreenState;
    public static byte nextScreen;
    public boolean dialogDone;
    public static boolean dialogVisible;
    public static boolean dialogActive;
    public static boolean isResult;
    public static boolean captionVisible;
    public static boolean isPause;
    public static boolean isDeathScreen;
    public static SpriteAnim[] animCache;
    public static boolean musicAvailable;
    public static int currentMusic;
    public static int currentLoops;
    public static int[] unlockFlags;
    public static boolean hasBonus;

    /**
     * Draws the achievement page: three nested bevel frames, a four-row list window, a scroll bar,
     * a one-based page counter and the description of the selected entry.
     */
    private void drawAchievements(Graphics g) {
        // 主面板外框
        int panelX = 72, panelY = 16, panelW = 176, panelH = 208;
        drawBevel(1, g, panelX, panelY, panelW, panelH,
                  Loadable.palette[0], Loadable.palette[0], 8933419, -1, -1);
        // 主面板内框
        int pInX = panelX + 5, pInY = panelY + 4, pInW = panelW - 10, pInH = panelH - 8;
        drawBevel(0, g, pInX, pInY, pInW, pInH,
                  6959633, 6959633, 13932921, -1, -1);
        drawBevel(0, g, pInX + 5, pInY + 4, pInW - 10, pInH - 8,
                  9393194, 7024908, 11563336, -1, -1);
        g.drawImage(getImage(2), 138, 31, 0);
        // Row to highlight. For pageIndex 0..3 it is that row. Past 3 the list scrolls, so the
        // selection stays on the last row; with pageIndex 6, rows show entries 3..6 and row 3 is
        // highlighted.
        int visibleCount = pageIndex > 3 ? 3 : pageIndex;
        // 列表槽位
        for (int i = 0; i < 4; i++) {
            // The highlighted row gets the plain slot bevel first and then a second bevel over it
            // in palette colours.
            if (i == visibleCount) {
                drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                          8739384, 9260858, 16772557, -1, -1);
                drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                          Loadable.palette[6], 9589307, Loadable.palette[9], -1, -1);
                continue;
            }
            drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                      8739384, 9260858, 16772557, -1, -1);
        }
        // 列表条目
        if (pageIndex < 4) {
            for (int i = 0; i < 4; i++) {
                drawSpacedText(g, ShopData.shopItems[i], 94, 60 + i * 18, 11, 2);
                // Badge frame 0 marks an achieved but unclaimed reward and frame 1 a claimed one.
                // Nothing is drawn for entries not yet achieved.
                if (achieved[i]) {
                    if (!rewardTaken[i]) {
                        drawTileFrame(g, 0, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    } else {
                        drawTileFrame(g, 1, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    }
                }
            }
        }
        // The window starts at pageIndex - 3, so the selected entry is always the fourth row.
        // pageIndex must stay below shopItems.length, and achieved and rewardTaken must be at
        // least that long.
        if (pageIndex >= 4) {
            for (int i = 0; i < 4; i++) {
                drawSpacedText(g, ShopData.shopItems[pageIndex - 3 + i], 94, 60 + i * 18, 11, 2);
                if (achieved[pageIndex - 3 + i]) {
                    if (!rewardTaken[pageIndex - 3 + i]) {
                        drawTileFrame(g, 0, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    } else {
                        drawTileFrame(g, 1, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    }
                }
            }
        }
        // 描述面板外框
        drawBevel(3, g, 88, 144, 144, 65,
                  6895131, 7489833, 16772556, 6828063, 6828063);
        // 滚动条
        drawScrollBar(g, 225, 51, 81, pageIndex, ShopData.shopItems.length);
        // One-based counter; with 8 entries, pageIndex 0 shows "1/8".
        String pageInfo = (String.valueOf(pageIndex + 1) + "/") + String.valueOf(ShopData.shopItems.length);
        // Glyph width is 96 / 12 = 8 pixels, cut from image 72 in the order of the given charset.
        // Every character of pageInfo must appear in that charset.
        drawCharString(g, getImage(72), pageInfo, "0123456789:/", 172, 131, 96 / "0123456789:/".length(), 9, 0, 0, pageInfo.length());
        // 描述文本
        drawPagedText(g, 90, 146, 120, 60, formatValue(GameStrings.achievementTexts[pageIndex], 1, pageIndex), false);
        drawSoftKeys(g, true, true);
    }

    /**
     * Handles one key per call; the first matching key in this order wins.
     */
    private void updateAchievements() {
        if (isKeyPressed(260)) {
            // Stepping back from entry 0 wraps to the last entry. The byte cast limits the list to
            // 127 entries.
            if (--pageIndex < 0) {
                pageIndex = (byte) (ShopData.shopItems.length - 1);
                return;
            } else {
                return;
            }
        } else if (isKeyPressed(2056)) {
            // Stepping forward from the last entry wraps to 0.
            pageIndex = (byte) ((pageIndex + 1) % ShopData.shopItems.length);
            return;
        } else if (isKeyPressed(176)) {
            // A reward can be claimed only once, and only for an achieved entry. Column 2 of
            // itemTable picks the reward kind and column 3 the amount.
            if (achieved[pageIndex]) {
                if (!rewardTaken[pageIndex]) {
                    switch (LevelData.itemTable[pageIndex][2]) {
                        case 0:
                            addCurrency(LevelData.itemTable[pageIndex][3], false);
                            showToast("获得成就奖励^金币 X "+LevelData.itemTable[pageIndex][3]);
                            break;
                        case 1:
                            addStock(0, LevelData.itemTable[pageIndex][3]);
                            showToast("获得成就奖励^火箭炮 X "+LevelData.itemTable[pageIndex][3]);
                            break;
                        case 2:
                            addStock(1, LevelData.itemTable[pageIndex][3]);
                            showToast("获得成就奖励^晕锤 X "+LevelData.itemTable[pageIndex][3]);
                            break;
                    }
                    // Set after the switch, so a reward kind other than 0, 1 or 2 grants nothing
                    // but still counts as claimed.
                    rewardTaken[pageIndex] = true;
                    return;
                } else {
                    showMessage("奖励已领取！");
                    return;
                }
            } else {
                showMessage("未获得该成就！");
                return;
            }
        } else if (isKeyPressed(64)) {
            // Returns to whichever screen was active before this one.
            changeScreen(lastScreenState, 2, null);
            return;
        } else if (isKeyPressed(65536)) {
            // cursorIndex must be non-zero here, or the modulo throws ArithmeticException.
            inputState = (byte) ((inputState + 1) % cursorIndex);
            resetKeys();
            return;
        } else {
            return;
        }
    }

    /**
     * Adds to a stock slot and caps it at 99. For example, 95 + 10 stores 99 and shows the
     * "already at maximum" message with labelTable[index]. No lower bound is applied.
     */
    private static void addStock(int index, int amount) {
        colorBuffer[index] += amount;
        if (colorBuffer[index] > 99) {
            colorBuffer[index] = 99;
            showMessage(GameStrings.labelTable[index] + "已经持有最大数量");
        }
        return;
    }

    /**
     * Has three states. With lastMessage set it shows the list, or a placeholder when menuTexts is
     * null. Otherwise it shows a loading text while playerName is null, else playerName centred.
     * Rank is drawn at x 15, name at x 50, and score right-aligned 10 pixels from the 320-pixel
     * edge.
     */
    private void drawRanking(Graphics g) {
        g.setColor(0x000000);
        g.drawString("排行", 10, 40, 0);
        g.drawString("得分", 320 - font.stringWidth("得分") - 10, 40, 0);
        g.drawString("QQ昵称", 50, 40, 0);
        g.setColor(0x874A24);
        if (lastMessage != null) {
            if (menuTexts != null) {
                for (int i = 0; i < menuTexts.length; i++) {
                    g.drawString(String.valueOf(i + 1), 15, 60 + i * font.getHeight(), 0);
                    g.drawString(menuTexts[i], 320 - font.stringWidth(menuTexts[i]) - 10, 60 + i * font.getHeight(), 0);
                }
                // Names come from helpTexts with their own length; this is reached only when
                // menuTexts is non-null, and helpTexts must then be non-null as well.
                for (int i = 0; i < helpTexts.length; i++) {
                    g.drawString(helpTexts[i], 50, 60 + i * font.getHeight(), 0);
                }
                return;
            } else {
                g.drawString("排行榜还未产生", 160, 118, Graphics.HCENTER | Graphics.BOTTOM);
                return;
            }
        } else if (playerName == null) {
            g.drawString("正在获取积分...", 160, 118, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        } else {
            g.drawString(playerName, 160, 118, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
    }

    /**
     * Preselects entry 1 when a save exists. It preloads images 20-23, which drawMainMenu draws
     * and disposeMenu releases, then restarts music 0 with loop count -1.
     */
    private void initMenu() {
        menuSelection = 0;
        if (hasSaveRecord()) {
            menuSelection = 1;
        } else {
            menuSelection = 0;
        }
        getImage(20);
        getImage(21);
        getImage(22);
        getImage(23);
        stopAllMusic();
        playMusic(0, -1);
    }

    private void disposeMenu() {
        // bulletList holds the menu's particles, so it is emptied before the images go.
        bulletList.clear();
        releaseImageAt(20);
        releaseImageAt(21);
        releaseImageAt(22);
        releaseImageAt(23);
    }

    private void drawMainMenu(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(getImage(20), 0, 0, 0);
        // Bob effect: three frames at one y, three frames one pixel lower. animFrame2 resets once
        // it passes 100.
        if (animFrame2 % 6 < 3) {
            g.drawImage(getImage(22), 182, 46, 0);
        } else {
            g.drawImage(getImage(22), 182, 47, 0);
        }
        g.drawImage(getImage(21), 80, 96, 0);
        int btnW = 103, btnH = 154;
        // Each button frame is 154 pixels divided by the number of option labels; with 7 labels a
        // frame is 22 pixels tall.
        drawTileFrame(g, menuSelection, getImage(23), 108, 182, 0, 0, btnW, btnH / GameStrings.optionLabels.length);
        animFrame2++;
        if (animFrame2 > 100) {
            animFrame2 = 0;
        }
        if (animFrame2 % 6 < 3) {
            // The two arrows move in opposite directions on the same frames.
            drawTileFrame(g, 0, getImage(48), 147, 150, 0, 0, 25, 18);
            drawTileFrame(g, 0, getImage(48), 147, 221, 3, 0, 25, 18);
        } else {
            drawTileFrame(g, 0, getImage(48), 147, 152, 0, 0, 25, 18);
            drawTileFrame(g, 0, getImage(48), 147, 219, 3, 0, 25, 18);
        }
        // Adds one particle per frame at a random spot inside the 320x240 area. Dead particles are
        // removed just below.
        spawnBullets(1, randomBetween(10, 310), randomBetween(10, 230), 3, 0);
        if (!bulletList.isEmpty()) {
            for (int i = 0; i < bulletList.size; i++) {
                if (((Particle) bulletList.get(i)).dead) {
                    bulletList.removeAt(i);
                }
            }
            drawBullets(g, bulletList);
        }
        // Overlay shown while the overwrite question is open. Height is 10 + lines * lineHeight,
        // centred on y 120, and each line is centred on the 320-pixel width.
        if (hasRecord && dialogLines != null) {
            int bw = 320, bh = 10 + dialogLines.length * lineHeight;
            int bx = 0, by = 120 - bh / 2;
            drawPanel(g, bx, by, bw, bh);
            for (int i = 0; i < dialogLines.length; i++) {
                int textX = (320 - font.stringWidth(dialogLines[i])) >> 1;
                drawOutlinedText(g, dialogLines[i], textX, by + 5 + i * lineHeight);
            }
            drawSoftKeys(g, true, true);
        }
    }

    private void switchToLevelSelect() {
        changeScreen((byte) 10, 7, null);
    }

    //判断是否跳转界面
    private void updateMenu() {
        // While the overwrite question is open, neither navigation key changes menuSelection.
        if (isKeyPressed(260)) {
            if (!hasRecord && --menuSelection < 0) {
                menuSelection = (byte) (GameStrings.optionLabels.length - 1);
                return;
            }
        } else if (isKeyPressed(2056)) {
            if (!hasRecord) {
                menuSelection = (byte) ((menuSelection + 1) % GameStrings.optionLabels.length);
                return;
            }
        } else {
            if (isKeyPressed(176)) {
                // Confirming the open question clears the save, marks a first run and goes to
                // screen 8.
                if (hasRecord) {
                    clearSaveRecord();
                    firstRun = true;
                    hasRecord = false;
                    changeScreen((byte) 8, 7, null);
                    return;
                }
                switch (menuSelection) {
                    case 0:
                        gameMode = 0;
                        // The check runs only when isEmulator is set. Finding
                        // java.lang.RuntimePermission aborts with a dialog. When the class is
                        // missing, a total memory of exactly 8000000 also aborts. The same block
                        // is repeated in cases 1 and 2, so the copies must change together.
                        if (!isEmulator) {//你的模式为非模拟器
                        } else {//如果是模拟器
                            //检测运行环境
                            try {
                                Class.forName("java.lang.RuntimePermission");//通过类RuntimePermission加载其类名
                                showDialog("不能在KE模拟器上运行");
                                return;
                            } catch (ClassNotFoundException e) {
                                ClassNotFoundException e2 = e;
                                e.printStackTrace();
                                if (Runtime.getRuntime().totalMemory() == 8000000) {
                                    showDialog("不能在手机顽童模拟器上运行");
                                    return;
                                }
                            }
                        }

                        // An existing save opens the overwrite question instead of starting. The
                        // next confirm press is handled by the hasRecord branch above.
                        if (hasSaveRecord()) {//如果有存档记录，代码置一
                            dialogLines = splitText("选择新游戏会清除已有存档，是否继续？", font, 310, '~');
                            hasRecord = true;
                        } else {//没存档开始新游戏
                            changeScreen((byte) 8, 7, null);
                            return;
                        }
                        return;
                    case 1:
                        // Continuing needs a save; without one only a message is shown.
                        if (hasSaveRecord()) {
                            gameMode = 0;
                            if (!isEmulator) {
                            } else {
                                try {
                                    Class.forName("java.lang.RuntimePermission");
                                    showDialog("不能在KE模拟器上运行");
                                    return;
                                } catch (ClassNotFoundException e3) {
                                    ClassNotFoundException e4 = e3;
                                    e3.printStackTrace();
                                    if (Runtime.getRuntime().totalMemory() == 8000000) {
                                        showDialog("不能在手机顽童模拟器上运行");
                                        return;
                                    }
                                }
                            }
                            changeScreen((byte) 8, 7, null);
                            return;
                        }
                        showMessage("无存档");
                        return;
                    case 2:
                        // Mode 1 starts only when unlockFlags[1] is 1. Otherwise gameMode is still
                        // set to 1 and the story page is shown.
                        if (unlockFlags[1] == 1) {
                            gameMode = 1;
                            if (!isEmulator) {
                            } else {
                                try {
                                    Class.forName("java.lang.RuntimePermission");
                                    showDialog("不能在KE模拟器上运行");
                                    return;
                                } catch (ClassNotFoundException e5) {
                                    ClassNotFoundException e6 = e5;
                                    e5.printStackTrace();
                                    if (Runtime.getRuntime().totalMemory() == 8000000) {
                                        showDialog("不能在手机顽童模拟器上运行");
                                        return;
                                    }
                                }
                            }
                            changeScreen((byte) 10, 7, null);
                            return;
                        } else { //未解锁关卡模式
                            gameMode = 1;
                            showPage(1, GameStrings.storyTexts[1], 40);
                            return;
                        }
                    case 3:
                        changeScreen((byte) 7, 4, null);
                        return;
                    case 4:
                        changeScreen((byte) 6, 4, null);
                        return;
                    case 5:
                        changeScreen((byte) 5, 4, null);
                        return;
                    case 6:
                        changeScreen((byte) 9, 4, null);
                        return;
                    default:
                        return;
                }
            } else if (isKeyPressed(64) && hasRecord) {
                hasRecord = false;
            }
        }
    }

    /**
     * True for 5..15 inclusive, the same range whose animations startLevel loads.
     */
    public static boolean isSpecialLevel(int level) {
        switch (level) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Resets the per-level lists and counters, loads the level by gameMode, creates the fixed HUD
     * actors and the boss slot, then switches to music 1.
     */
    private void startLevel() {
        spriteList.clear();
        bulletList.clear();
        particleList.clear();
        effectsA.clear();
        bossAlive = false;
        flagC = false;
        flagD = false;
        comboA = 0;
        comboB = 0;
        if (firstRun) {
            addCurrency(0, false);
        }
        logInfo(firstRun + "tMoney" + gameState);
        if (firstRun) {
        	// Only a first run resets gameState to 1000 and fontRows to 0.
        	gameState = 1000;
            logInfo("cccccccccc=tMoney" + gameState);
        	fontRows = 0;
        }
        elapsedSeconds = 150;
        // Cleared before loading animations 5-15 so they are loaded again.
        animCache = null;
        for (int i = 5; i < 16; i++) {
            loadAnimation(i);
        }
        isLevelActive = false;
        if (gameMode == 0) {
            bonusA = 0;
            bonusB = 0;
            // -1 means no layout for this score. Values 0..9 load paths[9 + value]; 3 loads
            // paths[12]. Any other value loads nothing but still sets hasWeapon.
            if (LevelData.pairIndexes[score] != -1) {
                hasWeapon = true;
                switch (LevelData.pairIndexes[score]) {
                    case 0:
                        loadLevelData(ResourcePaths.paths[9]);
                        break;
                    case 1:
                        loadLevelData(ResourcePaths.paths[10]);
                        break;
                    case 2:
                        loadLevelData(ResourcePaths.paths[11]);
                        break;
                    case 3:
                        loadLevelData(ResourcePaths.paths[12]);
                        break;
                    case 4:
                        loadLevelData(ResourcePaths.paths[13]);
                        break;
                    case 5:
                        loadLevelData(ResourcePaths.paths[14]);
                        break;
                    case 6:
                        loadLevelData(ResourcePaths.paths[15]);
                        break;
                    case 7:
                        loadLevelData(ResourcePaths.paths[16]);
                        break;
                    case 8:
                        loadLevelData(ResourcePaths.paths[17]);
                        break;
                    case 9:
                        loadLevelData(ResourcePaths.paths[18]);
                        break;
                }
            } else {
                hasWeapon = false;
            }
        } else if (gameMode == 1) {
            hasWeapon = false;

            //生成初始敌机
            for (int i = 0; i < 3; i++) {
                // Mode 1 starts with three enemies of type 5 + pickSpawnIndex(score).
                Actor enemy = createSprite(5 + pickSpawnIndex(score), 0, true);
                spriteList.add(enemy);
            }
            // (level + 4)^2 * 3; level 0 gives 48 and level 10 gives 588.
            bonus = (level + 1 + 3) * (level + 1 + 3) * 3;
            if (unlockFlags[4] == 1) {
                hasBonus = true;
            } else {
                hasBonus = false;
            }
        }
        buttonB = createSprite(16, 0, false);
        buttonB.setState(difficulty, true);
        buttonC = createSprite(20, 0, false);
        buttonC.setState(0, true);
        buttonD = createSprite(21, 0, false);
        buttonD.setState(0, true);
        buttonE = createSprite(24, 0, false);
        currentActor = createSprite(22, 0, false);
        bigFont = createSprite(22, 0, false);
        buttonF = createSprite(23, 0, false);
        buttonF.setState(0, true);
        animFrame2 = 0;
        // Stored both in actorPool and in spriteList, placed at 160,190.
        Actor bossSlot = createSprite(4, 0, true);
        bossSlot.posX = 160;
        bossSlot.posY = 190;
        bossSlot.setState(difficulty, true);
        actorPool = bossSlot;
        spriteList.add(bossSlot);
        stopCurrentMusic();
        playMusic(1, -1);
        // Queues screen 16 for a first run in mode 0.
        if (firstRun && gameMode == 0) {
            nextScreen = 16;
        }
        if (gameMode == 0) {
            coinsEarned = coinBase;
            bestB = bestA[score];
            bestC = bestD[score];
        }
        if (!allLevelsUnlocked() && gameMode == 1 && level == 10) {
            showToast("等级已达上限^完成关卡模式^开启无限模式上限^直升99级！");
        }
    }

    /**
     * Resource format: an int count, then per entry a byte type and two ints x and y, all read as
     * big-endian DataInputStream values. Errors, including a missing resource, are logged and not
     * thrown. Entries added before the error stay in spriteList.
     */
    private static void loadLevelData(String path) {
        try {
            // Class.getResourceAsStream resolves names without a leading '/' against the java.lang
            // package, so paths need one to load from the root.
            DataInputStream dataInput = new DataInputStream("".getClass().getResourceAsStream(path));
            int count = dataInput.readInt();
            for (int j = 0; j < count; j++) {
                byte type = dataInput.readByte();
                Actor enemy = createSprite(type, 0, true);
                enemy.posX = dataInput.readInt();
                enemy.posY = dataInput.readInt();
                enemy.direction = 0;
                enemy.setState(0, true);
                spriteList.add(enemy);
            }
            dataInput.close();
        } catch (Exception e) {
            logError((e.toString() + "12字库加载错误") + path);
        }

    }

    //创建精灵
    public static Actor createSprite(int type, int isBoss, boolean hasAnim) {
        // Animation data and images for the type are loaded before the Actor is initialised.
        loadAnimation(type);
        loadAnimationImages(type, false);
        Actor sprite = new Actor();
        sprite.init(0, type, isBoss);
        sprite.initSpawn();
        return sprite;
    }

    /**
     * Chooses by multiplier. Below 20 it queues a "+n" text effect. 20, 30, 40 and 50 spawn sprite
     * 19 in variant 0-3 with stepCount 200. 100 or more sets bossAlive.
     */
    public static void spawnFloatingText(int slotX, int slotY, int type) {
        if (LevelData.multipliers[type] < 20) {
            Template fx = new Template();
            fx.frameCount = slotX;
            fx.flags = slotY - 22;
            // With slotY 100, flags is 78 and imageIndices 58.
            fx.imageIndices = fx.flags - 20;
            fx.name = "+" + String.valueOf(LevelData.multipliers[type]);
            effectsA.add(fx);
        } else if (LevelData.multipliers[type] < 100) {
            Actor enemy = null;
            switch (LevelData.multipliers[type]) {
                case 20:
                    enemy = createSprite(19, 0, true);
                    break;
                case 30:
                    enemy = createSprite(19, 1, true);
                    break;
                case 40:
                    enemy = createSprite(19, 2, true);
                    break;
                case 50:
                    enemy = createSprite(19, 3, true);
                    break;
            }
            enemy.posX = slotX;
            enemy.posY = slotY - 22;
            enemy.stepCount = 200;
            spriteList.add(enemy);
        } else {
            bossAlive = true;
        }
    }

    private static void spawnParticles() {
        // Adds a random count of particles each call. Each one starts to the right of the
        // 320-pixel width and is given a negative width value.
        int n = randomBetween(0, 2);
        for (int i = 0; i < n; i++) {
            Template p = new Template();
            p.height = randomBetween(0, 2);
            p.frameCount = 320 + randomBetween(20, 60);
            p.flags = randomBetween(20, 140);
            p.width = -randomBetween(1, 3);
            particleList.add(p);
        }
    }

    //显示提示消息
    public static void showMessage(String msg) {
        // Each message resets dialogStyle to 0 before it is queued in effectList.
        Template fx = new Template();
        dialogStyle = 0;
        fx.name = msg;
        effectList.add(fx);
    }

    //释放关卡资源
    private void cleanupLevel() {
        isDeathScreen = false;
        fadingIn = false;
        spriteList.clear();
        bulletList.clear();
        releaseImageAt(77);
        releaseImageAt(74);
        releaseImageAt(75);
        releaseImageAt(66);
        releaseImageAt(67);
        releaseImageAt(76);
        releaseImageAt(68);
        releaseImageAt(5);
        releaseImageAt(6);
        releaseImageAt(7);
        releaseImageAt(3);
        releaseImageAt(4);
        System.gc();
    }

    /**
     * Priority order: the pause check comes first. While dialogDone is set, nothing happens. Then
     * the overlays are checked in order: result, dialog, confirmHeld, caption, isPause,
     * dialogVisible, eventActive. Only when none is active does the tick reach the screenState
     * handler.
     */
    private void updateState() {
        if (isPaused) {
            // While paused, only this key resumes, and it restarts currentMusic with currentLoops.
            if (isKeyPressed(64)) {
                isPaused = false;
                playMusic(currentMusic, currentLoops);
                return;
            }
            return;
        } else if (!dialogDone) {
            if (isResult) {
                tickToast();
                return;
            } else if (dialogActive) {
                dismissDialog();
                return;
            } else if (confirmHeld) {
                handleSave();
                return;
            } else if (captionVisible) {
                dismissCaption();
                return;
            } else if (isPause) {
                return;
            } else if (dialogVisible) {
                return;
            } else if (eventActive) {
                checkEvents();
                return;
            } else {
                switch (screenState) {
                    case 1:
                        return;
                    case 2:
                        // Both keys lead to screen 4; the key chosen decides musicAvailable.
                        if (isKeyPressed(32)) {
                            changeScreen((byte) 4, 7, null);
                            musicAvailable = true;
                            return;
                        } else if (isKeyPressed(64)) {
                            changeScreen((byte) 4, 7, null);
                            musicAvailable = false;
                            return;
                        } else {
                            return;
                        }
                    case 3:
                        return;
                    case 4:
                        updateMenu();
                        return;
                    case 5:
                    case 6:
                        if (isKeyPressed(64)) {
                            changeScreen(lastScreenState, 2, null);
                            return;
                        } else if (isKeyPressed(513)) {
                            // Stepping back from 0 wraps to cursorIndex - 1.
                            if (--inputState < 0) {
                                inputState = (byte) (cursorIndex - 1);
                            }
                            resetKeys();
                            return;
                        } else if (isKeyPressed(1026)) {
                            inputState = (byte) ((inputState + 1) % cursorIndex);
                            resetKeys();
                            return;
                        } 
                        return;
                    case 7:
                        handleSoundToggleInput();
                        return;
                    case 8:
                        handleLevelSelectInput();
                        return;
                    case 9:
                        if (isKeyPressed(32)) {
                            if (flagA) {
                                isDone = true;
                                return;
                            } else {
                                isDone = true;
                                return;
                            }
                        } else if (isKeyPressed(64)) {
                            changeScreen(lastScreenState, 2, null);
                            return;
                        } else {
                            return;
                        }
                    case 10:
                        handleConfirm();
                        return;
                    case 13:
                    case 14:
                        // Clears gameOver2 and switches to screen 4 before releasing the level
                        // resources.
                        if (isKeyPressed(176)) {
                            gameOver2 = false;
                            changeScreen((byte) 4, 6, null);
                            cleanupLevel();
                            return;
                        } else {
                            return;
                        }
                    case 15:
                        handleMenuInput();
                        return;
                    case 16:
                        startNewGame();
                        return;
                    case 17:
                        handleKeys();
                        return;
                    case 20:
                        updateAchievements();
                        return;
                    case 21:
                        handleMainInput();
                        return;
                    case 22:
                        updateChoiceInput();
                        return;
                    case 33:
                        if (isKeyPressed(64)) {
                            changeScreen(lastScreenState, 2, null);
                            return;
                        } else {
                            return;
                        }
                    case 100:
                        checkDailyReward();
                        return;
                    default:
                        return;
                }
            }
        } else {
            return;
        }
    }

}
