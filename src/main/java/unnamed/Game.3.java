package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Game extends Canvas implements Runnable, Loadable {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font mainFont;
    public static final int charWidth;
    public static final int lineHeight;
    public static boolean running;
    public static boolean initialized;
    public static Actor stageActor;
    public boolean paused;
    public static boolean storySkipped;
    public static boolean loaded;
    public static int score;
    public static ObjectList dialogQueue;
    public static int offsetX;
    public static int offsetY;
    public static Graphics bufferGraphics;
    public static int[] tempValues;
    public static byte selection;
    public static byte gameMode;
    public static byte lives;
    public static int energy;
    public static int maxEnergy;
    public static boolean showBonus;
    public static Actor bonusActor;
    public static Actor stageBannerActor;
    public static Actor attackActor;
    public static Actor hitActor;
    public static Actor effectActor;
    public static int[] stageData;
    public static int fadeAlpha;
    public static boolean fading;
    public static int fadeDirection;
    public static Actor loadingActor;
    public static boolean loading;
    public static int loadingMinFrames;
    public static int loadingFrames;
    public static ObjectList actorList;
    public static boolean showStageBanner;
    public static ObjectList backgroundList;
    public static int selectAnimFrame;
    public static int stageAnimFrame;
    public static int hudBlinkFrame;
    public static int elapsedTime;
    public static int power;
    public int groundY;
    public ObjectList particles;
    public static boolean eventActive;
    public static boolean showCombo;
    public static Actor comboActor;
    public static int comboCount;
    public static int killCount;
    public static int[] bestScores;
    public static int[] levelStars;
    public static boolean[] levelUnlocked;
    public static boolean hitLanded;
    public static boolean showAttack;
    public static boolean showHit;
    public static boolean showSavePrompt;
    public static boolean hideOverlays;
    public byte subState;
    public static byte screenState;
    public static byte lastScreenState;
    public boolean inTransition;
    public static boolean showDialogBox;
    public static int loadStep;
    public static boolean showFooter;
    public static boolean popupVisible;
    public static boolean shaking;
    public static boolean showBanner;
    public static boolean showCredits;
    public static boolean showCaption;
    public static boolean fadeOverlay;
    public static boolean flashing;
    public static boolean needsRefresh;
    public static boolean fullRedraw;
    public static int letterboxHeight;
    public static int letterboxSpeed;
    public static boolean showCursor;
    public static Actor cursorActor;
    public static boolean letterboxOn;
    public static boolean soundOn;
    public static int musicId;
    public static int musicLoopCount;
    public static int[] storyFlags;
    public static boolean hintAlways;
    public static boolean clearMessagePending;
    public static boolean gameCleared;

    private void handleLevelSelectInput() {

        if (keyPressed(176)) {

            // The first time level index 1 is chosen, its story page is shown instead of entering,
            // unless the story was skipped. Entry happens on a later press once storyFlags[1] is
            // set.
            if (score == 1 && !storySkipped) {

                if (storyFlags[1] == 0) {

                    showPage(1, GameStrings.storyTexts[1], 40);

                } else {

                    if (levelUnlocked[score]) {

                        enterLevel();

                    } else {

                        showMessage("本关未开启");

                    }

                }

            } else {

                if (levelUnlocked[score]) {

                    enterLevel();

                } else {

                    showMessage("本关未开启");

                }

            }

        } else if (keyPressed(64)) {

            changeScreen((byte) 4, 6, null);

        } else if (keyPressed(513)) {

            // Moving left from the first level wraps to the last one.
            score--;
            if (score < 0) {

                score = (byte) (LevelTable.levels.length - 1);

            }

        } else if (keyPressed(1026)) {

            // Moving right from the last level wraps to index 0.
            score = (byte) ((score + 1) % LevelTable.levels.length);

        }

    }

    private void drawLevelSelect(Graphics g) {

        g.drawImage(getImage(43), 160, 120, 3);
        g.drawImage(getImage(44), 160, 120, 3);
        // Levels are shown 1-based, so index 0 displays as "1".
        drawCharString(g, getImage(71), String.valueOf(score + 1), "0123456789+", 143, 58, 187 / "0123456789+".length(), 22, 0, 0, 2);
        g.drawImage(getImage(47), 91, 140, 0);
        drawCharString(g, getImage(71), String.valueOf(bestScores[score]), "0123456789+", 200, 142, 187 / "0123456789+".length(), 22, 0, 0, String.valueOf(bestScores[score]).length());
        selectAnimFrame++;
        // The arrows alternate between two positions 2 px apart, three frames each, giving a
        // 6-frame nudge.
        if (selectAnimFrame % 6 < 3) {

            drawTileFrame(g, 0, getImage(42), 80, 73, 0, 0, 15, 26);
            drawTileFrame(g, 0, getImage(42), 224, 73, 2, 0, 15, 26);

        } else {

            drawTileFrame(g, 0, getImage(42), 78, 73, 0, 0, 15, 26);
            drawTileFrame(g, 0, getImage(42), 226, 73, 2, 0, 15, 26);

        }
        // One star per earned rank, spaced 61 px apart.
        for (int i = 0; i < levelStars[score]; i++) {

            drawTileFrame(g, 0, getImage(46), 69 + i * 61, 172, 0, 0, 61, 54);

        }

        if (!levelUnlocked[score]) {

            g.drawImage(getImage(45), 144, 83, 0);

        }

        drawConfirmButtons(g, true, true);

    }

    /**
     * Returns true for an empty array.
     */
    public static boolean allLevelsUnlocked() {

        for (int i = 0; i < levelUnlocked.length; i++) {

            if (!levelUnlocked[i]) {

                return false;

            }

        }

        return true;

    }

    /**
     * Returns the highest unlocked index, or 0 when none is unlocked or the array is empty.
     */
    private static int lastUnlockedLevel() {
        int last = 0;
        for (int i = 0; i < levelUnlocked.length; i++) {

            if (levelUnlocked[i]) {

                last = i;

            }

        }
        return last;
    }

    private void drawStageScreen(Graphics g) {

        // The clip is reset because other screens narrow it.
        g.setClip(0, 0, 320, 240);
        fillScreen(g, 0);
        g.drawImage(getImage(3), 0, 0, 0);
        g.drawImage(getImage(4), 0, 55, 0);
        drawTurnIndicator(g);
        stageActor.draw(g);
        drawHud(g);
        drawStats(g);
        drawNavButtons(g, true, true);
        drawTileFrame(g, 0, getImage(78), 160 - 107, 161 - 5, 1, 0, 72, 42);
        drawSpacedText(g, UiText.labels[4], 160 - 102, 110 + 56, Loadable.colors[5], 0);
        drawTileFrame(g, 0, getImage(78), 160, 120 + 1, 3, 0, 72, 42);
        drawSpacedText(g, UiText.labels[3], 160 + 7, 120 + 11, Loadable.colors[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 35, 120 + 41, 3, 0, 72, 42);
        drawSpacedText(g, UiText.labels[5], 160 + 50, 120 + 51, Loadable.colors[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 - 110, 120 - 86, 0, 0, 72, 42);
        drawSpacedText(g, UiText.labels[0], 160 - 104, 120 - 66, Loadable.colors[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 20, 120 - 98, 0, 0, 72, 42);
        drawSpacedText(g, UiText.labels[1], 160 + 27, 120 - 79, Loadable.colors[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 70, 120 - 63, 0, 0, 72, 42);
        drawSpacedText(g, UiText.labels[2], 160 + 77, 120 - 44, Loadable.colors[5], 0);
        stageAnimFrame++;
        if (stageAnimFrame % 6 < 3) {

            g.drawImage(getImage(41), 160, 120, 3);

        }

    }

    private static void startNewGame() {

        // Nothing changes unless gamePaused() returns true.
        if (gamePaused()) {

            screenState = 10;// 开始游戏
            loadStep = randomBetween(0, 1);
            initLevel();
            stageAnimFrame = 0;
            // Images 78 and 41 are used only by the stage screen being left, so they are released
            // here.
            releaseImageAt(78);
            releaseImageAt(41);

        }

    }

    private void paintGame(Graphics g) {
        g.setFont(mainFont);
        // Exceptions while drawing the transition are printed and dropped so that the overlays
        // below still get painted this frame.
        if (inTransition) {

            try {

                drawTransition(g);

            } catch (Exception ex) {

                ex.printStackTrace();
                ex.toString();

            }

        } else if (paused) {

            fillScreen(g, 0);
            drawPanel(g, 0, 0, 320, 240);
            g.setColor(0);
            // Subtraction binds tighter than the shift, so this is (320 - width) / 2, which
            // centres the text horizontally.
            g.drawString("暂停", 320 - g.getFont().stringWidth("暂停") >> 1, 120, 20);
            drawRightButton(g, 317, 235);

        } else if (showSavePrompt) {

            drawGameScene(g);
            drawSavePrompt(g);

        } else if (eventActive) {

            drawGameScene(g);
            // Alpha byte 0x64 (100 of 255) gives a partly transparent black veil over the scene
            // behind the event.
            int overlayColor = 0x64000000;
            fillColorRect(g, 0, 0, 320, 240, overlayColor);
            drawEventScene(g);

        } else if (loadStep != -1) {

            // A pending load step blanks the screen until loadStep returns to -1. startNewGame
            // sets it to a non -1 value.
            fillScreen(g, 0);

        } else {

            // Only the first queued dialog is shown, and only when no popup is already up.
            if (!dialogQueue.isEmpty() && loadStep == -1 && !popupVisible) {

                String s = ((Template) dialogQueue.get(0)).name;
                showDialog(s);

            }

            switch (screenState) {

                case 1:

                    drawIntro(g);
                    break;

                case 2:

                    fillScreen(g, 0);
                    g.setColor(0xffffff);
                    g.drawString("是否开启声音？", 320 - g.getFont().stringWidth("是否开启声音？") >> 1, 120, 20);
                    drawSoftKeys(g, true, true);
                    break;

                case 3:

                    drawHeader(g);
                    break;

                case 4:

                    try {

                        drawMainMenu(g);

                    } catch (Exception ex) {

                        ex.printStackTrace();
                        ex.toString();

                    }

                    break;

                case 5:
                case 6:

                    fillScreen(g, 0);
                    g.setColor(0);
                    drawPanel(g, 0, 0, 320, 240);
                    g.setClip(0, 40, 320, 240);
                    drawPagedText(g, 10, 40, 300, 180, "", true);
                    g.setClip(0, 0, 320, 240);
                    drawRightButton(g, 317, 235);
                    break;
                case 7:

                    drawSoundSetting(g);

                    drawLeftButton(g, 3, 235);
                    drawRightButton(g, 317, 235);
                    break;

                case 8:

                    drawLevelSelect(g);
                    break;

                case 9:

                    drawExitConfirm(g);
                    break;

                case 10:

                    updateGame();
                    drawGameScene(g);

                    if (fading) {

                        int base = 0;
                        // fadeAlpha becomes the alpha byte, so it must stay within 0..255. It
                        // moves by 10 per frame in the direction given by fadeDirection.
                        fillColorRect(g, 0, 0, 320, 240, base | fadeAlpha << 24);

                        if (fadeDirection == 0) {

                            fadeAlpha += 10;

                        } else if (fadeDirection == 1) {

                            fadeAlpha -= 10;

                        }

                    }

                    if (showCombo) {

                        g.drawImage(getImage(31), 65, 50, 0);
                        comboActor.draw(g, 177, 82, false, false, false);
                        comboActor.update2();
                        drawCharString(g, getImage(71), String.valueOf(comboCount), "0123456789+", 186, 49, 187 / "0123456789+".length(), 22, 0, 0, 3);

                        if (comboActor.finished) {

                            showCombo = false;

                        }

                    }

                    if (showBonus) {

                        bonusActor.draw(g, 125, 135, false, false, false);
                        bonusActor.update2();
                        g.drawImage(getImage(32), 89, 103, 0);

                        if (bonusActor.finished) {

                            showBonus = false;

                        }

                    }

                    if (showBanner) {

                        drawBanner(g);

                    }

                    break;

                case 13:

                    fillScreen(g, 0);
                    drawOutlinedText(g, "按确认键继续", 320 - g.getFont().stringWidth("按确认键继续") >> 1, 240 - (lineHeight << 1));
                    drawSoftKeys(g, true, false);
                    break;

                case 15:

                    drawMenuScene(g);
                    break;

                case 16:

                    drawStageScreen(g);
                    break;

                case 17:

                    drawResultScreen(g);
                    if (clearMessagePending && gameCleared) {

                        showMessage("游戏已通关！无限模式等级上限开启，直达99级！");
                        clearMessagePending = false;

                    }

                    break;

                case 20:

                    drawGameScene(g);
                    drawAchievements(g);
                    break;

                case 21:

                    drawGameScene(g);
                    drawStageSelect(g);
                    drawSoftKeys(g, true, true);
                    break;

                case 33:

                    fillScreen(g, 0);
                    g.setColor(0);
                    drawPanel(g, 0, 0, 320, 240);
                    drawRanking(g);
                    g.setClip(0, 0, 320, 240);
                    drawRightButton(g, 317, 235);
                    break;

                case 0:
                case 11:
                case 12:
                case 14:
                case 18:
                case 19:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                default:
                    break;

            }

        }

        // Overlays are painted after the screen and are skipped entirely while paused.
        // hideOverlays hides only the cinematic ones, not the popup, footer or loading screen.
        if (!paused) {

            if (!hideOverlays) {

                if (fadeOverlay) {

                    updateFade();
                    drawFade(g);

                }

                if (shaking && !inTransition) {

                    applyShake(g);

                }

                if (letterboxOn) {

                    // Height grows by letterboxSpeed until it reaches 60, so it can overshoot 60
                    // by up to letterboxSpeed-1. Shrinking likewise can go below 0.
                    if (letterboxHeight < 60) {

                        letterboxHeight += letterboxSpeed;

                    }

                } else if (letterboxHeight > 0) {

                    letterboxHeight -= letterboxSpeed;

                }

                g.setColor(0);
                g.fillRect(0, 0, 320, letterboxHeight);
                g.fillRect(0, 240 - letterboxHeight, 320, letterboxHeight);

                if (showCursor) {

                    cursorActor.draw(g, 160, 120, false, false, false);
                    cursorActor.update2();

                }

                if (showDialogBox) {

                    updateDialog();
                    drawDialog(g, false);

                }

                if (showCredits) {

                    scrollCredits();
                    drawCredits(g);

                }

                if (showCaption) {

                    drawCaption(g);

                }

                if (flashing) {

                    drawFlash(g);

                }

            }

            if (popupVisible) {

                drawPopup(g);

            }

            if (showFooter) {

                drawFooter(g);

            }

            // The loading screen is drawn last and covers everything. It ends only when its
            // animation is finished and more than loadingMinFrames frames have passed.
            if (loading) {

                fillScreen(g, 0);
                loadingActor.draw(g, loadingActor.x, loadingActor.y, false, false, false);
                loadingActor.update2();
                loadingFrames++;
                if (loadingActor.finished && loadingFrames > loadingMinFrames) {

                    loading = false;

                }

            }

        }

    }

    private void drawSoftKeys(Graphics g, boolean left, boolean right) {

        // Soft keys stay hidden while any dialog is queued.
        if (dialogQueue.isEmpty()) {

            if (left) {
                drawLeftButton(g, 0, 240);
            }
            if (right) {
                drawRightButton(g, 320, 240);
            }

        }

    }

    /**
     * A full redraw and the state refresh happen before painting, so this frame already reflects
     * them.
     */
    public final void paint(Graphics g) {

        if (fullRedraw) {

            redrawAll(g);

        }

        if (needsRefresh) {

            refreshState();

        }
        paintTransition(g);

    }

    private static void drawSoundSetting(Graphics g) {
        drawPanel(g, 0, 0, 320, 240);
        g.setColor(0);
        g.drawString("声音:", 320 - g.getFont().stringWidth("声音:") >> 1, 120, 20);
        if (soundOn) {
            // The on/off value starts right after the centred label: the label's start x plus its
            // width. This assumes g's font is mainFont, as paintGame sets it.
            g.drawString("开", (320 - g.getFont().stringWidth("声音:") >> 1) + mainFont.stringWidth("声音:"), 120, 20);
        } else {
            g.drawString("关", (320 - g.getFont().stringWidth("声音:") >> 1) + mainFont.stringWidth("声音:"), 120, 20);
        }
    }

    private void handleSoundToggleInput() {

        // these keys are ignored on this screen
        if (keyPressed(260)) {

        } else if (keyPressed(2056)) {

        } else if (keyPressed(513)) {

        } else if (keyPressed(1026)) {

        } else if (keyPressed(64)) {

            // Back returns to whichever screen opened the sound setting.
            changeScreen(lastScreenState, 2, null);

        } else if (keyPressed(176)) {

            soundOn = !soundOn;
            if (soundOn) {

                // -1 means no track is set yet, so playback starts from track 0.
                if (musicId == -1) {

                    musicId = 0;

                }
                // The current track is stopped first so that only one track plays at a time.
                stopCurrentMusic();
                playMusic(musicId, musicLoopCount);

            } else {

                stopCurrentMusic();

            }

        }

    }

    private void drawExitConfirm(Graphics g) {

        fillScreen(g, 0);
        drawPanel(g, 0, 0, 320, 240);
        g.setColor(0x000000);
        g.drawString("确认退出？", 320 - g.getFont().stringWidth("确认退出？") >> 1, 120, 20);
        drawSoftKeys(g, true, true);

    }

    public final void spawnBullets(int count, int x, int y, int variant, int mode) {

        for (int i = 0; i < count; i++) {

            Particle particle = new Particle(variant, x, y, mode);
            particles.add(particle);

        }

    }

    private void drawBullets(Graphics graphics, ObjectList list) {

        graphics.setColor(255, 255, 255);
        for (int i = 0; i < list.size; i++) {

            Particle p;
            // position from the origin along the particle's angle, growing with its age
            (p = (Particle) list.get(i)).phase = (int) (p.posX + (float) ((p.speed + p.maxAge * p.age) * 1) * (float) Math.cos(p.angle));
            // Screen y grows downward, so the sine term is negated to make angles count
            // counter-clockwise. For example, with speed 2, maxAge 1 and age 3 the distance is 2 +
            // 1*3 = 5, so angle 0 puts the particle at posX+5 and angle π/2 puts it at posY-5.
            p.timer = (int) (p.posY + (float) ((p.speed + p.maxAge * p.age) * -1) * (float) Math.sin(p.angle));

            switch (p.variant) {

                case 0:
                    drawTileFrame(graphics, p.frame, getImage(25), p.phase, p.timer, 0, 0, 11, 14);
                    break;
                case 1:
                    drawTileFrame(graphics, p.frame, getImage(26), p.phase, p.timer, 0, 0, 11, 14);
                    break;
                case 2:
                    drawTileFrame(graphics, p.frame, getImage(27), p.phase, p.timer, 0, 0, 11, 14);
                    break;
                case 3:
                    drawTileFrame(graphics, p.frame, getImage(28), p.phase, p.timer, 0, 0, 11, 14);
                    break;

            }
            // While an event runs, particles are still drawn but their frame, age and death checks
            // pause.
            if (!eventActive) {

                // The frame stops at 5. Kinds 0, 1 and 2 die when it reaches 5, so they live at
                // most five unfrozen frames.
                if (p.frame < 5) {

                    p.frame++;

                }

                p.drag++;

                // p.drag % 1 is always 0, so age goes up on every frame that is not frozen by an
                // event, and the distance grows by maxAge per frame.
                if (p.drag % 1 == 0) {

                    p.age++;

                }

                if (p.kind == 0) {

                    if (p.phase < p.posX - 60 || p.phase > p.posX + 60 || p.timer < p.posY - 60 || p.timer > p.posY + 60) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 1) {

                    // Kind 1 falls until it is 40 px below groundY, or dies on frame 5, whichever
                    // comes first.
                    if (p.timer > groundY + 40) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 2) {

                    if (p.phase < p.posX - 30 || p.phase > p.posX + 30 || p.timer < p.posY - 30 || p.timer > p.posY + 30) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 3) {

                    // Kind 3 ignores distance and dies only once it is both on its last frame and
                    // past the right screen edge.
                    if (p.frame == 5 && p.phase > 320) {

                        p.dead = true;

                    }

                }

            }
        }
    }

    private void drawGameScene(Graphics g) {

        fillScreen(g, 0);
        for (int i = 0; i < actorList.size; i++) {

            Actor actor;
            if ((actor = (Actor) actorList.get(i)).hasFlag(64)) {

                actorList.remove(actor);

            }

        }
        // Actors are copied into an array and sorted before drawing. Draw order follows:
        // background, scrolling items, ground, ordinary actors, bullets, kind 17, kind 19,
        // letterbox, HUD, then kind 18 on top of the HUD.
        Actor[] actors = new Actor[actorList.size];
        for (int i = 0; i < actorList.size; i++) {

            actors[i] = (Actor) actorList.get(i);

        }
        sortSprites(actors, actorList.size);
        g.drawImage(getImage(3), 0, 0, 0);
        drawParticles(g);
        g.drawImage(getImage(4), 0, 55, 0);
        for (int i = 0; i < actors.length; i++) {

            if (actors[i].sprite != null) {

                // Kinds 17, 18 and 19 are skipped here because the passes below draw them in their
                // own layers.
                if (actors[i].kind == 17 || actors[i].kind == 18 || actors[i].kind == 19) {

                    continue;

                }
                actors[i].draw(g);
            }

        }
        if (!particles.isEmpty()) {

            for (int i = 0; i < particles.size; i++) {

                if (((Particle) particles.get(i)).dead) {

                    particles.removeAt(i);

                }

            }

            drawBullets(g, particles);

        }

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].sprite != null) {

                if (actors[i].kind == 17) {

                    actors[i].draw(g);

                }

            }

        }

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].sprite != null) {

                if (actors[i].kind == 19) {

                    actors[i].draw(g);

                }

            }

        }

        g.setColor(0);
        g.fillRect(0, 0, 320, letterboxHeight);
        g.fillRect(0, 240 - letterboxHeight, 320, letterboxHeight);
        drawTurnIndicator(g);
        drawHud(g);
        drawStats(g);

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].sprite != null) {

                if (actors[i].kind == 18) {

                    actors[i].draw(g);

                }

            }

        }

        drawNavButtons(g, true, true);
        drawDamageTexts(g);

        if (showAttack) {

            attackActor.draw(g, 160, 120, false, false, false);
            attackActor.update2();

            if (attackActor.getState() == 0) {

                // applyUnitEffects runs on every frame where the attack animation is in state 0
                // with a non-empty raw box, not once per animation.
                if (attackActor.getRawBounds(false)[0] != 0 || attackActor.getRawBounds(false)[1] != 0 || attackActor.getRawBounds(false)[2] != 0 || attackActor.getRawBounds(false)[3] != 0) {

                    applyUnitEffects();

                }

            }

            if (attackActor.finished) {

                showAttack = false;

            }

        }

        if (showHit) {

            hitActor.draw(g, 160, 120, false, false, false);
            hitActor.update2();
            if (hitActor.getState() == 0) {

                // hitLanded is only ever set here, never cleared, so it stays true until other
                // code resets it.
                if (hitActor.getRawBounds(false)[0] != 0 || hitActor.getRawBounds(false)[1] != 0 || hitActor.getRawBounds(false)[2] != 0 || hitActor.getRawBounds(false)[3] != 0) {

                    hitLanded = true;

                }

            }

            if (hitActor.finished) {

                showHit = false;

            }

        }

        if (showStageBanner) {

            stageBannerActor.draw(g, 160, 120, false, false, false);
            stageBannerActor.update2();
            // The hint image shows either always, or otherwise only on the first level in mode 0.
            if (hintAlways) {

                g.drawImage(getImage(60), 133, 160, 0);

            } else if (gameMode == 0 && score < 1) {

                g.drawImage(getImage(60), 133, 160, 0);

            }

            if (stageBannerActor.finished) {

                showStageBanner = false;

            }

        }

    }

    private static void drawParticles(Graphics graphics) {

        if (!backgroundList.isEmpty()) {

            for (int i = 0; i < backgroundList.size; i++) {

                Template item;
                // Items scroll left by their width value each frame and are dropped once their x
                // drops below -206. frameCount holds x, flags holds y, and height picks the image.
                if ((item = (Template) backgroundList.get(i)).frameCount < -206) {

                    backgroundList.removeAt(i);

                }

            }

        }
        if (!backgroundList.isEmpty()) {

            for (int i = 0; i < backgroundList.size; i++) {

                Template item = (Template) backgroundList.get(i);
                item.frameCount += item.width;
                if (item.height == 0) {

                    graphics.drawImage(getImage(5), item.frameCount, item.flags, 0);

                } else if (item.height == 1) {

                    graphics.drawImage(getImage(6), item.frameCount, item.flags, 0);

                } else if (item.height == 2) {

                    graphics.drawImage(getImage(7), item.frameCount, item.flags, 0);

                }

            }

        }
    }

    private static void drawHud(Graphics g) {

        int s = 0;

        if (gameMode == 0) {

            int time = elapsedTime;
            g.drawImage(getImage(68), s, 0, 0);
            g.drawImage(getImage(74), 40, 0, 0);
            int shown;
            // The kill count is clamped so the progress bar never grows past its full 92 px width.
            // The text beside it still shows the raw count.
            if ((shown = killCount) > LevelTable.levels[score][1]) {
                shown = LevelTable.levels[score][1];
            }
            // Bar width scales kills to 92 px. For example, 10 of 20 kills gives 10*92/20 = 46 px.
            // The level's target in LevelTable.levels[score][1] must be non-zero.
            drawClippedImage(g, getImage(75), 34 + 40, 2 + 17, 0, 0, shown * 92 / LevelTable.levels[score][1], 11);
            String progressText = String.valueOf(killCount) + "/" + String.valueOf(LevelTable.levels[score][1]);
            // The glyph width is the strip width divided by the charset length: 96 / 12 = 8 px per
            // character.
            drawCharString(g, getImage(72), progressText, "0123456789:/", 40 + 40, 3 + 17, 96 / "0123456789:/".length(), 9, 0, s, progressText.length());
            for (int i = 0; i < levelRank(score); i++) {

                g.drawImage(getImage(76), 60 + 40 + i * 13, 1 + 8, 0);

            }

            // elapsedTime is in seconds and is shown as mm:ss, e.g. 125 gives "02:05". From 100
            // minutes on, the minutes take three digits.
            int minutes = time / 60;
            int seconds = time - minutes * 60;
            String minutesText = null;
            String secondsText = null;
            if (minutes < 10) {

                minutesText = "0" + minutes;

            } else {

                minutesText = String.valueOf(minutes);

            }
            if (seconds < 10) {

                secondsText = "0" + seconds;

            } else {

                secondsText = String.valueOf(seconds);

            }
            String timeText = minutesText + ":" + secondsText;
            drawCharString(g, getImage(72), timeText, "0123456789:/", 230, -7 + 17, 96 / "0123456789:/".length(), 9, 0, s, timeText.length());

        } else if (gameMode == 1) {

            g.drawImage(getImage(68), s, 0, 0);
            g.drawImage(getImage(77), 40, 0, 0);
            // Energy fills the same 92 px bar. maxEnergy must be non-zero.
            drawClippedImage(g, getImage(75), 34 + 40, -2 + 17, 0, 0, energy * 92 / maxEnergy, 11);
            String livesText = String.valueOf(lives);
            // 187 / 11 = 17 px per glyph in the large digit strip.
            drawCharString(g, getImage(71), livesText, "0123456789+", 242, -7 + 17, 187 / "0123456789+".length(), 22, 0, s, livesText.length());

        }
        drawTileFrame(g, 1, getImage(66), 292, 30, 0, s, 28, 31);
        // Power from 0 to 90 fills the 31 px icon from the bottom up. For example, power 45 gives
        // 45*31/90 = 15 px, drawn at y 61-15 = 46 from source row 16.
        drawClippedImage(g, getImage(66), 292, 31 + 30 - power * 31 / 90, 0, 31 - power * 31 / 90, 28, power * 31 / 90);
        // The blinking full-power marker is drawn only once power reaches 90.
        if (power < 90) {

            return;

        }
        // hudBlinkFrame is not advanced here, so the blink rate depends on whoever increments it.
        if (hudBlinkFrame % 6 < 3) {

            g.drawImage(getImage(67), 289, 61, 0);

        }

    }
}
