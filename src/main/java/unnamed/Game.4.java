package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Game extends Canvas implements Runnable, Loadable {

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static final int charWidth;
    public static boolean isEmulator;
    public static boolean running;
    public static boolean keyLocked;
    public static boolean resultVisible;
    public static int score;
    public static ObjectList effectList;
    public static int coinBase;
    public static int gameState;
    public static byte difficulty;
    public static byte gameMode;
    public static boolean[] eventDone;
    public static Actor buttonBack;
    public static Actor buttonConfirm;
    public static int[] colorBuffer;
    public static boolean hasWeapon;
    public static boolean isBossTime;
    public static ObjectList effectsA;
    public static ObjectList spriteList;
    public static int animFrame2;
    public static int comboCount;
    public static int elapsedSeconds;
    public static int bossTimer;
    public static int bulletCount;
    public static byte blinkTimer;
    public static int progress;
    public static boolean eventActive;
    public static byte eventType;
    public static boolean hasDamage;
    public static Actor currentActor;
    public static int statValue;
    public static int bonusA;
    public static int bonusB;
    public static int[] bestA;
    public static int[] bestD;
    public static boolean[] levelUnlocked;
    public static boolean isShaking;
    public static boolean eventSelected;
    public static int dropTimer;
    public static boolean gameOver;
    public static boolean showSavePrompt;
    public static byte bgIndex;
    public static Actor bossActor;
    public static byte screenState;
    public static boolean dialogVisible;
    public static int hudX;
    public static boolean dialogActive;
    public static final int boxHeight;
    public static final int boxTop;
    public static final int confirmTextY;
    public static Random random;
    public static boolean isDeathScreen;
    public static int[] unlockFlags;
    public static boolean hasBonus;
    public static boolean goalReached;
    public static boolean endlessUnlocked;

    private static void drawStats(Graphics g) {
        g.drawImage(Game.getImage(69), 90, 201, 0);
        int progressValue = 0;
        // Mode 0 shows coinBase, mode 1 shows gameState, and any other mode shows 0.
        if (gameMode == 0) {
            progressValue = coinBase;
        } else if (gameMode == 1) {
            progressValue = Game.gameState;
        }
        // 70 pixels over 10 digits gives 7 pixels per glyph.
        Game.drawCharString(g, Game.getImage(70), String.valueOf(progressValue), "0123456789", 109, 226, 70 / "0123456789".length(), 9, 0, 1, 5);
        Game.drawCharString(g, Game.getImage(70), String.valueOf(colorBuffer[0]), "0123456789", 190, 231, 70 / "0123456789".length(), 9, 0, 0, 2);
        Game.drawCharString(g, Game.getImage(70), String.valueOf(colorBuffer[1]), "0123456789", 218, 231, 70 / "0123456789".length(), 9, 0, 0, 2);
    }

    private static void drawNavButtons(Graphics g, boolean available1, boolean available2) {
        if (available1) {
            g.drawImage(Game.getImage(81), 0, 215, 0);
            Game.drawTileFrame(g, 0, Game.getImage(80), 5, 220, 0, 0, 40, 15);
        }
        if (available2) {
            g.drawImage(Game.getImage(81), 272, 215, 0);
            Game.drawTileFrame(g, 1, Game.getImage(80), 275, 220, 0, 0, 40, 15);
        }
    }

    private static void drawConfirmButtons(Graphics g, boolean available1, boolean available2) {
        if (available1) {
            g.drawImage(Game.getImage(81), 0, 215, 0);
            Game.drawTileFrame(g, 0, Game.getImage(82), 5, 221, 0, 0, 39, 14);
        }
        if (available2) {
            g.drawImage(Game.getImage(81), 272, 215, 0);
            Game.drawTileFrame(g, 1, Game.getImage(82), 276, 221, 0, 0, 39, 14);
        }
    }

    private static void drawTurnIndicator(Graphics g) {
        g.drawImage(Game.getImage(73), 280, 232, 0);
        buttonBack.draw(g, 300, 240, false, false, false);
        // 96 pixels over 12 glyphs gives 8 pixels per glyph. The display is 1-based, so difficulty
        // 0 shows as 1.
        Game.drawCharString(g, Game.getImage(72), String.valueOf(difficulty + 1), "0123456789:/", 283, 237, 96 / "0123456789:/".length(), 9, 0, 96 / "0123456789:/".length(), 1);
        blinkTimer++;
        // blinkTimer is a byte, and wrapping it past 100 keeps it below the byte limit of 127.
        if (blinkTimer > 100) {
            blinkTimer = 0;
        }
        // the two arrows bob up and down every few frames
        if (blinkTimer % 6 < 3) {
            Game.drawTileFrame(g, 0, getImage(65), 290, 226, 0, 0, 7, 5);
            Game.drawTileFrame(g, 0, getImage(65), 290, 251, 3, 0, 7, 5);
        } else {
            Game.drawTileFrame(g, 0, getImage(65), 290, 224, 0, 0, 7, 5);
            Game.drawTileFrame(g, 0, getImage(65), 290, 253, 3, 0, 7, 5);
        }
    }

    public static int randomInRange(int type, int a, int b) {
        if (a > 0 | b > 0) {
            int upper = b;
            // The unsigned shift clears the sign bit, so r is never negative. b must exceed a, or
            // the modulo throws ArithmeticException.
            int r = random.nextInt() >>> 1;
            switch (type) {
                case 0:
                    // Gives a..b-1. For example, with a=2 and b=5, r%3 is 0..2, so the result is
                    // 2..4.
                    return r % (upper - a) + a;
                case 1:
                    // Negated form of case 0. With a=2 and b=5 the result is -4..-2.
                    return -r % (upper - a) - a;
                case 2:
                    // The sign of the raw draw picks the side. A negative draw gives -(b-1)..-a,
                    // and a positive one gives a..b-1.
                    int r2 = random.nextInt();
                    if (r2 < 0) {
                        return r2 % (upper - a) - a;
                    } else {
                        return r2 % (upper - a) + a;
                    }
                case 3:
                    if (random.nextInt() < 0) {
                        return random.nextInt() % (upper - a) - a;
                    }
                    return random.nextInt() % (upper - a) + a;
            }
        }
        // Both bounds at or below zero, or an unknown type, give 0.
        return 0;
    }

    private static void drawDamageTexts(Graphics g) {
        for (int i = 0; i < effectsA.size; i++) {
            Template_b tmp = (Template_b) effectsA.get(i);
            tmp.flags -= 2;
            // flags serves as the y position and drops by 2 pixels per call. The entry is removed
            // once it is no longer above imageIndices.
            if (tmp.flags > tmp.imageIndices) {
                // 187 pixels over 11 glyphs gives 17 pixels per character.
                drawCharString(g, Game.getImage(71), tmp.name, "0123456789+", tmp.frameCount, tmp.flags, 187 / "0123456789+".length(), 22, 0, 0, tmp.name.length());
                if (hasBonus) {
                    g.drawImage(Game.getImage(60), tmp.frameCount, tmp.flags + 22, 0);
                } else if (gameMode == 0) {
                    if (Game.score < 1) {
                        g.drawImage(Game.getImage(60), tmp.frameCount, tmp.flags + 22, 0);
                    }
                }
            } else {
                effectsA.removeAt(i);
            }
        }
    }

    private static void drawResultScreen(Graphics g) {
        int flag = 0;
        g.drawImage(Game.getImage(43), 0, 0, 0);
        fillRect(g, 0, 0, 320, 240, flag | 0x7d000000);
        g.drawImage(Game.getImage(47), 91, 101, 0);
        Game.drawCharString(g, Game.getImage(71), String.valueOf(bonusB), "0123456789+", 186, 104, 187 / "0123456789+".length(), 22, 0, 0, String.valueOf(bonusB).length());
        for (int i = 0; i < 3; i++) {
            Game.drawTileFrame(g, 1, Game.getImage(46), 69 + i * 61, 133, 0, 0, 61, 54);
        }
        // Three empty frames are drawn first, then bestD[score] filled ones over them, so bestD
        // values above 3 would draw past the row.
        for (int i = 0; i < bestD[score]; i++) {
            Game.drawTileFrame(g, 0, Game.getImage(46), 69 + i * 61, 133, 0, 0, 61, 54);
        }
        g.drawImage(Game.getImage(62), 0, 205, 0);
        Game.drawTileFrame(g, 2, Game.getImage(61), 5, 215, 0, 0, 81, 20);
        g.drawImage(Game.getImage(62), 231, 205, 0);
        if (endlessUnlocked) {
            Game.drawTileFrame(g, 1, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(63), 53, 31, 0);
        } else if (bestD[score] > 0) {
            Game.drawTileFrame(g, 0, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(63), 53, 31, 0);
        } else {
            Game.drawTileFrame(g, 1, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(64), 54, 31, 0);
        }
    }

    private void handleKeys() {
        if (Game.isKeyPressed(64)) {
            if (endlessUnlocked) {
                changeScreen((byte) 4, 7, null);
            } else if (updateLevel(score) > 0) {
                // On level 0 the story page takes priority over advancing until unlockFlags[1] is
                // set.
                if (score == 0) {
                    if (Game.unlockFlags[1] == 0) {
                        showPage(1, GameStrings.storyTexts[1], 40);
                    } else {
                        Game.score++;
                        // Clamping keeps score a valid index into levelUnlocked and the per-level
                        // tables.
                        if (score >= levelUnlocked.length) {
                            score = levelUnlocked.length - 1;
                        }
                        changeScreen((byte) 10, 7, null);
                    }
                } else {
                    Game.score++;
                    if (score >= levelUnlocked.length) {
                        score = levelUnlocked.length - 1;
                    }
                    changeScreen((byte) 10, 7, null);
                }
            } else {
                changeScreen((byte) 4, 7, null);
            }
        } else if (Game.isKeyPressed(32)) {
            changeScreen((byte) 10, 7, null);
        }
    }

    private void updateGame() {
        if (gameMode == 0) {
            // animFrame2 at 0 marks the start of a round. The mission text shows once, and the
            // increment keeps it from reopening.
            if (Game.animFrame2 == 0) {
                Game.animFrame2++;
                openText("提示",
                        formatValue(GameStrings.missionTexts[score],
                                2, score), 1);
            }
        }
        // In mode 0 the countdown reaching 0 ends the round. The next level is unlocked and saved
        // only if at least tier 1 was reached.
        if (Game.elapsedSeconds == 0) {
            if (gameMode == 0) {
                if (updateLevel(score) > 0) {
                    if (!endlessUnlocked) {
                        // Clearing the last level for the first time unlocks endless play.
                        if (score == levelUnlocked.length - 1) {
                            endlessUnlocked = true;
                            goalReached = true;
                        }
                    }
                    if (score + 1 < levelUnlocked.length) {
                        levelUnlocked[score + 1] = true;
                    }
                    saveGame();
                }
                Game.animFrame2 = 0;
                changeScreen((byte) 17, 7, null);
                return;
            }
        }

        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null) {
                try {
                    if (actor.index != -1) {
                        actor.update2();
                    }
                } catch (Exception e) {
                }
            }
        }
        if (hasWeapon) {
            if (countActive() == 0) {
                hasWeapon = false;
            }
        } else {
            if (!isBossTime) {
                // New spawns stop once 10 or more live special actors are on screen.
                if (countActive() <= 9) {
                    if (Game.animFrame2 < 100) {
                        // Every 6th frame spawns a batch. Up to frame 100 the batch is 3 to 5
                        // sprites, and after that it is 0 or 1.
                        if (Game.animFrame2 % 6 == 0 && Game.animFrame2 != 0) {
                            int r = randomBetween(3, 5);
                            for (int i = 0; i < r; i++) {
                                int index = pickSpawnIndex(score);
                                // Index 10 yields kind 15. This restarts the timer below, so the
                                // timed kind-15 spawn does not follow a random one.
                                if (5 + index == 15) {
                                    comboCount = 0;
                                }
                                Actor act = Game.createSprite(5 + index, 0, true);
                                spriteList.add(act);
                            }
                        }
                    } else {
                        if (Game.animFrame2 % 6 == 0 && Game.animFrame2 != 0) {
                            int r = randomBetween(0, 1);
                            for (int i = 0; i < r; i++) {
                                int index = pickSpawnIndex(score);
                                if (5 + index == 15) {
                                    comboCount = 0;
                                }
                                Actor act = Game.createSprite(5 + index, 0, true);
                                spriteList.add(act);
                            }
                        }
                    }
                }
            }
            // About every 226 frames, one kind-15 sprite is added, but only if none is still live.
            // While hasWeapon is set, this timer stops advancing.
            if (comboCount < 225) {
                comboCount++;
            } else {
                comboCount = 0;
                if (!hasPendingUnit()) {
                    Actor act = Game.createSprite(15, 0, true);
                    spriteList.add(act);
                }
            }
        }
        if (Game.animFrame2 % 50 == 0 && Game.animFrame2 != 0) {
            spawnParticles();
        }
        // Frames advance only while no HUD element or dialog is open, and every timer below is
        // derived from this count.
        if (Game.hudX == -1 && !Game.dialogVisible) {
            Game.animFrame2++;
        }
        if (gameMode == 0) {
            if (Game.animFrame2 % 15 == 0 && Game.animFrame2 != 0) {
                // 15 frames count as one second of the round timer.
                Game.elapsedSeconds--;
                if (Game.screenState == 10 && Game.animFrame2 != 0) {
                    if (elapsedSeconds == 0 && Game.unlockFlags[1] == 1) {
                        if (updateLevel(score) == 0) {
                            Game.screenState = 26;
                            showPage(3, GameStrings.storyTexts[3], 20);
                        }
                    }
                }
            }
            progress++;
            // The clamp stops progress from passing row 5's threshold. A type-2 row with column 4
            // at -1 fires only when progress equals 15 times its column 1 exactly, so it must not
            // be skipped over.
            if (progress > 15 * GameData.eventTable[5][1]) {
                progress = 15 * GameData.eventTable[5][1];
            }
        } else if (gameMode == 1) {
            if (Game.animFrame2 % 15 == 0 && Game.animFrame2 != 0) {
                Game.bossTimer++;
            }
            if (!isBossTime) {
                // Every 150 ticks of bossTimer, bossTime begins. Regular spawning then pauses
                // until no live special actors remain.
                if (Game.bossTimer % 150 == 0 && Game.bossTimer != 0) {
                    isBossTime = true;
                }
            } else if (countActive() == 0) {
                int r;
                // One of paths 9 to 18 is picked at random. hasWeapon then suppresses regular
                // spawning until that wave is cleared.
                switch (r = Game.randomBetween(0, 9)) {
                    case 0:
                        Game.loadLevelData(ResourcePaths.paths[9]);
                        break;
                    case 1:
                        Game.loadLevelData(ResourcePaths.paths[10]);
                        break;
                    case 2:
                        Game.loadLevelData(ResourcePaths.paths[11]);
                        break;
                    case 3:
                        Game.loadLevelData(ResourcePaths.paths[12]);
                        break;
                    case 4:
                        Game.loadLevelData(ResourcePaths.paths[13]);
                        break;
                    case 5:
                        Game.loadLevelData(ResourcePaths.paths[14]);
                        break;
                    case 6:
                        Game.loadLevelData(ResourcePaths.paths[15]);
                        break;
                    case 7:
                        Game.loadLevelData(ResourcePaths.paths[16]);
                        break;
                    case 8:
                        Game.loadLevelData(ResourcePaths.paths[17]);
                        break;
                    case 9:
                        Game.loadLevelData(ResourcePaths.paths[18]);
                        break;
                }
                isBossTime = false;
                hasWeapon = true;
            }
        }
        checkAchievements();

        if (Game.animFrame2 % 15 == 0 && Game.animFrame2 != 0) {
            // bulletCount climbs by one every 15 frames up to 90. rollDamage resets it to 0.
            if (Game.bulletCount < 90) {
                Game.bulletCount++;
            }
        }
        if (Game.isShaking) {
            Game.dropTimer++;
            // The shake ends on the next multiple of 75 of dropTimer, which is not necessarily 75
            // frames after it started.
            if (Game.dropTimer % 75 == 0) {
                Game.isShaking = false;
            }
        }
        triggerEvent(-1, false);
    }

    public static void triggerEvent(int value, boolean trigger) {
        if (gameMode == 0) {
            byte index;
            if ((index = findEvent(value, trigger)) != -1) {
                eventType = index;
            }
            // eventType persists until an event is closed, so a new match is ignored while one is
            // showing. Keys are reset so the press that triggered the event does not also dismiss
            // it.
            if (eventType != -1 && !eventActive) {
                Game.eventActive = true;
                Game.resetKeys();
            }
        }
    }

    private static void drawEventScene(Graphics g) {
        switch (Game.eventType) {
            case 0:
                g.drawImage(Game.getImage(33), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 305, 210, false, false, false);
                Game.buttonConfirm.update();
                g.drawImage(Game.getImage(81), 272, 215, 0);
                g.drawImage(Game.getImage(40), 271, 215, 0);
                return;
            case 1:
                g.drawImage(Game.getImage(34), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 305, 210, false, false, false);
                Game.buttonConfirm.update();
                g.drawImage(Game.getImage(81), 272, 215, 0);
                g.drawImage(Game.getImage(40), 271, 215, 0);
                return;
            case 2:
                g.drawImage(Game.getImage(35), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 185, 210, false, false, false);
                Game.buttonConfirm.update();
                return;
            case 3:
                g.drawImage(Game.getImage(36), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 305, 210, false, false, false);
                Game.buttonConfirm.update();
                return;
            case 4:
                g.drawImage(Game.getImage(37), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 305, 210, false, false, false);
                Game.buttonConfirm.update();
                g.drawImage(Game.getImage(81), 272, 215, 0);
                g.drawImage(Game.getImage(40), 271, 215, 0);
                return;
            case 5:
                g.drawImage(Game.getImage(38), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 15, 210, false, false, false);
                Game.buttonConfirm.update();
                return;
            case 6:
                g.drawImage(Game.getImage(39), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
                Game.buttonConfirm.draw(g, 15, 210, false, false, false);
                Game.buttonConfirm.update();
                return;
        }
    }

    private void checkEvents() {
        // eventType must not be -1 here, or indexing eventDone throws.
        byte index = eventType;
        if (eventDone[index]) {
            // Column 0 is the event's trigger type, and column 3 chooses which key closes it.
            switch (GameData.eventTable[index][0]) {
                case 0:
                    if (GameData.eventTable[index][3] != 1 || !isKeyPressed(64)) {
                        return;
                    }
                    break;
                case 1:
                    if (GameData.eventTable[index][3] == 1) {
                        if (Game.isKeyPressed(64)) {
                            Game.eventActive = false;
                            eventType = -1;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    if (GameData.eventTable[index][3] == 2 && Game.isKeyPressed(4096)) {
                        Game.eventActive = false;
                        eventType = -1;
                        eventSelected = true;
                        Game.resetKeys();
                        releaseEventImages();
                        return;
                    }
                    return;
                case 2:
                    if (GameData.eventTable[index][3] == 1) {
                        if (Game.isKeyPressed(64)) {
                            // Only event 3 grants items and money before closing.
                            if (eventType == 3) {
                                showMessage("获得" + GameStrings.labelTable[0] + "X" + 3);
                                Game.addStock(0, 3);
                                showMessage("获得" + GameStrings.labelTable[1] + "X" + 3);
                                Game.addStock(1, 3);
                                Game.addCurrency(1000, false);
                                showMessage("获得奖金" + 1000);
                                changeScreen((byte) 15, 4, null);
                            }
                            Game.eventActive = false;
                            eventType = -1;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    if (GameData.eventTable[index][3] == 0) {
                        if (Game.isKeyPressed(32)) {
                            if (eventType == 5) {
                                changeScreen((byte) 21, 4, null);
                            }
                            Game.eventActive = false;
                            eventType = -1;
                            // Clearing the done flag and zeroing progress lets this event fire
                            // again once progress climbs back to its threshold.
                            eventDone[index] = false;
                            progress = 0;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    return;
                case 3:
                    if (GameData.eventTable[index][3] != 0 || !isKeyPressed(32)) {
                        return;
                    }
                    if (eventType == 6) {
                        changeScreen((byte) 20, 4, null);
                    }
                    break;
                default:
                    return;
            }
            // Cases 0 and 3 reach this shared close only after their key was pressed.
            Game.eventActive = false;
            eventType = -1;
            Game.resetKeys();
            releaseEventImages();
        }
    }

    /**
     * These are the same images 33 to 39 that drawEventScene shows for event types 0 to 6, freed
     * once the event closes.
     */
    private static void releaseEventImages() {
        Game.releaseImageAt(33);
        Game.releaseImageAt(34);
        Game.releaseImageAt(35);
        Game.releaseImageAt(36);
        Game.releaseImageAt(37);
        Game.releaseImageAt(38);
        Game.releaseImageAt(39);
    }

    /**
     * Scans in row order and returns the first undone event that matches, marking it done so it
     * fires once. Returns -1 when nothing matches. A value of -1 means no value was passed, so
     * type-1 rows are skipped.
     */
    private static byte findEvent(int value, boolean trigger) {
        for (byte i = 0; i < eventDone.length; i++) {
            if (!eventDone[i]) {
                switch (GameData.eventTable[i][0]) {
                    case 0:
                        if (Game.score == GameData.eventTable[i][4] - 1) {
                            eventDone[i] = true;
                            return i;
                        }
                        break;
                    case 1:
                        if (value != -1) {
                            if (value >= GameData.eventTable[i][1]
                                    && value < GameData.eventTable[i + 1][1]) {
                                eventDone[i] = true;
                                return i;
                            } else if (value == GameData.eventTable[i][1]) {
                                eventDone[i] = true;
                                return i;
                            }
                        }
                        break;
                    case 2:
                        if (Game.score == GameData.eventTable[i][4] - 1 && elapsedSeconds == GameData.eventTable[i][1]) {
                            eventDone[i] = true;
                            return i;
                        }
                        if (GameData.eventTable[i][4] == -1 && progress == 15 * GameData.eventTable[i][1]) {
                            eventDone[i] = true;
                            return i;
                        }
                        break;
                    case 3:
                        if (trigger) {
                            eventDone[i] = true;
                            return i;
                        }
                        break;
                }
            }
        }
        return -1;
    }

    public static void rollDamage() {
        int r = 0;
        // currentActor must be set before this is called.
        currentActor.setState(0, true);
        if (gameMode == 0) {
            int damage;
            // Nine rolls in ten give 10 to 99. The rest give 100 to 199 once the base reaches 200,
            // or 100 to 999 below that.
            if (coinBase >= 200) {
                r = randomBetween(0, 100);
                if (r < 90) {
                    damage = randomBetween(10, 99);
                } else {
                    damage = randomBetween(100, 199);
                }
            } else {
                r = randomBetween(0, 100);
                if (r < 90) {
                    damage = randomBetween(10, 99);
                } else {
                    damage = randomBetween(100, 999);
                }
            }
            Game.statValue = damage;
            Game.hasDamage = true;
        } else if (gameMode == 1) {
            int damage;
            if (gameState >= 200) {
                r = randomBetween(0, 100);
                if (r < 90) {
                    damage = randomBetween(10, 99);
                } else {
                    damage = randomBetween(100, 199);
                }
            } else {
                r = randomBetween(0, 100);
                if (r < 90) {
                    damage = randomBetween(10, 99);
                } else {
                    damage = randomBetween(100, 999);
                }
            }
            Game.statValue = damage;
            Game.hasDamage = true;
        }
        // This runs after both branches. In any other mode it adds the previous statValue again.
        addCurrency(Game.statValue, false);
        bulletCount = 0;
    }

    private static int pickSpawnIndex(int difficulty) {
        int r = randomBetween(0, 100);
        if (gameMode == 0) {
            // Each row holds cumulative percentages, and the first entry at or above r wins. For
            // example, with row {50, 80, 100} and r=65, the result is 1. If r is above every
            // entry, the result falls back to 0.
            for (int i = 0; i < GameData.cumulativeTable[difficulty].length; i++) {
                if (r <= GameData.cumulativeTable[difficulty][i]) {
                    return i;
                }
            }
        } else if (gameMode == 1) {
            for (int i = 0; i < GameData.cumulativeWeights.length; i++) {
                if (r <= GameData.cumulativeWeights[i]) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static int slotToIndex(int type) {
        if (isSpecialLevel(type)) {
            // Special kinds start at 5, so kind 5 maps to 0. This is the inverse of createSprite(5
            // + index).
            return type - 5;
        } else {
            return -1;
        }
    }

    public static void addScore(int enemyIndex, int difficulty) {
        // bonusA gains 1 for a matching enemy, the full multiplier for a wildcard (-1), and
        // nothing otherwise. bonusB always gains the multiplier.
        if (GameData.spawnTable[enemyIndex][0] == difficulty) {
            Game.bonusA++;
        } else if (GameData.spawnTable[enemyIndex][0] == -1) {
            Game.bonusA += GameData.multipliers[difficulty];
        }
        Game.bonusB += GameData.multipliers[difficulty];
        // bestA keeps, per enemy, the highest running bonusB seen.
        if (bestA[enemyIndex] < bonusB) {
            bestA[enemyIndex] = bonusB;
        }
    }

    private static int updateLevel(int score) {
        int flag = 0;

        // flag ends as the last index whose threshold bonusA meets, so thresholds must ascend for
        // it to be the highest tier. 0 covers both "tier 0 met" and "nothing met".
        for (int i = 0; i < GameData.spawnTable[score].length; i++) {
            if (bonusA >= GameData.spawnTable[score][i]) {
                flag = i;
            }
        }
        // Every call also records the best tier for this level, even when it is only a check.
        if (flag >= bestD[score]) {
            bestD[score] = flag;
        }
        return flag;
    }

    private static int countActive() {
        int count = 0;
        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null && isSpecialLevel(actor.kind)) {
                // Actors with any of flags 0x10, 0x04 or 0x40 are not counted as live.
                if ((!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean hasPendingUnit() {
        boolean flag = false;
        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null && actor.kind == 15) {
                if ((!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private static void applyUnitEffects() {
        Actor actor = null;
        for (int i = 0; i < spriteList.size; i++) {
            actor = (Actor) spriteList.get(i);
            if (actor != null) {
                if (isSpecialLevel(actor.kind) && (!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    Actor curActor = actor;
                    // Only actors strictly inside the 320-pixel-wide screen are affected.
                    if (actor.posX > 0 && curActor.posX < 320) {
                        if (curActor.direction == 0) {
                            spawnFloatingText(curActor.posX, curActor.posY, slotToIndex(actor.kind));
                            curActor.setState(2, true);
                        } else if (curActor.direction == 1) {
                            spawnFloatingText(curActor.posX, curActor.posY, slotToIndex(actor.kind));
                            curActor.setState(3, true);
                        }
                    }
                }
            }
        }
    }

    private void handleConfirm() {
        if (!dialogActive) {
            if (isDeathScreen || gameOver) {
                return;
            }
            if (isKeyPressed(64)) {
                changeScreen((byte) 15, 4, null);
                return;
            }
            if (!gameOver) {
                if (Game.isKeyPressed(32)) {
                    changeScreen((byte) 21, 4, null);
                    Game.resetKeys();
                }
            }
        }
    }

    private static void clearSaving() {
        showSavePrompt = false;
    }

    private void drawSavePrompt(Graphics g) {
        drawPanel(g, 0, Game.boxTop, 320, Game.boxHeight);
        drawOutlinedText(g, "是否保存并替换原有存档？", (320 - font.stringWidth("是否保存并替换原有存档？")) >> 1, Game.confirmTextY);
        drawSoftKeys(g, true, true);
    }

    private void handleSave() {
        // The prompt closes only after the save has run.
        if (isKeyPressed(176)) {
            saveGame();
            clearSaving();
            showToast("保存成功");
            return;
        }
        if (Game.isKeyPressed(64)) {
            clearSaving();
        }
    }

    private void drawMenuScene(Graphics g) {
        g.drawImage(Game.getImage(43), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(Game.getImage(59), 0, 0, 0);
        // bgIndex indexes both offsets and rewardTexts, so it must be in range for both.
        drawSprite(g, 40 + Loadable.offsets[bgIndex][0], -40 + Loadable.offsets[bgIndex][1]);
        drawBevel(1 | 2, g, 0, 156, 320, 50, 6895131, 7489833, 16772556, 6828063, 6828063);
        drawPagedText(g, 5, 156, 310, 50, GameStrings.rewardTexts[bgIndex], false);
        drawConfirmButtons(g, true, true);
    }

    private static void drawSprite(Graphics g, int x, int y) {
        bossActor.draw(g, x, y, false, false, false);
        bossActor.update();
    }
}
