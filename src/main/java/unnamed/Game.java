/*
 * Runs a two-mode arcade game on a 320 by 240 MIDP canvas. The constructor starts a thread that
 * loops in run(): it samples keys with updateKeys, dispatches input through updateState by
 * screenState, then paints through paint, paintTransition and paintGame, and paintGame also
 * advances the round with updateGame while screen 10 is shown. Almost all state is static and
 * shared, including the actor and effect lists, coin and score counters, the per-stage tables from
 * GameData, and the image, animation and music caches that load lazily from resource archives.
 * Screens change through changeScreen, which calls exitState and enterState around the switch,
 * starts a transition and clears keys. Progress goes to one record store through saveGame and
 * loadGame, and unlockFlags go to another through saveScores and loadScores; option pages opened
 * by showPage return their answer through setSoundEnabled to applyMenuOption.
 */
package unnamed;

import game.Main;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas
  implements Runnable, Loadable
{
	/**
	 * Base font of the whole canvas; charWidth, lineHeight and the bar, banner and notice heights
	 * are derived from it once in the static initializer.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font font;
	// 像素
	public static final int charWidth;
	/**
	 * Row pitch of the text boxes: the font height, or charWidth + 2 when a CJK character is
	 * exactly as wide as the font is tall, so rows of square glyphs still get a gap.
	 */
	public static final int lineHeight;
	/**
	 * Only while this is set does updateMenu check the runtime before starting or continuing a
	 * game.
	 */
	public static boolean isEmulator;
	public static boolean flagA;
	public static boolean soundEnabled;
	public static Actor player;
	public static Main midlet;
	/**
	 * Instance flag; while set, updateState only waits for key bit 64 to clear it and restart the
	 * current track, and paintGame shows the pause panel instead of the screen.
	 */
	public boolean isPaused;
	/**
	 * Set from the exit screen (9); run() leaves its loop once it is true, then stops all music
	 * and destroys the MIDlet.
	 */
	public boolean isDone;
	/**
	 * Reset to false by startLevel; handleLevelSelectInput routes stage 1 through the option-1
	 * check only while it is false.
	 */
	public static boolean levelCleared;
	/**
	 * True until a mode-0 save is written; enterState(8) resets all progress while it is set, and
	 * startLevel then sets endlessCoins to 1000 and queues the tutorial.
	 */
	public static boolean firstRun;
	public static boolean gameOver2;
	/**
	 * Index into the per-stage GameData tables and into bestScores, bestStars and levelUnlocked;
	 * the selectors wrap it and the result screen clamps it so it stays in range.
	 */
	public static int stageIndex;
	/**
	 * Messages waiting to be shown; paintGame opens the head as a dialog and hideDialog removes
	 * it, so messages appear one at a time in order.
	 */
	public static ObjectList dialogQueue;
	/**
	 * Coins of mode 0, kept in 0..99999 by addCurrency and saved with the progress record.
	 */
	public static int stageCoins;
	/**
	 * Coins of mode 1, with the same 0..99999 range; startLevel sets it to 1000 on a first run.
	 */
	public static int endlessCoins;
	/**
	 * Off-screen target used by drawSpriteRegion when its toBuffer flag is set; bufferGraphics
	 * draws into this image.
	 */
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	/**
	 * One counter per bird index (kinds 5 to 15 map to 0 to 10); checkAchievements compares them
	 * with the thresholds in GameData.ACHIEVEMENTS.
	 */
	public static int[] catchCounts;
	/**
	 * Current slot, shown one-based by drawSlotSelector and used as the animation state of the
	 * player and of slotSelector when a round starts.
	 */
	public static byte selectedSlot;
	public static BitmapDrawer sceneData;
	/**
	 * One 24-byte bitmap per glyph, in the order of the index string used by loadFontData and
	 * lookupGlyph, so a character's position in that string is its row here.
	 */
	public static byte[][] fontData;
	public static int frameCount;
	/**
	 * achieved and rewardTaken run parallel to GameData.ACHIEVEMENTS; a reward can be claimed
	 * while achieved is true and rewardTaken is still false.
	 */
	public static boolean[] achieved;
	public static boolean[] rewardTaken;
	/**
	 * 0 selects the timed stage rules with targets and stars, 1 the open-ended rules with levels
	 * and experience; coins, HUD, spawning, lottery and events all branch on it.
	 */
	public static byte gameMode;
	/**
	 * playerLevel and experience belong to mode 1; startLevel sets experienceNeeded to
	 * (playerLevel + 4)² × 3, e.g. 48 at level 0.
	 */
	public static byte playerLevel;
	public static int experience;
	public static int experienceNeeded;
	public static boolean showLevelUp;
	public static Actor levelUpActor;
	/**
	 * Parallel to GameData.TASKS; findEvent marks an entry when its task fires, so a task shows
	 * once unless handleEventInput clears the mark again.
	 */
	public static boolean[] eventDone;
	public static Actor slotSelector;
	public static Actor superBirdBanner;
	public static Actor rocketActor;
	public static Actor hammerActor;
	public static Actor buttonConfirm;
	public static Actor shopArrowRight;
	/**
	 * Two stock counts kept at most 99 by addStock; option 5 and achievement reward kind 1 add to
	 * index 0, option 6 and reward kind 2 to index 1.
	 */
	public static int[] itemCounts;
	/**
	 * Option number stored by showPage, so the Dialog's answer, passed back through
	 * setSoundEnabled, reaches applyMenuOption for the same option.
	 */
	public int ownerId;
	/**
	 * Indexed by option number, matching the cases of applyMenuOption; showPage callers pass 1 to
	 * 7, and the entry becomes the Dialog's label.
	 */
	public static final String[] menuLabels;
	public static int coinsEarned;
	/**
	 * Alpha of the black layer paintGame draws over the round while fadingIn is set; fadeDirection
	 * 0 raises it and 1 lowers it by 10 each painted frame.
	 */
	public static int fadeAlpha;
	public static boolean fadingIn;
	public static int fadeDirection;
	public static Actor loadingActor;
	/**
	 * While loading is set, paintGame covers the frame with loadingActor until its animation has
	 * finished and loadingFrames has passed loadingMinFrames.
	 */
	public static boolean loading;
	public static int loadingMinFrames;
	public static int loadingFrames;
	/**
	 * Selected achievement, wrapped by updateAchievements within 0 to achievementNames.length - 1.
	 */
	public static byte achievementIndex;
	public String[] rankScoreTexts;
	public String[] rankNames;
	public static String playerName;
	public static String lastMessage;
	/**
	 * Main menu cursor; initMenu starts it on entry 1 when a save exists and on entry 0 otherwise.
	 */
	public byte menuSelection;
	/**
	 * While set, the main menu shows overwriteLines, ignores cursor keys, and confirm deletes the
	 * save instead of acting on menuSelection.
	 */
	public boolean overwritePromptOpen;
	/**
	 * waveActive means a loaded wave is on screen and regular spawning waits until its birds are
	 * gone; birdsRetreating means mode 1 has paused spawning until no live birds remain.
	 */
	public static boolean waveActive;
	public static boolean birdsRetreating;
	/**
	 * Rising score texts; each Template uses name as the text, x and y as the position and type as
	 * the y where it is removed.
	 */
	public static ObjectList floatingTexts;
	/**
	 * Every actor of the round, the player included; drawGameScene removes those flagged 64 and
	 * draws the rest in sorted order.
	 */
	public static ObjectList spriteList;
	public static boolean superBirdCaught;
	/**
	 * Scrolling background items; in each Template x and y are the position, width is the signed
	 * step per frame and height picks image 5, 6 or 7.
	 */
	public static ObjectList cloudList;
	/**
	 * 1 makes drawDialog skip its border; showMessage sets it back to 0 for each new message.
	 */
	public static byte dialogStyle;
	/**
	 * Frame counter of the current screen: round timers, spawn schedule, clock and menu bobbing
	 * read it, and updateGame treats 0 as the start of a round.
	 */
	public static int animTick;
	/**
	 * Shared by the tutorial blink and the round's timed kind-15 spawn; updateTutorial sets it to
	 * 0 before the round begins.
	 */
	public static int cycleTimer;
	/**
	 * Mode-0 countdown in seconds, set to 150 by startLevel and lowered once per 15 round frames.
	 */
	public static int secondsLeft;
	public static int endlessSeconds;
	/**
	 * Charge from 0 to 90, one step per 15 round frames; the HUD gauge fills with it, blinks when
	 * full, and runLottery empties it.
	 */
	public static int power;
	public static int shotCount;
	public static int hitCount;
	public int groundY;
	public ObjectList sparkleList;
	public static byte blinkTimer;
	/**
	 * Mode-0 frame count used by type-2 tasks that name no stage; updateGame caps it at 15 ×
	 * GameData.TASKS[5][1].
	 */
	public static int progress;
	/**
	 * eventActive shows the image of eventIndex and sends input to handleEventInput; eventIndex -1
	 * means no event is waiting.
	 */
	public static boolean eventActive;
	public static byte eventIndex;
	public static boolean showLotteryPrize;
	public static Actor lotteryActor;
	public static int lotteryPrize;
	/**
	 * Compared with the stage's GameData.STAGE_TARGETS row by updateStars; column 0 names the bird
	 * index that counts (or -1) and column 1 is the target the HUD bar fills towards.
	 */
	public static int taskProgress;
	/**
	 * Sum of the multipliers of birds caught in this stage; addScore copies it into bestScores
	 * when it is higher.
	 */
	public static int stageScore;
	/**
	 * Per-stage records saved with progress; bestScoreBefore and bestStarsBefore keep the values
	 * from the start of the current stage.
	 */
	public static int[] bestScores;
	public static int bestScoreBefore;
	public static int bestStarsBefore;
	public static int[] bestStars;
	/**
	 * Per-stage unlock flags; a first run unlocks stage 0 alone, and a stage that times out with
	 * at least one star unlocks the next.
	 */
	public static boolean[] levelUnlocked;
	/**
	 * Set by the hammer animation; updateGame counts stunTimer while it holds and clears it on the
	 * next multiple of 75.
	 */
	public static boolean frozen;
	public static boolean rocketActive;
	public static boolean hammerActive;
	public static int stunTimer;
	public static boolean timeUp;
	public static boolean hideOverlays;
	public static boolean gameOver;
	public static int menuY;
	/**
	 * Raised after leaving a round from the game menu; confirm saves and shows a toast, key bit 64
	 * closes it without saving.
	 */
	public static boolean showSavePrompt;
	public static byte gameMenuIndex;
	public static Actor gameMenuCursor;
	public static boolean keyLocked;
	public static String lastText;
	public static int comboA;
	public static int comboB;
	public static String[] overwriteLines;
	public String[] pageLines;
	public String pageText;
	/**
	 * Starts at 1 so the page modulo in the text screens has a non-zero divisor before
	 * drawPagedText has computed the real count.
	 */
	public static byte textPageCount = 1;
	public byte menuCursor;
	public static byte textPage;
	public static int shopCursor;
	public int menuSize;
	public Actor shopArrowLeft;
	public boolean popupOpen;
	public boolean popupClosing;
	public static long frameStart;
	/**
	 * Target frame rate for run(); 15 gives a budget of 1000 / 15 = 66 ms per frame.
	 */
	public static long framesPerSecond;
	public static boolean bannerShown;
	/**
	 * screenState is the screen being run and painted, lastScreenState the one before the last
	 * changeScreen (back keys return there), and nextScreen a non-zero screen queued by enterState
	 * to replace the requested one.
	 */
	public static byte screenState;
	public static byte lastScreenState;
	public static byte nextScreen;
	/**
	 * Frames of the intro; drawIntro swaps the image at 30 and moves to the sound question after
	 * 60.
	 */
	public static int introTimer;
	public int stepIndex;
	public boolean inTransition;
	public boolean dialogDone;
	public boolean dialogAccepted;
	public int selectedOption;
	public int maxOptions;
	public Actor rightActor;
	public static Image backImage;
	/**
	 * While set, the round clock stops and paintGame draws the typed dialog each frame, with
	 * advanceTextPage taking its keys.
	 */
	public static boolean storyTextVisible;
	public static String dialogTitle;
	public static int hasIcon;
	public static String[] textLines;
	// 剧情对话文本
	public static char[][] charRows;
	/**
	 * Mark digits of the current page, one per character, read for characters shown as '&' in
	 * charRows[0].
	 */
	public static String colorCodes;
	public static int pageRows;
	// 行/对话显示
	public static final int charsPerLine;
	/**
	 * Character range of textLines[0] on the current page; pageCursor counts how many are typed so
	 * far, and charTimer with charDelay paces the typing.
	 */
	public static int pageStart;
	public static int pageEnd;
	public static int pageCursor;
	public static int charDelay;
	public static int charTimer;
	public static boolean onLastPage;
	public static int creditsReveal;
	public static int scrollMax;
	public static boolean scrollEnabled;
	/**
	 * RGB colors of the marked sections of the current text, parsed by openText from their
	 * 8-character codes.
	 */
	public static int[] barColors;
	public static final int bottomBarHeight;
	public static final int bottomBarY;
	public static int buttonWidth;
	public static final int titleBarHeight;
	public static final int titleBarY;
	public static final int titleTextY;
	public static final int bottomTextY;
	public static int creditCount;
	public static Image creditImage;
	public static int[] creditSpeeds;
	public static int captionTimer;
	public static int flashCount;
	public static int pointerY;
	public static int shakeIndex;
	public static int shakeDuration;
	public static int hintIndex;
	public static int slotIndex;
	public static int slotCount;
	public static boolean bannerActive;
	public static String bannerText;
	public static int bannerTimer;
	public static final int bannerHeight;
	public static final int bannerTop;
	public static final int bannerTextY;
	public static boolean dialogActive;
	public static String[] dialogLines;
	public static final int confirmHeight;
	public static final int confirmTop;
	public static boolean toastVisible;
	public static String[] noticeLines;
	public static int noticeTimer;
	public static final int noticeHeight;
	public static final int noticeTop;
	public static final int noticeTextY;
	public static boolean hintOpen;
	public static String hintText;
	public static int hintX;
	public static int hintTimer;
	public static boolean keyHeld;
	public static int isoOffsetX;
	public static int isoOffsetY;
	public static int tileWidth;
	public static int tileHeight;
	public static boolean captionVisible;
	public static String[] storyLines;
	public static int storyIndex;
	public static boolean isPause;
	public static Image pauseImage;
	public static int pauseCursor;
	public static int pauseX;
	public static int pauseY;
	public static boolean fadeActive;
	public static boolean fadeDone;
	public static int fadeMode;
	public static int fadeLevel;
	public static boolean isDeathScreen;
	public static int deathTimer;
	public static int deathFrame;
	public static boolean reviveOffered;
	public static boolean reviveUsed;
	public static int reviveTimer;
	public static int reviveCost;
	/**
	 * applyShake alternates entries 0 and 1, so the view jumps by 3,3 pixels on every other call.
	 */
	public static final int[] shakeOffsetsX;
	public static final int[] shakeOffsetsY;
	public static boolean choicesShown;
	public int choiceCount;
	public String[] choiceTexts;
	public int choiceCursor;
	public static int toastTimer;
	public static int shopCount;
	public static boolean shopOpen;
	public static boolean eventsBlocked;
	public int eventMode;
	public static boolean directionalMode;
	public static boolean hasted;
	public static boolean hideEffects;
	public static boolean debugBoxes;
	public static int cameraX;
	public static int cameraY;
	public static int arrivedCount;
	public static int levelUpTimer;
	public static int savedFlagCount;
	public static int itemPrice;
	public static int itemCount;
	public static int itemIndex;
	public static int itemTimer;
	public static Random random;
	public static String[] tips;
	public static int tipIndex;
	public static int[] rankScores;
	public static int rankIndex;
	public static int rankCount;
	public static boolean rankShown;
	public static Actor effectActor;
	public static boolean effectsOn;
	public static boolean vibrateOn;
	/**
	 * Frame images shared by all animations, indexed like ImageNames.imageFiles; animCache holds
	 * parsed animations by kind and animFlags their flag words.
	 */
	public static Image[] animFrames;
	public static SpriteAnim[] animCache;
	public static int animCount;
	public static int[] animFlags;
	/**
	 * Lazy cache for getImage, indexed like ResourcePaths.paths; a null slot is reloaded on the
	 * next request.
	 */
	public static final Object[] imageCache;
	/**
	 * Index of the archive opened last by openEntryStream, 6 bytes per entry; getEntryLength reads
	 * it and the callers null it after closing the stream.
	 */
	public static byte[] indexBuffer;
	public static int archiveEntryCount;
	/**
	 * One realized player per music archive entry, created on first play; currentMusic and
	 * currentLoops record the last track and loop count asked for, even while music is off.
	 */
	public static Player[] musicPlayers;
	public static boolean musicOn;
	public static int currentMusic;
	public static int currentLoops;
	/**
	 * Time of the last music start, load or stop; playMusic sleeps 100 ms when less than that has
	 * passed.
	 */
	public static long lastMusicTime;
	// key state bit masks
	public static int heldKeys;
	/**
	 * Key bits that went down in this update, computed by updateKeys from the change in
	 * rawKeyBits.
	 */
	public static int pressedKeys;
	public static int bossPhase;
	/**
	 * pendingPressKeys holds the first-press mask waiting for a repeat, updatesSincePress counts
	 * updates since then, and doublePressedKeys holds a detected double press.
	 */
	public static int doublePressedKeys;
	public static int pendingPressKeys;
	public static int updatesSincePress;
	/**
	 * Bits set and cleared by keyPressed and keyReleased on the event thread; updateKeys samples
	 * them once per frame.
	 */
	public static int rawKeyBits;
	public static int[] flagSlots;
	/**
	 * Seven flags stored apart from the progress record; saveScores and loadScores keep entries 0
	 * to 5. Entry 1 at 1 enables mode 1 and the later stages, entry 4 at 1 sets hasBonus.
	 */
	public static int[] unlockFlags;
	/**
	 * Shows the extra image under score texts and the banner; without it that image appears in
	 * mode 0 on stage 0 only.
	 */
	public static boolean hasBonus;
	/**
	 * Set when the last stage is passed for the first time; the result screen queues its message
	 * once and clears it.
	 */
	public static boolean goalReached;
	/**
	 * Saved flag set together with goalReached; once set, key bit 64 on the result screen leads to
	 * the main menu instead of the next stage.
	 */
	public static boolean endlessUnlocked;
	public static boolean stopThread;
	public static Graphics gfx;
	public static boolean initialized;
	public static boolean loaded;
	public static int offsetX;
	public static int offsetY;
	public static int[] tempValues;
	public static byte selection;
	public static int[] stageData;
	public byte subState;
	// 过渡
	public static int transitionEffect = -1;
	public static boolean showFooter;
	public static boolean shaking;
	public static boolean showCredits;
	public static boolean fadeOverlay;
	public static boolean flashing;
	public static boolean needsRefresh;
	public static boolean fullRedraw;
	/**
	 * Height of the black bars at top and bottom; paintGame moves it by letterboxSpeed per frame,
	 * up while letterboxOn is set and below 60, down towards 0 otherwise.
	 */
	public static int letterboxHeight;
	public static int letterboxSpeed;
	public static boolean showCursor;
	public static Actor cursorActor;
	public static boolean letterboxOn;
	public static boolean resultVisible;
	// 对话栏展开动画
	public static int barExtent;
	public static int barDirection;
	public static boolean barVisible;
	public static int titleX;
	public static Image iconImage;
	/**
	 * Depending on the effect, wipeSpanX and wipeSpanY are the targets for wipeWidth and
	 * wipeHeight, a strip pitch, or a center coordinate.
	 */
	public static int wipeSpanX;
	/**
	 * Strip count per axis for effects 0 to 2; 9 strips 40 pixels apart span 360 pixels, past the
	 * 320-pixel width.
	 */
	public static int stripCount;
	public static int wipeWidth;
	public static int wipeSpanY;
	public static int wipeHeight;
	/**
	 * Per-frame steps for wipeWidth and wipeHeight; each use adds one, so the steps grow every
	 * frame.
	 */
	public static int wipeWidthStep;
	public static int wipeHeightStep;
	/**
	 * Band count for effect 19; columnCount is the column count for effect 20.
	 */
	public static int bandCount;
	public static int columnCount;
	public static int viewportY;
	public static int lives;
	public static boolean hudVisible;
	public byte linesPerPage;
	public static int textTimer;
	public static String footerText;
	public static int footerX;
	public static String[] toastLines;
	public static int bannerX;
	public static String[] creditLines;
	public static int creditsHeight;
	public static int creditsTop;
	public static String[] captionLines;
	public static boolean captionTextShown;
	public static Image captionImage;
	public static int captionY;
	public static int captionImageX;
	public static int captionImageY;
	public String[] choiceLabels;
	public int choiceIndex;
	public static String[] cachedStrings;
	public static ObjectList effectList;
	public static int worldTime;
	/**
	 * Switches sortSprites from the posY × sortWeight merge sort to a pairwise overlap test on
	 * projected footprints.
	 */
	public static boolean isometricSort;
	/**
	 * Bits that went up in this update; resetKeys also adds the bits pressed in the same update.
	 */
	public static int releasedKeys;

	static {
		font = smallFont;
		// Width of one CJK character, the cell size of the typed dialog text.
		charWidth = font.charWidth('中');
		lineHeight = (charWidth == font.getHeight()) ? charWidth + 2 : font.getHeight();
		isEmulator = false;
		flagA = false;
		soundEnabled = true;
		firstRun = true;
		dialogQueue = new ObjectList();
		stageCoins = 0;
		endlessCoins = 0;
		// Eleven counters, one per bird kind 5 to 15.
		catchCounts = new int[11];
		selectedSlot = 0;
		sceneData = new BitmapDrawer();
		achieved = new boolean[GameData.ACHIEVEMENTS.length];
		rewardTaken = new boolean[GameData.ACHIEVEMENTS.length];
		gameMode = 0;
		playerLevel = 0;
		experience = 0;
		experienceNeeded = 0;
		showLevelUp = false;
		eventDone = new boolean[GameData.TASKS.length];
		itemCounts = new int[2];
		menuLabels = new String[] { "", "关卡激活", "金钱", "时间", "双倍金钱", "火箭", "晕锤", "超级大礼包" };
		coinsEarned = 0;
		achievementIndex = 0;
		playerName = null;
		lastMessage = null;
		waveActive = true;
		birdsRetreating = false;
		floatingTexts = new ObjectList();
		spriteList = new ObjectList();
		superBirdCaught = false;
		cloudList = new ObjectList();
		dialogStyle = 0;
		cycleTimer = 0;
		secondsLeft = 0;
		endlessSeconds = 0;
		power = 0;
		shotCount = 0;
		hitCount = 0;
		blinkTimer = 0;
		progress = 0;
		eventActive = false;
		eventIndex = -1;
		showLotteryPrize = false;
		lotteryPrize = 0;
		bestScores = new int[GameData.STAGE_TARGETS.length];
		bestScoreBefore = 0;
		bestStarsBefore = 0;
		bestStars = new int[GameData.STAGE_TARGETS.length];
		levelUnlocked = new boolean[GameData.STAGE_TARGETS.length];
		frozen = false;
		rocketActive = false;
		hammerActive = false;
		stunTimer = 0;
		timeUp = false;
		hideOverlays = false;
		menuY = 110;
		showSavePrompt = false;
		gameMenuIndex = 0;
		lastText = "";
		comboA = 0;
		comboB = 0;
		framesPerSecond = 15L;
		textLines = new String[4];
		charRows = new char[2][];
		pageRows = 2;
		// Characters per dialog row within 305 pixels of text width, e.g. 25 when charWidth is 12.
		charsPerLine = 305 / charWidth;
		charDelay = 0;
		// Two text rows plus 12 pixels of padding; the bar sits on the bottom edge of the
		// 240-pixel screen.
		bottomBarHeight = lineHeight * 2 + 12;
		bottomBarY = 240 - bottomBarHeight;
		buttonWidth = charWidth * 4 + 20;
		titleBarHeight = lineHeight + 10;
		// Title tab above the bottom bar with a 3-pixel gap.
		titleBarY = 240 - bottomBarHeight - 3 - titleBarHeight;
		// Centres the text row vertically inside the title tab.
		titleTextY = titleBarY + (titleBarHeight - lineHeight) / 2;
		bottomTextY = bottomBarY + 5;
		creditSpeeds = new int[] { 30 };
		bannerHeight = lineHeight + 10;
		// Banner, confirm and notice boxes are one text row plus 10 pixels, centred on y 120.
		bannerTop = 120 - bannerHeight / 2;
		bannerTextY = bannerTop + 5;
		confirmHeight = lineHeight + 10;
		confirmTop = 120 - confirmHeight / 2;
		noticeHeight = lineHeight + 10;
		noticeTop = 120 - noticeHeight / 2;
		noticeTextY = noticeTop + 5;
		fadeDone = true;
		fadeMode = -1;
		shakeOffsetsX = new int[] { 3, 0 };
		shakeOffsetsY = new int[] { 3, 0 };
		choicesShown = false;
		// Seeded from the clock so spawn picks and lottery draws differ between runs.
		random = new Random(System.currentTimeMillis());
		rankCount = 0;
		// One cache slot per resource path, so getImage can use a path index as its slot.
		imageCache = new Object[ResourcePaths.paths.length];
		currentMusic = 0;
		// -1 asks setLoopCount for endless looping.
		currentLoops = -1;
		flagSlots = new int[32];
		unlockFlags = new int[7];
		hasBonus = false;
		goalReached = false;
		endlessUnlocked = false;
	}

	public static Game getGame()
	{
		return Main.game;
	}

	public Game(Main midlet) {
		this.sparkleList = new ObjectList();
		this.pageText = "";
		this.menuSize = UiText.gameMenuItems.length;
		this.selectedOption = 0;
		this.maxOptions = 1;
		Game.midlet = midlet;
		// Starts on the intro screen (1); enterState(1) preloads its two images before the font
		// and saves are read.
		changeScreen((byte) 1, 6, null);
		setFullScreenMode(true);
		// Bitmap glyphs for drawSpacedText come from resource path 29.
		loadFontData(ResourcePaths.paths[29]);
		// The progress record is read only when the store exists and holds a record, so a fresh
		// install keeps the static defaults.
		if (hasSaveRecord()) {
			loadGame();
		}
		// Reads unlockFlags from their own store.
		initResources();
		// The game thread starts last, once all state above is ready, and runs run() until isDone
		// is set.
		new Thread(this).start();
	}

	private void showPage(int ai_count, String pageStr, int pageIndex) {
		if (String.valueOf(ai_count).length() == 1)
			new StringBuffer().append("00").append(String.valueOf(ai_count)).toString();
		else if (String.valueOf(ai_count).length() == 2)
			new StringBuffer().append("0").append(String.valueOf(ai_count)).toString();
		else
			String.valueOf(ai_count);
		this.ownerId = ai_count;
		// The Dialog gets the option's label from menuLabels, the page text and pageIndex / 10,
		// e.g. 4 for 40, and becomes the current displayable.
		Dialog pageDia = new Dialog(midlet, this, "196", "001", null, null, pageIndex / 10, menuLabels[this.ownerId], pageStr, "13000000000");
		pageDia.owner = this;
		Main.display.setCurrent(pageDia);
	}

	/**
	 * mi_open is the Dialog's answer: true applies the option stored in ownerId, false runs its
	 * decline path in applyMenuOption.
	 */
	public final void setSoundEnabled(boolean mi_open) {
		if (mi_open) {
			getGame().applyMenuOption(true, this.ownerId);
		} else {
			getGame().applyMenuOption(false, this.ownerId);
		}
	}

	private static void loadFontData(String path) {
		try {
			// The path is resolved as an absolute resource through String's class.
			InputStream is = ("").getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			// one 24-byte bitmap per character of the glyph index string
			fontData = new byte["\u680f\u5177\u9053\u5e01\u4f60\u5f13\u5f39\u671f\u5468\u62bd\u95f4\u65f6\u4f59\u5269\u6807\u76ee\u52a1\u6c11\u5168\u96c4\u82f1\u661f\u65b0\u6b7b\u4e0d\u91cd\u6d74\u9996\u4e4b\u7ecf\u8eab\u751f\u6c42\u91ce\u8352\u8def\u6307\u4ed9\u7ea2\u62b9\u4e00\u9876\u704c\u9190\u918d\u65b9\u7b11\u5634\u4eba\u8fbe\u730e\u58eb\u536b\u7a7a\u5c04\u56db\u60c5\u6fc0\u5929\u51b2\u706b\u70c8\u5bb6\u4e13\u8a00\u8bed\u820c\u5b66\u9e49\u9e66\u738b\u51fb\u72d9\u67aa\u795e\u5584\u76ca\u591a\u4e2d\u53d1\u767e\u5feb\u624b\u75be\u773c\u9e1f\u7684\u6012\u6124\u8749\u6355\u8782\u87b3\u6240\u6709\u5c0f\u5e90\u8305\u51fa\u521d\u53f7\u79f0\u9875\u7ffb\u952e\u610f\u4efb\u6309\u533a\u793e\u5219\u89c4\u8be2\u67e5\u52b1\u5956\u5206\u79ef\u5c31\u6210\u7eed\u7ee7\u5305\u793c\u5927\u503c\u6218\u6311\u7f51\u8054\u5e97\u5546\u7ea7\u8d85\u7f6e\u8bbe\u4e3b\u56de\u52a9\u5e2e\u5b58\u4fdd\u5355\u83dc\u620f\u6e38\u91d1\u5e93\u5b570"
					.length()][24];

			// Reads row by row; a short or missing resource stops at the failing byte, logs, and
			// leaves the remaining rows zero-filled as allocated.
			for (int i = 0; i < fontData.length; i++) {
				for (int j = 0; j < fontData[0].length; j++) {
					fontData[i][j] = dis.readByte();
				}
			}
			dis.close();
		} catch (Exception e) {
			logError(e.toString() + "12字库加载错误" + path);
		}
	}

	/**
	 * character must occur in the index string, since its position is used directly as the row
	 * index. The returned array is the shared fontData row itself, so writing to it changes the
	 * glyph for every later draw.
	 */
	private static byte[] lookupGlyph(String character) {
		return fontData["\u680f\u5177\u9053\u5e01\u4f60\u5f13\u5f39\u671f\u5468\u62bd\u95f4\u65f6\u4f59\u5269\u6807\u76ee\u52a1\u6c11\u5168\u96c4\u82f1\u661f\u65b0\u6b7b\u4e0d\u91cd\u6d74\u9996\u4e4b\u7ecf\u8eab\u751f\u6c42\u91ce\u8352\u8def\u6307\u4ed9\u7ea2\u62b9\u4e00\u9876\u704c\u9190\u918d\u65b9\u7b11\u5634\u4eba\u8fbe\u730e\u58eb\u536b\u7a7a\u5c04\u56db\u60c5\u6fc0\u5929\u51b2\u706b\u70c8\u5bb6\u4e13\u8a00\u8bed\u820c\u5b66\u9e49\u9e66\u738b\u51fb\u72d9\u67aa\u795e\u5584\u76ca\u591a\u4e2d\u53d1\u767e\u5feb\u624b\u75be\u773c\u9e1f\u7684\u6012\u6124\u8749\u6355\u8782\u87b3\u6240\u6709\u5c0f\u5e90\u8305\u51fa\u521d\u53f7\u79f0\u9875\u7ffb\u952e\u610f\u4efb\u6309\u533a\u793e\u5219\u89c4\u8be2\u67e5\u52b1\u5956\u5206\u79ef\u5c31\u6210\u7eed\u7ee7\u5305\u793c\u5927\u503c\u6218\u6311\u7f51\u8054\u5e97\u5546\u7ea7\u8d85\u7f6e\u8bbe\u4e3b\u56de\u52a9\u5e2e\u5b58\u4fdd\u5355\u83dc\u620f\u6e38\u91d1\u5e93\u5b570"
				.indexOf(character)];
	}

	private static boolean hasSaveRecord() {
		RecordStore rs = null;
		try {
			// Opening without create throws when the store is missing, which the catch turns into
			// false; a store with no records also gives false.
			if ((rs = RecordStore.openRecordStore("BirdJoy", false)).getNumRecords() <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// The store is closed on every path, the early returns included.
			closeStore(rs);
		}
	}

	private static void closeStore(RecordStore rs) {
		// Accepts null so callers can close in finally even when opening failed; close errors are
		// swallowed.
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	private void clearSave() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("BirdJoy", false);
			if (rs.getNumRecords() > 0) {
				// Deletes the record with the last issued ID, getNextRecordID() - 1, the same one
				// saveGame overwrites; ID 1 is used when the next ID is still 1.
				if (rs.getNextRecordID() == 1) {
					rs.deleteRecord(1);
				} else {
					rs.deleteRecord(rs.getNextRecordID() - 1);
				}
			}
		} catch (Exception e) {
			logError("Clear rs");
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * The write order here is the record format, and loadGame must read the same fields in the
	 * same order: firstRun, stageCoins, endlessCoins, bestScores, bestStars, levelUnlocked,
	 * achieved, eventDone, itemCounts, rewardTaken, catchCounts, endlessUnlocked, playerLevel,
	 * experience. Array lengths come
	 * from the GameData tables, so changing a table length changes the record size.
	 */
	private static void saveGame() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("BirdJoy", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// A mode-0 save clears firstRun, so the next load continues instead of starting over;
			// a mode-1 save stores firstRun as it is.
			if (gameMode == 0) {
				firstRun = false;
			}
			dos.writeBoolean(firstRun);
			dos.writeInt(stageCoins);
			dos.writeInt(endlessCoins);

			for (int i = 0; i < bestScores.length; i++) {
				dos.writeInt(bestScores[i]);
			}
			for (int i = 0; i < bestStars.length; i++) {
				dos.writeInt(bestStars[i]);
			}
			for (int i = 0; i < levelUnlocked.length; i++) {
				dos.writeBoolean(levelUnlocked[i]);
			}
			for (int i = 0; i < achieved.length; i++) {
				dos.writeBoolean(achieved[i]);
			}
			for (int i = 0; i < eventDone.length; i++) {
				dos.writeBoolean(eventDone[i]);
			}
			for (int i = 0; i < itemCounts.length; i++) {
				dos.writeInt(itemCounts[i]);
			}
			for (int i = 0; i < rewardTaken.length; i++) {
				dos.writeBoolean(rewardTaken[i]);
			}
			for (int i = 0; i < catchCounts.length; i++) {
				dos.writeInt(catchCounts[i]);
			}
			dos.writeBoolean(endlessUnlocked);

			dos.writeByte(playerLevel);
			dos.writeInt(experience);

			// The bytes are taken before the stream is closed; closing afterwards only releases
			// the stream.
			byte[] data = baos.toByteArray();
			// Overwrites the record with the last issued ID when one exists, so repeated saves
			// keep a single record; the first save adds it.
			if (rs.getNumRecords() > 0) {
				if (rs.getNextRecordID() == 1) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
				}
			} else {
				rs.addRecord(data, 0, data.length);
			}
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			logError("save");
		} finally {
			closeStore(rs);
		}
	}

	private static void loadGame() {
		DataInputStream dis = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("BirdJoy", false);
			ByteArrayInputStream bais;
			// Reads the record saveGame writes: the one with the last issued ID.
			if (rs.getNextRecordID() == 1) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
			} else {
				bais = new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1));
			}
			dis = new DataInputStream(bais);

			// Read in saveGame's order; if the record is shorter, the read that runs out throws,
			// leaving earlier fields updated and later ones unchanged.
			firstRun = dis.readBoolean();
			stageCoins = dis.readInt();
			endlessCoins = dis.readInt();

			for (int i = 0; i < bestScores.length; i++) {
				bestScores[i] = dis.readInt();
			}
			for (int i = 0; i < bestStars.length; i++) {
				bestStars[i] = dis.readInt();
			}
			for (int i = 0; i < levelUnlocked.length; i++) {
				levelUnlocked[i] = dis.readBoolean();
			}
			for (int i = 0; i < achieved.length; i++) {
				achieved[i] = dis.readBoolean();
			}
			for (int i = 0; i < eventDone.length; i++) {
				eventDone[i] = dis.readBoolean();
			}
			for (int i = 0; i < itemCounts.length; i++) {
				itemCounts[i] = dis.readInt();
			}
			for (int i = 0; i < rewardTaken.length; i++) {
				rewardTaken[i] = dis.readBoolean();
			}
			for (int i = 0; i < catchCounts.length; i++) {
				catchCounts[i] = dis.readInt();
			}
			endlessUnlocked = dis.readBoolean();

			playerLevel = dis.readByte();
			experience = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			logError("load");
		} finally {
			closeStore(rs);
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void enterState(byte state) {
		// Sets up what the entered screen needs; changeScreen skips this when returning to the
		// round (10) from a screen opened over it.
		switch (state) {
			case 1:
				// Preloads the two images drawIntro alternates.
				getImage(55);
				getImage(24);
				return;

			case 3:
				playMenuMusic();
				return;

			case 4:
				initMenu();
				return;

			case 5:
				// Help and about screens start on their first page.
				textPage = 0;
				return;

			case 6:
				textPage = 0;
				return;

			case 8:
				// A first run resets all progress to new-game values: 1000 coins, only level 0
				// unlocked, and every record array reallocated at its table length. Otherwise
				// stageIndex starts from lastUnlockedLevel().
				if (firstRun) {
					stageIndex = 0;
					bestScores = new int[GameData.STAGE_TARGETS.length];
					bestStars = new int[GameData.STAGE_TARGETS.length];
					levelUnlocked = new boolean[GameData.STAGE_TARGETS.length];
					levelUnlocked[0] = true;
					stageCoins = 1000;
					itemCounts[0] = 0;
					itemCounts[1] = 0;
					eventDone = new boolean[GameData.TASKS.length];
					achieved = new boolean[GameData.ACHIEVEMENTS.length];
					rewardTaken = new boolean[GameData.ACHIEVEMENTS.length];
					catchCounts = new int[11];
				} else {
					stageIndex = lastUnlockedLevel();
				}
				// unlockFlags[4] decides the bonus display for the coming stage.
				if (unlockFlags[4] == 1) {
					hasBonus = true;
					return;
				}
				hasBonus = false;
				return;

			case 10:
				// startLevel rebuilds the whole round, which is why changeScreen avoids calling it
				// when coming back from the game menu, shop, achievements or choices.
				startLevel();
				return;

			case 13:
				// Screen 13 silences the current track without releasing its player.
				stopMusic(currentMusic, false);
				return;

			case 14:
				return;

			case 15:
				// Cursor animation for the in-round game menu; exitState(15) releases its frames.
				gameMenuCursor = createSprite(27, 0, false);
				gameMenuCursor.setState(0, true);
				return;

			case 21:
				shopCursor = 0;
				// Arrow animations beside the selected shop row; exitState(21) releases them.
				shopArrowLeft = createSprite(25, 0, false);
				shopArrowLeft.setState(0, true);
				shopArrowRight = createSprite(26, 0, false);
				shopArrowRight.setState(0, true);
				break;

			case 100:
				// Screen 100 starts with the fade alpha and direction reset.
				resetFade();
				return;

			default:
				break;
		}
	}

	private void exitState(int state) {
		// Frees what the matching enterState or screen loaded; released images reload through
		// getImage if they are drawn again.
		switch (state) {
			case 1:
				releaseImageAt(55);
				releaseImageAt(24);
				return;

			case 3:
				return;

			case 4:
				disposeMenu();
				return;

			case 5:
			case 6:
				// Help and about screens drop the back image.
				releaseBackImage();
				break;

			case 8:
				// Images of the level select screen.
				releaseImageAt(43);
				releaseImageAt(42);
				releaseImageAt(44);
				releaseImageAt(45);
				releaseImageAt(46);
				releaseImageAt(47);
				return;

			case 10:
				cleanupLevel();
				// lotteryActor.kind is read before lotteryActor is nulled. Reversing these lines,
				// or leaving state 10 with no lotteryActor, throws a NullPointerException.
				releaseImageGroup(lotteryActor.kind);
				showLotteryPrize = false;
				showLevelUp = false;
				lotteryActor = null;
				return;

			case 14:
				return;

			case 15:
				releaseImageAt(43);
				releaseImageAt(59);
				// gameMenuCursor.kind must be read before gameMenuCursor is cleared, and
				// gameMenuCursor must be non-null on leaving state 15.
				releaseImageGroup(gameMenuCursor.kind);
				gameMenuCursor = null;
				return;

			case 17:
				releaseImageAt(43);
				releaseImageAt(61);
				releaseImageAt(62);
				releaseImageAt(63);
				releaseImageAt(64);
				releaseImageAt(46);
				releaseImageAt(47);
				return;

			case 21:
				releaseImageAt(49);
				releaseImageAt(50);
				releaseImageAt(51);
				releaseImageAt(52);
				releaseImageAt(53);
				releaseImageAt(54);
				// Both arrows are read before nulling, so screen 21 must have been entered through
				// enterState(21).
				releaseImageGroup(shopArrowRight.kind);
				shopArrowRight = null;
				releaseImageGroup(shopArrowLeft.kind);
				shopArrowLeft = null;
				return;

			case 24:
				return;

			case 28:
				return;

			case 100:
				// Leaving screen 100 drops all animation data.
				finishLoading();
				return;

			default:
				break;
		}
	}

	private static void resetFade() {
		fadeDirection = 0;
		fadeAlpha = 0;
	}

	private void finishLoading() {
		clearAnimations();
	}

	/**
	 * Screen 100 handler: key bit 64 (key codes 7 and 21 of either sign in mapKeyCode) returns to
	 * the round.
	 */
	private void returnToRoundOnBack() {
		if (isKeyPressed(64)) {
			returnToRound();
		}
	}

	/**
	 * Track 0, looping without end.
	 */
	private static void playMenuMusic() {
		playMusic(0, -1);
	}

	/**
	 * Black screen with a black 40-pixel top band, drawn for screen 3.
	 */
	private static void drawHeader(Graphics g) {
		fillScreen(g, 0);
		g.setColor(0);
		g.fillRect(0, 0, 320, 40);
	}

    /**
     * Draws the achievement window over the round: a four-row list with the selection highlighted,
     * claim markers, a scroll bar, an n/total counter and the description of the selected entry.
     */
    private void drawAchievements(Graphics g) {
        // 主面板外框
        int panelX = 72, panelY = 16, panelW = 176, panelH = 208;
        // Outer panel 176 × 208 at 72,16; each of the two inner bevels is inset 5 pixels
        // horizontally and 4 vertically from the one before.
        drawBevel(1, g, panelX, panelY, panelW, panelH,
                  Loadable.COLORS[0], Loadable.COLORS[0], 8933419, -1, -1);
        // 主面板内框
        int pInX = panelX + 5, pInY = panelY + 4, pInW = panelW - 10, pInH = panelH - 8;
        drawBevel(0, g, pInX, pInY, pInW, pInH,
                  6959633, 6959633, 13932921, -1, -1);
        drawBevel(0, g, pInX + 5, pInY + 4, pInW - 10, pInH - 8,
                  9393194, 7024908, 11563336, -1, -1);
        g.drawImage(getImage(2), 138, 31, 0);
        // Row to highlight. For achievementIndex 0..3 it is that row. Past 3 the list scrolls, so
        // the selection stays on the last row; with achievementIndex 6, rows show entries 3..6 and
        // row 3 is highlighted.
        int highlightRow = achievementIndex > 3 ? 3 : achievementIndex;
        // 列表槽位
        for (int i = 0; i < 4; i++) {
            if (i == highlightRow) {
                // The selected row is drawn twice, the second time in the highlight colors over
                // the normal ones.
                drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                          8739384, 9260858, 16772557, -1, -1);
                drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                          Loadable.COLORS[6], 9589307, Loadable.COLORS[9], -1, -1);
                continue;
            }
            drawBevel(2, g, 88, 57 + i * 18, 126, 17,
                      8739384, 9260858, 16772557, -1, -1);
        }
        // 列表条目
        if (achievementIndex < 4) {
            for (int i = 0; i < 4; i++) {
                drawSpacedText(g, UiText.achievementNames[i], 94, 60 + i * 18, 11, 2);
                if (achieved[i]) {
                    if (!rewardTaken[i]) {
                        // Frame 0 of image 1 marks a reward ready to claim, frame 1 one already
                        // taken; rows not achieved get no marker.
                        drawTileFrame(g, 0, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    } else {
                        drawTileFrame(g, 1, getImage(1), 167, 58 + i * 18, 0, 0, 47, 14);
                    }
                }
            }
        }
        // The window starts at achievementIndex - 3, so the selected entry is always the fourth
        // row. achievementIndex must stay below achievementNames.length, and achieved and
        // rewardTaken must be at least that long.
        if (achievementIndex >= 4) {
            for (int i = 0; i < 4; i++) {
                drawSpacedText(g, UiText.achievementNames[achievementIndex - 3 + i], 94, 60 + i * 18, 11, 2);
                if (achieved[achievementIndex - 3 + i]) {
                    if (!rewardTaken[achievementIndex - 3 + i]) {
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
        drawScrollBar(g, 225, 51, 81, achievementIndex, UiText.achievementNames.length);
        // One-based counter; with 8 entries, achievementIndex 0 shows "1/8".
        String pageInfo = (String.valueOf(achievementIndex + 1) + "/") + String.valueOf(UiText.achievementNames.length);
        // Digits and separators come from a 96-pixel strip of 12 glyphs, 8 pixels each.
        drawCharString(g, getImage(72), pageInfo, "0123456789:/", 172, 131, 96 / "0123456789:/".length(), 9, 0, 0, pageInfo.length());
        // 描述文本
        drawPagedText(g, 90, 146, 120, 60, formatValue(GameStrings.achievementTexts[achievementIndex], 1, achievementIndex), false);
        drawSoftKeys(g, true, true);
    }

    private void updateAchievements() {
        // Key masks: 260 includes bit 4 (the up keys of mapKeyCode), 2056 bit 8 (down), 176 bits
        // 16 and 32, and 65536 the 0 key.
        if (isKeyPressed(260)) {
            if (--achievementIndex < 0) {
                achievementIndex = (byte) (UiText.achievementNames.length - 1);
                return;
            } else {
                return;
            }
        } else if (isKeyPressed(2056)) {
            achievementIndex = (byte) ((achievementIndex + 1) % UiText.achievementNames.length);
            return;
        } else if (isKeyPressed(176)) {
            // A reward can be claimed only once, and only for an achieved entry. Column 2 of
            // GameData.ACHIEVEMENTS picks the reward kind and column 3 the amount.
            if (achieved[achievementIndex]) {
                if (!rewardTaken[achievementIndex]) {
                    switch (GameData.ACHIEVEMENTS[achievementIndex][2]) {
                        case 0:
                            // Kind 0 adds coins to the current mode's counter, kinds 1 and 2 add
                            // to stock 0 and 1; any other kind still marks the reward taken.
                            addCurrency(GameData.ACHIEVEMENTS[achievementIndex][3], false);
                            showToast("获得成就奖励^金币 X "+GameData.ACHIEVEMENTS[achievementIndex][3]);
                            break;
                        case 1:
                            addStock(0, GameData.ACHIEVEMENTS[achievementIndex][3]);
                            showToast("获得成就奖励^火箭炮 X "+GameData.ACHIEVEMENTS[achievementIndex][3]);
                            break;
                        case 2:
                            addStock(1, GameData.ACHIEVEMENTS[achievementIndex][3]);
                            showToast("获得成就奖励^晕锤 X "+GameData.ACHIEVEMENTS[achievementIndex][3]);
                            break;
                    }
                    rewardTaken[achievementIndex] = true;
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
            // Returns to whichever screen opened this one.
            changeScreen(lastScreenState, 2, null);
            return;
        } else if (isKeyPressed(65536)) {
            // textPageCount must be non-zero here, or the modulo throws ArithmeticException.
            textPage = (byte) ((textPage + 1) % textPageCount);
            resetKeys();
            return;
        } else {
            return;
        }
    }

    /**
     * Adds to a stock slot and caps it at 99. For example, 95 + 10 stores 99 and shows the
     * "already at maximum" message with itemNames[index]. No lower bound is applied.
     */
    private static void addStock(int index, int amount) {
        itemCounts[index] += amount;
        if (itemCounts[index] > 99) {
            itemCounts[index] = 99;
            showMessage(GameStrings.itemNames[index] + "已经持有最大数量");
        }
    }

    /**
     * Has three states. With lastMessage set it shows the list, or a placeholder when
     * rankScoreTexts is null. Otherwise it shows a loading text while playerName is null, else
     * playerName centred. Rank is drawn at x 15, name at x 50, and score right-aligned 10 pixels
     * from the 320-pixel edge.
     */
    private void drawRanking(Graphics g) {
        g.setColor(0x000000);
        g.drawString("排行", 10, 40, 0);
        // Score header right-aligned 10 pixels from the right edge, matching the score values
        // drawn below it.
        g.drawString("得分", 320 - font.stringWidth("得分") - 10, 40, 0);
        g.drawString("QQ昵称", 50, 40, 0);
        g.setColor(0x874A24);
        if (lastMessage != null) {
            if (rankScoreTexts != null) {
                for (int i = 0; i < rankScoreTexts.length; i++) {
                    g.drawString(String.valueOf(i + 1), 15, 60 + i * font.getHeight(), 0);
                    g.drawString(rankScoreTexts[i], 320 - font.stringWidth(rankScoreTexts[i]) - 10, 60 + i * font.getHeight(), 0);
                }
                // Names come from rankNames with their own length; this is reached only when
                // rankScoreTexts is non-null, and rankNames must then be non-null as well.
                for (int i = 0; i < rankNames.length; i++) {
                    g.drawString(rankNames[i], 50, 60 + i * font.getHeight(), 0);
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

    private void initMenu() {
        if (hasSaveRecord()) {
            // With a save present the cursor starts on entry 1, the one that continues a save.
            menuSelection = 1;
        } else {
            menuSelection = 0;
        }
        getImage(20);
        getImage(21);
        getImage(22);
        getImage(23);
        // Every player is closed before the menu track starts, so tracks reload from the archive
        // on demand.
        stopAllMusic();
        playMusic(0, -1);
    }

    private void disposeMenu() {
        // sparkleList holds the menu's particles, so it is emptied before the images go.
        sparkleList.clear();
        releaseImageAt(20);
        releaseImageAt(21);
        releaseImageAt(22);
        releaseImageAt(23);
    }

    private void drawMainMenu(Graphics g) {
        fillScreen(g, 0);
        g.drawImage(getImage(20), 0, 0, 0);
        // Bob effect: three frames at one y, three frames one pixel lower. animTick resets once
        // it passes 100.
        if (animTick % 6 < 3) {
            g.drawImage(getImage(22), 182, 46, 0);
        } else {
            g.drawImage(getImage(22), 182, 47, 0);
        }
        g.drawImage(getImage(21), 80, 96, 0);
        int btnW = 103, btnH = 154;
        // menuSelection picks a frame of image 23 with cells 103 wide and 154 / label count tall;
        // with 7 labels each cell is 22 pixels tall.
        drawTileFrame(g, menuSelection, getImage(23), 108, 182, 0, 0, btnW, btnH / GameStrings.mainMenuLabels.length);
        animTick++;
        if (animTick > 100) {
            animTick = 0;
        }
        if (animTick % 6 < 3) {
            // Arrow pair above and below the menu button; transform 3 (rotate 180) turns the same
            // frame into the lower arrow, and both bob with animTick.
            drawTileFrame(g, 0, getImage(48), 147, 150, 0, 0, 25, 18);
            drawTileFrame(g, 0, getImage(48), 147, 221, 3, 0, 25, 18);
        } else {
            drawTileFrame(g, 0, getImage(48), 147, 152, 0, 0, 25, 18);
            drawTileFrame(g, 0, getImage(48), 147, 219, 3, 0, 25, 18);
        }
        // One new particle each frame at a random point inside a 10-pixel margin.
        spawnSparkles(1, randomBetween(10, 310), randomBetween(10, 230), 3, 0);
        if (!sparkleList.isEmpty()) {
            for (int i = 0; i < sparkleList.size; i++) {
                if (((Particle) sparkleList.get(i)).dead) {
                    // Stepping i back keeps the element that slid into slot i from being skipped.
                    sparkleList.removeAt(i);
                    --i;
                }
            }
            drawSparkles(g, sparkleList);
        }
        if (overwritePromptOpen && overwriteLines != null) {
            // Box height is one text row per line plus 10, centred on y 120.
            int bw = 320, bh = 10 + overwriteLines.length * lineHeight;
            int bx = 0, by = 120 - bh / 2;
            drawPanel(g, bx, by, bw, bh);
            for (int i = 0; i < overwriteLines.length; i++) {
                int textX = (320 - font.stringWidth(overwriteLines[i])) >> 1;
                drawOutlinedText(g, overwriteLines[i], textX, by + 5 + i * lineHeight);
            }
            drawSoftKeys(g, true, true);
        }
    }

    private void returnToRound() {
        changeScreen((byte) 10, 7, null);
    }

    //判断是否跳转界面
    private void updateMenu() {
        if (isKeyPressed(260)) {
            // The cursor moves only while the overwrite question is closed; up from entry 0 wraps
            // to the last entry.
            if (!overwritePromptOpen && --menuSelection < 0) {
                menuSelection = (byte) (GameStrings.mainMenuLabels.length - 1);
                return;
            }
        } else if (isKeyPressed(2056)) {
            if (!overwritePromptOpen) {
                menuSelection = (byte) ((menuSelection + 1) % GameStrings.mainMenuLabels.length);
                return;
            }
        } else {
            if (isKeyPressed(176)) {
                if (overwritePromptOpen) {
                    // Confirming the overwrite question deletes the save and forces first-run
                    // state, so enterState(8) rebuilds fresh progress.
                    clearSave();
                    firstRun = true;
                    overwritePromptOpen = false;
                    changeScreen((byte) 8, 7, null);
                    return;
                }
                switch (menuSelection) {
                    case 0:
                        gameMode = 0;
                        // With isEmulator set, starting is refused if java.lang.RuntimePermission
                        // can be loaded, or else if the runtime reports exactly 8000000 bytes of
                        // total memory; a refusal shows a dialog and stays on the menu.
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
                        // next confirm press is handled by the overwritePromptOpen branch above.
                        if (hasSaveRecord()) {//如果有存档记录，代码置一
                            overwriteLines = splitText("选择新游戏会清除已有存档，是否继续？", font, 310, '~');
                            overwritePromptOpen = true;
                        } else {//没存档开始新游戏
                            changeScreen((byte) 8, 7, null);
                            return;
                        }
                        return;
                    case 1:
                        // Continue needs a save; the loaded progress is used and the level select
                        // opens on the last unlocked stage.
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
                        // Mode 1 needs unlockFlags[1]; without it the option-1 page opens, and
                        // accepting it sets the flag through applyMenuOption.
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
                            showPage(1, GameStrings.purchaseTexts[1], 40);
                            return;
                        }
                    case 3:
                        // Entries 3 to 6 open sound settings (7), help (6), about (5) and the exit
                        // question (9).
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
            } else if (isKeyPressed(64) && overwritePromptOpen) {
                // Back closes the overwrite question; other keys do nothing while it is open.
                overwritePromptOpen = false;
            }
        }
    }

    /**
     * Kinds 5 to 15 are birds; they map to indexes 0 to 10 of catchCounts and of the GameData odds
     * and multipliers.
     */
    public static boolean isBirdKind(int kind) {
        switch (kind) {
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
     * actors and the player, then switches to music 1.
     */
    private void startLevel() {
        spriteList.clear();
        sparkleList.clear();
        cloudList.clear();
        floatingTexts.clear();
        superBirdCaught = false;
        frozen = false;
        rocketActive = false;
        comboA = 0;
        comboB = 0;
        // On a first run this adds nothing but clamps the current mode's coins into 0..99999.
        if (firstRun) {
            addCurrency(0, false);
        }
        logInfo(firstRun + "tMoney" + endlessCoins);
        if (firstRun) {
        	// Only a first run resets endlessCoins to 1000 and frameCount to 0.
        	endlessCoins = 1000;
            logInfo("cccccccccc=tMoney" + endlessCoins);
        	frameCount = 0;
        }
        // At 15 frames per second updateGame lowers this once per 15 frames, so a mode-0 round
        // lasts about 2:30.
        secondsLeft = 150;
        // Dropping the cache forces the animation index to be reread; the bird kinds 5 to 15 are
        // then loaded ahead of play.
        animCache = null;
        for (int i = 5; i < 16; i++) {
            loadAnimation(i);
        }
        levelCleared = false;
        if (gameMode == 0) {
            taskProgress = 0;
            stageScore = 0;
            // -1 means no layout for this stage. Values 0..9 load paths[9 + value]; 3 loads
            // paths[12]. Any other value loads nothing but still sets waveActive.
            if (GameData.STAGE_LEVELS[stageIndex] != -1) {
                waveActive = true;
                switch (GameData.STAGE_LEVELS[stageIndex]) {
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
                waveActive = false;
            }
        } else if (gameMode == 1) {
            waveActive = false;

            //生成初始的鸟
            for (int i = 0; i < 3; i++) {
                // Mode 1 starts with three enemies of type 5 + pickBirdIndex(stageIndex).
                Actor enemy = createSprite(5 + pickBirdIndex(stageIndex), 0, true);
                spriteList.add(enemy);
            }
            // Experience needed for the next level, e.g. level 1 needs 5 × 5 × 3 = 75.
            experienceNeeded = (playerLevel + 1 + 3) * (playerLevel + 1 + 3) * 3;
            if (unlockFlags[4] == 1) {
                hasBonus = true;
            } else {
                hasBonus = false;
            }
        }
        // HUD actors are rebuilt for each round: slot selector, banner, rocket, hammer, lottery,
        // level-up and confirm button.
        slotSelector = createSprite(16, 0, false);
        slotSelector.setState(selectedSlot, true);
        superBirdBanner = createSprite(20, 0, false);
        superBirdBanner.setState(0, true);
        rocketActor = createSprite(21, 0, false);
        rocketActor.setState(0, true);
        hammerActor = createSprite(24, 0, false);
        lotteryActor = createSprite(22, 0, false);
        levelUpActor = createSprite(22, 0, false);
        buttonConfirm = createSprite(23, 0, false);
        buttonConfirm.setState(0, true);
        animTick = 0;
        // Stored both in player and in spriteList, placed at 160,190.
        Actor playerActor = createSprite(4, 0, true);
        playerActor.posX = 160;
        playerActor.posY = 190;
        playerActor.setState(selectedSlot, true);
        player = playerActor;
        spriteList.add(playerActor);
        // The round track (1) replaces whatever played before.
        stopCurrentMusic();
        playMusic(1, -1);
        if (firstRun && gameMode == 0) {
            // startLevel runs inside enterState(10), so changeScreen then swaps to the tutorial
            // (16), which later enters the round without running this again.
            nextScreen = 16;
        }
        if (gameMode == 0) {
            // Starting values kept for the result screen and the stage records.
            coinsEarned = stageCoins;
            bestScoreBefore = bestScores[stageIndex];
            bestStarsBefore = bestStars[stageIndex];
        }
        if (!allLevelsUnlocked() && gameMode == 1 && playerLevel == 10) {
            showToast("等级已达上限^完成关卡模式^开启无限模式上限^直升99级！");
        }
    }

    private static void loadLevelData(String path) {
        try {
            DataInputStream dataInput = new DataInputStream("".getClass().getResourceAsStream(path));
            // Record format: an int count, then per entry a byte kind and int x and y; actors read
            // before a failure stay in the list.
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
    public static Actor createSprite(int type, int action, boolean hasAnim) {
        // Animation data and frame images for the kind load on first use; the sprite comes back
        // without being added to any list.
        loadAnimation(type);
        loadAnimationImages(type, false);
        Actor sprite = new Actor();
        sprite.init(0, type, action);
        sprite.initSpawn();
        return sprite;
    }

    /**
     * Chooses by multiplier. Below 20 it queues a "+n" text effect. 20, 30, 40 and 50 spawn sprite
     * 19 in variant 0-3 with sortWeight 200. 100 or more sets superBirdCaught.
     */
    public static void spawnFloatingText(int x, int y, int birdIndex) {
        if (GameData.MULTIPLIERS[birdIndex] < 20) {
            Template fx = new Template();
            fx.x = x;
            fx.y = y - 22;
            // With y 100, fx.y is 78 and fx.type 58.
            fx.type = fx.y - 20;
            fx.name = "+" + String.valueOf(GameData.MULTIPLIERS[birdIndex]);
            floatingTexts.add(fx);
        } else if (GameData.MULTIPLIERS[birdIndex] < 100) {
            Actor rewardSprite = null;
            switch (GameData.MULTIPLIERS[birdIndex]) {
                case 20:
                    rewardSprite = createSprite(19, 0, true);
                    break;
                case 30:
                    rewardSprite = createSprite(19, 1, true);
                    break;
                case 40:
                    rewardSprite = createSprite(19, 2, true);
                    break;
                case 50:
                    rewardSprite = createSprite(19, 3, true);
                    break;
            }
            rewardSprite.posX = x;
            rewardSprite.posY = y - 22;
            rewardSprite.sortWeight = 200;
            spriteList.add(rewardSprite);
        } else {
            superBirdCaught = true;
        }
    }

    private static void spawnClouds() {
        // Adds a random count of clouds each call. Each one starts to the right of the
        // 320-pixel width and is given a negative width value.
        int n = randomBetween(0, 2);
        for (int i = 0; i < n; i++) {
            Template p = new Template();
            // height picks one of three images and width, -1 to -3, is the leftward step per
            // frame.
            p.height = randomBetween(0, 2);
            p.x = 320 + randomBetween(20, 60);
            p.y = randomBetween(20, 140);
            p.width = -randomBetween(1, 3);
            cloudList.add(p);
        }
    }

    //显示提示消息
    public static void showMessage(String msg) {
        // Each message resets dialogStyle to 0 before it is queued in dialogQueue.
        Template fx = new Template();
        dialogStyle = 0;
        fx.name = msg;
        // paintGame shows the queue head once no transition runs, and hideDialog removes it, so
        // messages appear one at a time in order.
        dialogQueue.add(fx);
    }

    //释放关卡资源
    private void cleanupLevel() {
        // Clears round state and drops the round's images before a forced garbage collection.
        isDeathScreen = false;
        fadingIn = false;
        spriteList.clear();
        sparkleList.clear();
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
     * the overlays are checked in order: toastVisible, dialog, showSavePrompt, caption, isPause,
     * storyTextVisible, eventActive. Only when none is active does the tick reach the screenState
     * handler.
     */
    private void updateState() {
        if (isPaused) {
            if (isKeyPressed(64)) {
                isPaused = false;
                playMusic(currentMusic, currentLoops);
                return;
            }
            return;
        } else if (!dialogDone) {
            if (toastVisible) {
                // A toast blocks input and closes by itself once its timer runs out.
                tickToast();
                return;
            } else if (dialogActive) {
                dismissDialog();
                return;
            } else if (showSavePrompt) {
                handleSavePromptInput();
                return;
            } else if (captionVisible) {
                dismissCaption();
                return;
            } else if (isPause) {
                // isPause and storyTextVisible block round input; the story text takes its keys in
                // advanceTextPage during painting.
                return;
            } else if (storyTextVisible) {
                return;
            } else if (eventActive) {
                handleEventInput();
                return;
            } else {
                switch (screenState) {
                    case 1:
                        return;
                    case 2:
                        // Both keys lead to screen 4; the key chosen decides musicOn.
                        if (isKeyPressed(32)) {
                            musicOn = true;
                            changeScreen((byte) 4, 7, null);
                            return;
                        } else if (isKeyPressed(64)) {
                            musicOn = false;
                            changeScreen((byte) 4, 7, null);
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
                            // Stepping back from 0 wraps to textPageCount - 1.
                            if (--textPage < 0) {
                                textPage = (byte) (textPageCount - 1);
                            }
                            resetKeys();
                            return;
                        } else if (isKeyPressed(1026)) {
                            textPage = (byte) ((textPage + 1) % textPageCount);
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
                        handleRoundInput();
                        return;
                    case 13:
                    case 14:
                        // Confirm leaves screens 13 and 14 for the main menu and frees the round.
                        if (isKeyPressed(176)) {
                            gameOver2 = false;
                            changeScreen((byte) 4, 6, null);
                            cleanupLevel();
                            return;
                        } else {
                            return;
                        }
                    case 15:
                        handleGameMenuInput();
                        return;
                    case 16:
                        updateTutorial();
                        return;
                    case 17:
                        handleResultInput();
                        return;
                    case 20:
                        updateAchievements();
                        return;
                    case 21:
                        handleShopInput();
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
                        returnToRoundOnBack();
                        return;
                    default:
                        return;
                }
            }
        } else {
            return;
        }
    }


    private void handleLevelSelectInput() {

        if (isKeyPressed(176)) {

            // The first time level index 1 is chosen, its story page is shown instead of entering,
            // unless the story was skipped. Entry happens on a later press once unlockFlags[1] is
            // set.
            if (stageIndex == 1 && !levelCleared) {

                if (unlockFlags[1] == 0) {

                    showPage(1, GameStrings.purchaseTexts[1], 40);

                } else {

                    if (levelUnlocked[stageIndex]) {

                        enterLevel();

                    } else {

                        showMessage("本关未开启");

                    }

                }

            } else {

                if (levelUnlocked[stageIndex]) {

                    enterLevel();

                } else {

                    showMessage("本关未开启");

                }

            }

        } else if (isKeyPressed(64)) {

            changeScreen((byte) 4, 6, null);

        } else if (isKeyPressed(513)) {

            // Left and right wrap through all stages, locked ones included; the lock shows in
            // drawLevelSelect.
            stageIndex--;
            if (stageIndex < 0) {

                stageIndex = GameData.STAGE_TARGETS.length - 1;

            }

        } else if (isKeyPressed(1026)) {

            stageIndex = (stageIndex + 1) % GameData.STAGE_TARGETS.length;

        }

    }

    private void drawLevelSelect(Graphics g) {

        g.drawImage(getImage(43), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(getImage(44), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        // Stage number padded to two digits from a 187-pixel strip of 11 glyphs, 17 pixels each:
        // stage index 0 shows 01.
        drawCharString(g, getImage(71), String.valueOf(stageIndex + 1), "0123456789+", 143, 58, 187 / "0123456789+".length(), 22, 0, 0, 2);
        g.drawImage(getImage(47), 91, 140, 0);
        drawCharString(g, getImage(71), String.valueOf(bestScores[stageIndex]), "0123456789+", 200, 142, 187 / "0123456789+".length(), 22, 0, 0, String.valueOf(bestScores[stageIndex]).length());
        animTick++;
        if (animTick % 6 < 3) {

            // Transform 2 mirrors the left arrow into the right one; both move 2 pixels outward on
            // 3 frames of every 6.
            drawTileFrame(g, 0, getImage(42), 80, 73, 0, 0, 15, 26);
            drawTileFrame(g, 0, getImage(42), 224, 73, 2, 0, 15, 26);

        } else {

            drawTileFrame(g, 0, getImage(42), 78, 73, 0, 0, 15, 26);
            drawTileFrame(g, 0, getImage(42), 226, 73, 2, 0, 15, 26);

        }
        // One filled star per best star, 61 pixels apart.
        for (int i = 0; i < bestStars[stageIndex]; i++) {

            drawTileFrame(g, 0, getImage(46), 69 + i * 61, 172, 0, 0, 61, 54);

        }

        if (!levelUnlocked[stageIndex]) {

            g.drawImage(getImage(45), 144, 83, 0);

        }

        drawConfirmButtons(g, true, true);

    }

    public static boolean allLevelsUnlocked() {

        for (int i = 0; i < levelUnlocked.length; i++) {

            if (!levelUnlocked[i]) {

                return false;

            }

        }

        return true;

    }

    /**
     * Highest unlocked stage index, or 0 when none is unlocked.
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

    private void drawTutorial(Graphics g) {

        g.setClip(0, 0, 320, 240);
        fillScreen(g, 0);
        g.drawImage(getImage(3), 0, 0, 0);
        g.drawImage(getImage(4), 0, 55, 0);
        drawSlotSelector(g);
        player.draw(g);
        drawHud(g);
        drawStats(g);
        drawNavButtons(g, true, true);
        // Each callout is frame 0 of image 78 with a transform of 0, 1 or 3 to point it a
        // different way; the labels sit inside.
        drawTileFrame(g, 0, getImage(78), 160 - 107, 161 - 5, 1, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[4], 160 - 102, 110 + 56, Loadable.COLORS[5], 0);
        drawTileFrame(g, 0, getImage(78), 160, 120 + 1, 3, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[3], 160 + 7, 120 + 11, Loadable.COLORS[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 35, 120 + 41, 3, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[5], 160 + 50, 120 + 51, Loadable.COLORS[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 - 110, 120 - 86, 0, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[0], 160 - 104, 120 - 66, Loadable.COLORS[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 20, 120 - 98, 0, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[1], 160 + 27, 120 - 79, Loadable.COLORS[5], 0);
        drawTileFrame(g, 0, getImage(78), 160 + 70, 120 - 63, 0, 0, 72, 42);
        drawSpacedText(g, UiText.hudLabels[2], 160 + 77, 120 - 44, Loadable.COLORS[5], 0);
        cycleTimer++;
        // The hint image blinks, shown on 3 frames out of 6.
        if (cycleTimer % 6 < 3) {

            g.drawImage(getImage(41), 160, 120, Graphics.HCENTER | Graphics.VCENTER);

        }

    }

    private static void updateTutorial() {

        // Nothing changes unless hasKeyPressed() returns true.
        if (hasKeyPressed()) {

            // Sets screenState directly rather than through changeScreen, so neither exitState nor
            // enterState(10) runs and the round prepared by startLevel carries on.
            screenState = 10;// 开始游戏
            // Effect 0 or 1, one of the two strip wipes.
            transitionEffect = randomBetween(0, 1);
            initTransition();
            cycleTimer = 0;
            // Images 78 and 41 are used only by the tutorial screen being left, so they are
            // released here.
            releaseImageAt(78);
            releaseImageAt(41);

        }

    }

    private void paintGame(Graphics g) {
        g.setFont(font);
        // inTransition shows a single black frame from drawTransition, which clears the flag.
        if (inTransition) {

            try {

                drawTransition(g);

            } catch (Exception ex) {

                ex.printStackTrace();

            }

        } else if (isPaused) {

            fillScreen(g, 0);
            drawPanel(g, 0, 0, 320, 240);
            g.setColor(0);
            g.drawString("暂停", 320 - g.getFont().stringWidth("暂停") >> 1, 120, Graphics.TOP | Graphics.LEFT);
            drawRightButton(g, 317, 235);

        } else if (showSavePrompt) {

            drawGameScene(g);
            drawSavePrompt(g);

        } else if (eventActive) {

            drawGameScene(g);
            int overlayColor = 0x64000000;
            fillColorRect(g, 0, 0, 320, 240, overlayColor);
            drawEventScene(g);

        } else if (transitionEffect != -1) {

            // A screen transition blanks the screen until transitionEffect returns to -1.
            // changeScreen and updateTutorial set it to a non -1 value.
            fillScreen(g, 0);

        } else {

            // Queued messages open only once no transition runs and no dialog is up; the head
            // stays queued until hideDialog.
            if (!dialogQueue.isEmpty() && transitionEffect == -1 && !dialogActive) {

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
                    g.drawString("是否开启声音？", 320 - g.getFont().stringWidth("是否开启声音？") >> 1, 120, Graphics.TOP | Graphics.LEFT);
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

                    // The round advances inside painting: one updateGame per painted round frame,
                    // before the scene is drawn.
                    updateGame();
                    drawGameScene(g);

                    if (fadingIn) {

                        // Black layer with alpha fadeAlpha in the top byte; e.g. 100 covers about
                        // 39%.
                        fillColorRect(g, 0, 0, 320, 240, fadeAlpha << 24);

                        if (fadeDirection == 0) {

                            fadeAlpha += 10;

                        } else if (fadeDirection == 1) {

                            fadeAlpha -= 10;

                        }

                    }

                    if (showLotteryPrize) {

                        g.drawImage(getImage(31), 65, 50, 0);
                        // The lottery display stays until its animation finishes; lotteryPrize is
                        // padded to three digits.
                        lotteryActor.draw(g, 177, 82, false, false, false);
                        lotteryActor.tick();
                        drawCharString(g, getImage(71), String.valueOf(lotteryPrize), "0123456789+", 186, 49, 187 / "0123456789+".length(), 22, 0, 0, 3);

                        if (lotteryActor.finished) {

                            showLotteryPrize = false;

                        }

                    }

                    if (showLevelUp) {

                        // Level-up display, likewise kept until its animation finishes.
                        levelUpActor.draw(g, 125, 135, false, false, false);
                        levelUpActor.tick();
                        g.drawImage(getImage(32), 89, 103, 0);

                        if (levelUpActor.finished) {

                            showLevelUp = false;

                        }

                    }

                    if (bannerActive) {

                        drawBanner(g);

                    }

                    break;

                case 13:

                    fillScreen(g, 0);
                    // Centred by shifting the leftover width: subtraction binds before the shift,
                    // so this is (320 - width) / 2.
                    drawOutlinedText(g, "按确认键继续", 320 - g.getFont().stringWidth("按确认键继续") >> 1, 240 - (lineHeight << 1));
                    drawSoftKeys(g, true, false);
                    break;

                case 15:

                    drawGameMenu(g);
                    break;

                case 16:

                    drawTutorial(g);
                    break;

                case 17:

                    drawResultScreen(g);
                    // The completion message is queued once; clearing goalReached stops it from
                    // repeating on later frames.
                    if (goalReached && endlessUnlocked) {

                        showMessage("游戏已通关！无限模式等级上限开启，直达99级！");
                        goalReached = false;

                    }

                    break;

                case 20:

                    drawGameScene(g);
                    drawAchievements(g);
                    break;

                case 21:

                    drawGameScene(g);
                    drawShop(g);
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

        // Overlays are painted after the screen and are skipped entirely while isPaused.
        // hideOverlays hides only the cinematic ones, not the popup, footer or loading screen.
        if (!isPaused) {

            if (!hideOverlays) {

                if (fadeOverlay) {

                    updateFade();
                    drawFade(g);

                }

                if (shaking && !inTransition) {

                    applyShake(g);

                }

                // Growth stops once the height reaches 60 or more, and shrinking once it is 0 or
                // less.
                if (letterboxOn) {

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

                    // Cursor animation centred on the screen.
                    cursorActor.draw(g, 160, 120, false, false, false);
                    cursorActor.tick();

                }

                if (storyTextVisible) {

                    advanceTextPage();
                    drawStoryText(g, false);

                }

                if (showCredits) {

                    scrollCredits();
                    drawCredits(g);

                }

                if (captionVisible) {

                    drawCaption(g);

                }

                if (flashing) {

                    drawFlash(g);

                }

            }

            if (dialogActive) {

                drawDialog(g);

            }

            if (showFooter) {

                drawFooter(g);

            }

            if (loading) {

                // The loading screen paints over everything drawn before it this frame.
                fillScreen(g, 0);
                loadingActor.draw(g, loadingActor.posX, loadingActor.posY, false, false, false);
                loadingActor.tick();
                loadingFrames++;
                // loading clears only when both the animation has finished and loadingFrames has
                // passed loadingMinFrames.
                if (loadingActor.finished && loadingFrames > loadingMinFrames) {

                    loading = false;

                }

            }

        }

    }

    private void drawSoftKeys(Graphics g, boolean left, boolean right) {

        // Soft key buttons are hidden while any message is queued.
        if (dialogQueue.isEmpty()) {

            if (left) {
                drawLeftButton(g, 0, 240);
            }
            if (right) {
                drawRightButton(g, 320, 240);
            }

        }

    }

    public final void paint(Graphics g) {

        // fullRedraw clears the screen once and needsRefresh reruns enterState for the current
        // screen; then the frame is drawn, through the transition when one runs.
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
        g.drawString("声音:", 320 - g.getFont().stringWidth("声音:") >> 1, 120, Graphics.TOP | Graphics.LEFT);
        if (musicOn) {
            // The on/off value starts right after the centred label: the label's start x plus its
            // width. This assumes g's font is font, as paintGame sets it.
            g.drawString("开", (320 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 120, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("关", (320 - g.getFont().stringWidth("声音:") >> 1) + font.stringWidth("声音:"), 120, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void handleSoundToggleInput() {

        // these keys are ignored on this screen
        if (isKeyPressed(260)) {

        } else if (isKeyPressed(2056)) {

        } else if (isKeyPressed(513)) {

        } else if (isKeyPressed(1026)) {

        } else if (isKeyPressed(64)) {

            changeScreen(lastScreenState, 2, null);

        } else if (isKeyPressed(176)) {

            // Confirm flips musicOn; turning it on restarts the last track, falling back to track
            // 0 when the players were released (currentMusic -1).
            musicOn = !musicOn;
            if (musicOn) {

                if (currentMusic == -1) {

                    currentMusic = 0;

                }
                stopCurrentMusic();
                playMusic(currentMusic, currentLoops);

            } else {

                stopCurrentMusic();

            }

        }

    }

    private void drawExitConfirm(Graphics g) {

        fillScreen(g, 0);
        drawPanel(g, 0, 0, 320, 240);
        g.setColor(0x000000);
        g.drawString("确认退出？", 320 - g.getFont().stringWidth("确认退出？") >> 1, 120, Graphics.TOP | Graphics.LEFT);
        drawSoftKeys(g, true, true);

    }

    /**
     * Adds count particles at one point; drawSparkles moves and ages them and marks dead ones for
     * the callers to remove.
     */
    public final void spawnSparkles(int count, int x, int y, int kind, int direction) {

        for (int i = 0; i < count; i++) {

            Particle particle = new Particle(kind, x, y, direction);
            sparkleList.add(particle);

        }

    }

    private void drawSparkles(Graphics graphics, ObjectList list) {

        graphics.setColor(255, 255, 255);
        for (int i = 0; i < list.size; i++) {

            Particle p;
            // position from the origin along the particle's angle, growing with its age
            (p = (Particle) list.get(i)).screenX = (int) (p.originX + (p.speed + p.ageStep * p.age) * (float) Math.cos(p.angle));
            // Screen y grows downward, so the sine term is negated to make angles count
            // counter-clockwise. For example, with speed 2, ageStep 1 and age 3 the distance is 2 +
            // 1*3 = 5, so angle 0 puts the particle at originX+5 and angle π/2 puts it at
            // originY-5.
            p.screenY = (int) (p.originY - (p.speed + p.ageStep * p.age) * (float) Math.sin(p.angle));

            // variant picks one of images 25 to 28, each a strip of 11 × 14 frames, and p.frame is
            // the frame drawn.
            switch (p.variant) {

                case 0:
                    drawTileFrame(graphics, p.frame, getImage(25), p.screenX, p.screenY, 0, 0, 11, 14);
                    break;
                case 1:
                    drawTileFrame(graphics, p.frame, getImage(26), p.screenX, p.screenY, 0, 0, 11, 14);
                    break;
                case 2:
                    drawTileFrame(graphics, p.frame, getImage(27), p.screenX, p.screenY, 0, 0, 11, 14);
                    break;
                case 3:
                    drawTileFrame(graphics, p.frame, getImage(28), p.screenX, p.screenY, 0, 0, 11, 14);
                    break;

            }
            // Particles do not age, advance or die while an event is showing.
            if (!eventActive) {

                if (p.frame < 5) {

                    p.frame++;

                }

                p.tickCount++;

                // p.tickCount % 1 is always 0, so age goes up on every frame that is not frozen by
                // an event, and the distance grows by ageStep per frame.
                if (p.tickCount % 1 == 0) {

                    p.age++;

                }

                // Kinds 0 and 2 die on leaving a 60 or 30 pixel square around their origin, kind 1
                // on falling 40 pixels below groundY, and all three once frame reaches 5.
                if (p.kind == 0) {

                    if (p.screenX < p.originX - 60 || p.screenX > p.originX + 60 || p.screenY < p.originY - 60 || p.screenY > p.originY + 60) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 1) {

                    if (p.screenY > groundY + 40) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 2) {

                    if (p.screenX < p.originX - 30 || p.screenX > p.originX + 30 || p.screenY < p.originY - 30 || p.screenY > p.originY + 30) {

                        p.dead = true;

                    }

                    if (p.frame == 5) {

                        p.dead = true;

                    }

                }

                if (p.kind == 3) {

                    // Kind 3 dies only when it is past the right edge and its last frame is
                    // reached.
                    if (p.frame == 5 && p.screenX > 320) {

                        p.dead = true;

                    }

                }

            }
        }
    }

    private void drawGameScene(Graphics g) {

        fillScreen(g, 0);
        for (int i = 0; i < spriteList.size; i++) {

            Actor actor;
            // Actors with flag 64 are removed before sorting; i steps back so the next actor is
            // not skipped.
            if ((actor = (Actor) spriteList.get(i)).hasFlag(64)) {

                spriteList.remove(actor);
                --i;

            }

        }
        // Actors are copied into an array and sorted before drawing. Draw order follows:
        // background, scrolling items, ground, ordinary actors, sparkles, kind 17, kind 19,
        // letterbox, HUD, then kind 18 on top of the HUD.
        Actor[] actors = new Actor[spriteList.size];
        for (int i = 0; i < spriteList.size; i++) {

            actors[i] = (Actor) spriteList.get(i);

        }
        // Sorted by posY × sortWeight unless isometricSort is set.
        sortSprites(actors, spriteList.size);
        g.drawImage(getImage(3), 0, 0, 0);
        drawClouds(g);
        g.drawImage(getImage(4), 0, 55, 0);
        for (int i = 0; i < actors.length; i++) {

            // Actors without a renderer are skipped in every pass.
            if (actors[i].renderer != null) {

                if (actors[i].kind == 17 || actors[i].kind == 18 || actors[i].kind == 19) {

                    continue;

                }
                actors[i].draw(g);
            }

        }
        if (!sparkleList.isEmpty()) {

            for (int i = 0; i < sparkleList.size; i++) {

                if (((Particle) sparkleList.get(i)).dead) {

                    sparkleList.removeAt(i);
                    --i;

                }

            }

            drawSparkles(g, sparkleList);

        }

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].renderer != null) {

                if (actors[i].kind == 17) {

                    actors[i].draw(g);

                }

            }

        }

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].renderer != null) {

                if (actors[i].kind == 19) {

                    actors[i].draw(g);

                }

            }

        }

        g.setColor(0);
        g.fillRect(0, 0, 320, letterboxHeight);
        g.fillRect(0, 240 - letterboxHeight, 320, letterboxHeight);
        drawSlotSelector(g);
        drawHud(g);
        drawStats(g);

        for (int i = 0; i < actors.length; i++) {

            if (actors[i].renderer != null) {

                if (actors[i].kind == 18) {

                    actors[i].draw(g);

                }

            }

        }

        drawNavButtons(g, true, true);
        drawFloatingTexts(g);

        if (rocketActive) {

            rocketActor.draw(g, 160, 120, false, false, false);
            rocketActor.tick();

            if (rocketActor.getFrameTick() == 0) {

                // catchBirdsOnScreen runs on every frame where the attack animation is in state 0
                // with a non-empty raw box, not once per animation.
                if (rocketActor.getRawBounds(false)[0] != 0 || rocketActor.getRawBounds(false)[1] != 0 || rocketActor.getRawBounds(false)[2] != 0 || rocketActor.getRawBounds(false)[3] != 0) {

                    catchBirdsOnScreen();

                }

            }

            if (rocketActor.finished) {

                rocketActive = false;

            }

        }

        if (hammerActive) {

            hammerActor.draw(g, 160, 120, false, false, false);
            hammerActor.tick();
            if (hammerActor.getFrameTick() == 0) {

                // frozen stays set until updateGame's stun timer clears it.
                if (hammerActor.getRawBounds(false)[0] != 0 || hammerActor.getRawBounds(false)[1] != 0 || hammerActor.getRawBounds(false)[2] != 0 || hammerActor.getRawBounds(false)[3] != 0) {

                    frozen = true;

                }

            }

            if (hammerActor.finished) {

                hammerActive = false;

            }

        }

        if (superBirdCaught) {

            superBirdBanner.draw(g, 160, 120, false, false, false);
            superBirdBanner.tick();
            // The bonus image under the banner shows with hasBonus, or without it in mode 0 on
            // stage 0.
            if (hasBonus) {

                g.drawImage(getImage(60), 133, 160, 0);

            } else if (gameMode == 0 && stageIndex < 1) {

                g.drawImage(getImage(60), 133, 160, 0);

            }

            if (superBirdBanner.finished) {

                superBirdCaught = false;

            }

        }

    }

    private static void drawClouds(Graphics graphics) {

        if (!cloudList.isEmpty()) {

            for (int i = 0; i < cloudList.size; i++) {

                Template item;
                // Items scroll left by their width value each frame and are dropped once their x
                // drops below -206. x and y hold the position, and height picks the image.
                if ((item = (Template) cloudList.get(i)).x < -206) {

                    cloudList.removeAt(i);
                    --i;

                }

            }

        }
        if (!cloudList.isEmpty()) {

            for (int i = 0; i < cloudList.size; i++) {

                Template item = (Template) cloudList.get(i);
                // Moves the item by its negative width before drawing, so it scrolls left 1 to 3
                // pixels per frame.
                item.x += item.width;
                if (item.height == 0) {

                    graphics.drawImage(getImage(5), item.x, item.y, 0);

                } else if (item.height == 1) {

                    graphics.drawImage(getImage(6), item.x, item.y, 0);

                } else if (item.height == 2) {

                    graphics.drawImage(getImage(7), item.x, item.y, 0);

                }

            }

        }
    }

    private static void drawHud(Graphics g) {


        // Mode 0 shows the task bar, stars and clock; mode 1 the experience bar and level; both
        // then draw the power gauge.
        if (gameMode == 0) {

            int time = secondsLeft;
            g.drawImage(getImage(68), 0, 0, 0);
            g.drawImage(getImage(74), 40, 0, 0);
            int shown;
            // The task progress is clamped so the progress bar never grows past its full 92 px
            // width. The text beside it still shows the raw count.
            if ((shown = taskProgress) > GameData.STAGE_TARGETS[stageIndex][1]) {
                shown = GameData.STAGE_TARGETS[stageIndex][1];
            }
            // Bar width scales progress to 92 px. For example, 10 of 20 gives 10*92/20 = 46 px.
            // The level's target in GameData.STAGE_TARGETS[stageIndex][1] must be non-zero.
            drawClippedImage(g, getImage(75), 34 + 40, 2 + 17, 0, 0, shown * 92 / GameData.STAGE_TARGETS[stageIndex][1], 11);
            String progressText = String.valueOf(taskProgress) + "/" + String.valueOf(GameData.STAGE_TARGETS[stageIndex][1]);
            drawCharString(g, getImage(72), progressText, "0123456789:/", 40 + 40, 3 + 17, 96 / "0123456789:/".length(), 9, 0, 0, progressText.length());
            // updateStars runs for each star drawn and also records bestStars as it goes.
            for (int i = 0; i < updateStars(stageIndex); i++) {

                g.drawImage(getImage(76), 60 + 40 + i * 13, 1 + 8, 0);

            }

            // secondsLeft is in seconds and is shown as mm:ss, e.g. 125 gives "02:05". From 100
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
            drawCharString(g, getImage(72), timeText, "0123456789:/", 230, -7 + 17, 96 / "0123456789:/".length(), 9, 0, 0, timeText.length());

        } else if (gameMode == 1) {

            g.drawImage(getImage(68), 0, 0, 0);
            g.drawImage(getImage(77), 40, 0, 0);
            // Energy fills the same 92 px bar. experienceNeeded must be non-zero.
            drawClippedImage(g, getImage(75), 34 + 40, -2 + 17, 0, 0, experience * 92 / experienceNeeded, 11);
            String levelText = String.valueOf(playerLevel);
            // Level digits use the large 17-pixel glyph strip.
            drawCharString(g, getImage(71), levelText, "0123456789+", 242, -7 + 17, 187 / "0123456789+".length(), 22, 0, 0, levelText.length());

        }
        // Power gauge: frame 1 of image 66 is the empty gauge, and the full one is clipped to its
        // bottom power × 31 / 90 pixels; power 45 shows 15 pixels from source y 16, drawn at y 46.
        drawTileFrame(g, 1, getImage(66), 292, 30, 0, 0, 28, 31);
        drawClippedImage(g, getImage(66), 292, 31 + 30 - power * 31 / 90, 0, 31 - power * 31 / 90, 28, power * 31 / 90);
        if (power < 90) {

            return;

        }
        // animTick is not advanced here, so the blink rate depends on whoever increments it.
        if (animTick % 6 < 3) {

            g.drawImage(getImage(67), 289, 61, 0);

        }

    }

    private static void drawStats(Graphics g) {
        g.drawImage(Game.getImage(69), 90, 201, 0);
        int coins = 0;
        // Mode 0 shows stageCoins, mode 1 shows endlessCoins, and any other mode shows 0.
        if (gameMode == 0) {
            coins = stageCoins;
        } else if (gameMode == 1) {
            coins = Game.endlessCoins;
        }
        // Coins padded to five digits with 1 pixel between 7-pixel glyphs, e.g. 350 shows 00350;
        // the two stocks use two digits.
        Game.drawCharString(g, Game.getImage(70), String.valueOf(coins), "0123456789", 109, 226, 70 / "0123456789".length(), 9, 0, 1, 5);
        Game.drawCharString(g, Game.getImage(70), String.valueOf(itemCounts[0]), "0123456789", 190, 231, 70 / "0123456789".length(), 9, 0, 0, 2);
        Game.drawCharString(g, Game.getImage(70), String.valueOf(itemCounts[1]), "0123456789", 218, 231, 70 / "0123456789".length(), 9, 0, 0, 2);
    }

    /**
     * Round soft keys: frames 0 and 1 of image 80 on the base image 81 in the two bottom corners.
     */
    private static void drawNavButtons(Graphics g, boolean showLeft, boolean showRight) {
        if (showLeft) {
            g.drawImage(Game.getImage(81), 0, 215, 0);
            Game.drawTileFrame(g, 0, Game.getImage(80), 5, 220, 0, 0, 40, 15);
        }
        if (showRight) {
            g.drawImage(Game.getImage(81), 272, 215, 0);
            Game.drawTileFrame(g, 1, Game.getImage(80), 275, 220, 0, 0, 40, 15);
        }
    }

    /**
     * Same layout as drawNavButtons with the frames of image 82, one pixel lower.
     */
    private static void drawConfirmButtons(Graphics g, boolean showLeft, boolean showRight) {
        if (showLeft) {
            g.drawImage(Game.getImage(81), 0, 215, 0);
            Game.drawTileFrame(g, 0, Game.getImage(82), 5, 221, 0, 0, 39, 14);
        }
        if (showRight) {
            g.drawImage(Game.getImage(81), 272, 215, 0);
            Game.drawTileFrame(g, 1, Game.getImage(82), 276, 221, 0, 0, 39, 14);
        }
    }

    private static void drawSlotSelector(Graphics g) {
        g.drawImage(Game.getImage(73), 280, 232, 0);
        slotSelector.draw(g, 300, 240, false, false, false);
        // 96 pixels over 12 glyphs gives 8 pixels per glyph. The display is 1-based, so
        // selectedSlot 0 shows as 1.
        Game.drawCharString(g, Game.getImage(72), String.valueOf(selectedSlot + 1), "0123456789:/", 283, 237, 96 / "0123456789:/".length(), 9, 0, 96 / "0123456789:/".length(), 1);
        // blinkTimer wraps after 100 to keep the counter small; only its value mod 6 is used.
        blinkTimer++;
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

    /**
     * Returns 0 unless a or b is positive, and needs b != a. Type 0 gives a to b - 1, type 1 gives
     * -b + 1 to -a (a 2, b 5 gives -4 to -2), type 2 takes one of those ranges by the sign of one
     * draw, type 3 picks the branch with one draw and the remainder from another; other types give
     * 0.
     */
    public static int randomInRange(int type, int a, int b) {
        if (a > 0 | b > 0) {
            int r = random.nextInt() >>> 1;
            switch (type) {
                case 0:
                    return r % (b - a) + a;
                case 1:
                    return -r % (b - a) - a;
                case 2:
                    int r2 = random.nextInt();
                    if (r2 < 0) {
                        return r2 % (b - a) - a;
                    } else {
                        return r2 % (b - a) + a;
                    }
                case 3:
                    if (random.nextInt() < 0) {
                        return random.nextInt() % (b - a) - a;
                    }
                    return random.nextInt() % (b - a) + a;
            }
        }
        return 0;
    }

    private static void drawFloatingTexts(Graphics g) {
        for (int i = 0; i < floatingTexts.size; i++) {
            Template floatingText = (Template) floatingTexts.get(i);
            floatingText.y -= 2;
            // y drops by 2 pixels per call. The entry is removed once y has risen to
            // type, the y where it ends.
            if (floatingText.y > floatingText.type) {
                drawCharString(g, Game.getImage(71), floatingText.name, "0123456789+", floatingText.x, floatingText.y, 187 / "0123456789+".length(), 22, 0, 0, floatingText.name.length());
                // The bonus image under each text follows the same rule as under the banner.
                if (hasBonus) {
                    g.drawImage(Game.getImage(60), floatingText.x, floatingText.y + 22, 0);
                } else if (gameMode == 0) {
                    if (Game.stageIndex < 1) {
                        g.drawImage(Game.getImage(60), floatingText.x, floatingText.y + 22, 0);
                    }
                }
            } else {
                floatingTexts.removeAt(i);
                --i;
            }
        }
    }

    private static void drawResultScreen(Graphics g) {
        g.drawImage(Game.getImage(43), 0, 0, 0);
        // Darkens the backdrop with a translucent black layer of alpha 0x7d, 125.
        fillColorRect(g, 0, 0, 320, 240, 0x7d000000);
        g.drawImage(Game.getImage(47), 91, 101, 0);
        Game.drawCharString(g, Game.getImage(71), String.valueOf(stageScore), "0123456789+", 186, 104, 187 / "0123456789+".length(), 22, 0, 0, String.valueOf(stageScore).length());
        for (int i = 0; i < 3; i++) {
            Game.drawTileFrame(g, 1, Game.getImage(46), 69 + i * 61, 133, 0, 0, 61, 54);
        }
        // Three empty frames are drawn first, then bestStars[stageIndex] filled ones over them, so
        // bestStars values above 3 would draw past the row.
        for (int i = 0; i < bestStars[stageIndex]; i++) {
            Game.drawTileFrame(g, 0, Game.getImage(46), 69 + i * 61, 133, 0, 0, 61, 54);
        }
        g.drawImage(Game.getImage(62), 0, 205, 0);
        Game.drawTileFrame(g, 2, Game.getImage(61), 5, 215, 0, 0, 81, 20);
        g.drawImage(Game.getImage(62), 231, 205, 0);
        // Right button frame and headline: endless mode unlocked or a stage with stars shows image
        // 63, a stage without stars shows image 64.
        if (endlessUnlocked) {
            Game.drawTileFrame(g, 1, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(63), 53, 31, 0);
        } else if (bestStars[stageIndex] > 0) {
            Game.drawTileFrame(g, 0, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(63), 53, 31, 0);
        } else {
            Game.drawTileFrame(g, 1, Game.getImage(61), 234, 215, 0, 0, 81, 20);
            g.drawImage(Game.getImage(64), 54, 31, 0);
        }
    }

    private void handleResultInput() {
        if (Game.isKeyPressed(64)) {
            // Key bit 64 continues: to the menu once endlessUnlocked is set or when the stage got
            // no star, otherwise to the next stage; key bit 32 replays the same stage.
            if (endlessUnlocked) {
                changeScreen((byte) 4, 7, null);
            } else if (updateStars(stageIndex) > 0) {
                if (stageIndex == 0) {
                    // Moving on from stage 0 first needs unlockFlags[1]; without it the option-1
                    // page opens instead.
                    if (Game.unlockFlags[1] == 0) {
                        showPage(1, GameStrings.purchaseTexts[1], 40);
                    } else {
                        Game.stageIndex++;
                        // Clamping keeps stageIndex a valid index into levelUnlocked and the
                        // per-level tables.
                        if (stageIndex >= levelUnlocked.length) {
                            stageIndex = levelUnlocked.length - 1;
                        }
                        changeScreen((byte) 10, 7, null);
                    }
                } else {
                    Game.stageIndex++;
                    if (stageIndex >= levelUnlocked.length) {
                        stageIndex = levelUnlocked.length - 1;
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
            // animTick at 0 marks the start of a round. The mission text shows once, and the
            // increment keeps it from reopening.
            if (Game.animTick == 0) {
                Game.animTick++;
                openText("提示",
                        formatValue(GameStrings.missionTexts[stageIndex],
                                2, stageIndex), 1);
            }
        }
        // At time out, mode 0 scores the stage: any star unlocks the next stage, or endless mode
        // after the last one, and saves; then the result screen opens.
        if (Game.secondsLeft == 0) {
            if (gameMode == 0) {
                if (updateStars(stageIndex) > 0) {
                    if (!endlessUnlocked) {
                        if (stageIndex == levelUnlocked.length - 1) {
                            endlessUnlocked = true;
                            goalReached = true;
                        }
                    }
                    if (stageIndex + 1 < levelUnlocked.length) {
                        levelUnlocked[stageIndex + 1] = true;
                    }
                    saveGame();
                }
                Game.animTick = 0;
                changeScreen((byte) 17, 7, null);
                return;
            }
        }

        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null) {
                // Actors with index -1 are not ticked, and exceptions from a tick are swallowed so
                // the remaining actors still update this frame.
                try {
                    if (actor.index != -1) {
                        actor.tick();
                    }
                } catch (Exception e) {
                }
            }
        }
        if (waveActive) {
            if (countLiveBirds() == 0) {
                waveActive = false;
            }
        } else {
            if (!birdsRetreating) {
                // Regular spawning needs at most 9 live birds: on every 6th frame it adds 3 to 5
                // birds during the first 100 frames, then 0 or 1.
                if (countLiveBirds() <= 9) {
                    if (Game.animTick < 100) {
                        if (Game.animTick % 6 == 0 && Game.animTick != 0) {
                            int r = randomBetween(3, 5);
                            for (int i = 0; i < r; i++) {
                                int index = pickBirdIndex(stageIndex);
                                // Spawning a kind-15 bird here restarts the timed kind-15 spawn
                                // below.
                                if (5 + index == 15) {
                                    cycleTimer = 0;
                                }
                                Actor act = Game.createSprite(5 + index, 0, true);
                                spriteList.add(act);
                            }
                        }
                    } else {
                        if (Game.animTick % 6 == 0 && Game.animTick != 0) {
                            int r = randomBetween(0, 1);
                            for (int i = 0; i < r; i++) {
                                int index = pickBirdIndex(stageIndex);
                                if (5 + index == 15) {
                                    cycleTimer = 0;
                                }
                                Actor act = Game.createSprite(5 + index, 0, true);
                                spriteList.add(act);
                            }
                        }
                    }
                }
            }
            // About every 226 frames, one kind-15 sprite is added, but only if none is still live.
            // While waveActive is set, this timer stops advancing.
            if (cycleTimer < 225) {
                cycleTimer++;
            } else {
                cycleTimer = 0;
                if (!hasLiveSuperBird()) {
                    Actor act = Game.createSprite(15, 0, true);
                    spriteList.add(act);
                }
            }
        }
        // Clouds are added on every 50th frame.
        if (Game.animTick % 50 == 0 && Game.animTick != 0) {
            spawnClouds();
        }
        // Frames advance only while no screen transition runs and the story dialog is hidden, and
        // every timer below is derived from this count.
        if (Game.transitionEffect == -1 && !Game.storyTextVisible) {
            Game.animTick++;
        }
        if (gameMode == 0) {
            if (Game.animTick % 15 == 0 && Game.animTick != 0) {
                Game.secondsLeft--;
                if (Game.screenState == 10 && Game.animTick != 0) {
                    // When the clock reaches 0 on a stage without stars and unlockFlags[1] is set,
                    // the option-3 page opens; screenState 26 meanwhile stops round painting and
                    // input.
                    if (secondsLeft == 0 && Game.unlockFlags[1] == 1) {
                        if (updateStars(stageIndex) == 0) {
                            Game.screenState = 26;
                            showPage(3, GameStrings.purchaseTexts[3], 20);
                        }
                    }
                }
            }
            progress++;
            if (progress > 15 * GameData.TASKS[5][1]) {
                progress = 15 * GameData.TASKS[5][1];
            }
        } else if (gameMode == 1) {
            if (Game.animTick % 15 == 0 && Game.animTick != 0) {
                Game.endlessSeconds++;
            }
            if (!birdsRetreating) {
                // Every 150 ticks of endlessSeconds, the birds retreat. Regular spawning then
                // pauses until no live birds remain.
                if (Game.endlessSeconds % 150 == 0 && Game.endlessSeconds != 0) {
                    birdsRetreating = true;
                }
            } else if (countLiveBirds() == 0) {
                // One of paths 9 to 18 is picked at random. waveActive then suppresses regular
                // spawning until that wave is cleared.
                switch (Game.randomBetween(0, 9)) {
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
                birdsRetreating = false;
                waveActive = true;
            }
        }
        checkAchievements();

        if (Game.animTick % 15 == 0 && Game.animTick != 0) {
            // power climbs by one every 15 frames up to 90. runLottery resets it to 0.
            if (Game.power < 90) {
                Game.power++;
            }
        }
        if (Game.frozen) {
            Game.stunTimer++;
            // The stun ends on the next multiple of 75 of stunTimer, which is not necessarily 75
            // frames after it started.
            if (Game.stunTimer % 75 == 0) {
                Game.frozen = false;
            }
        }
        // Checks frame-based tasks each round frame; with value -1 and no trigger only task types
        // 0 and 2 can fire.
        triggerEvent(-1, false);
    }

    public static void triggerEvent(int value, boolean trigger) {
        if (gameMode == 0) {
            byte index;
            if ((index = findEvent(value, trigger)) != -1) {
                eventIndex = index;
            }
            // eventIndex persists until an event is closed, so a new match is ignored while one is
            // showing. Keys are reset so the press that triggered the event does not also dismiss
            // it.
            if (eventIndex != -1 && !eventActive) {
                Game.eventActive = true;
                Game.resetKeys();
            }
        }
    }

    private static void drawEventScene(Graphics g) {
        // Draws image 33 + eventIndex centred with the animated confirm button; events 0, 1 and 4
        // also draw the right soft key base and image 40.
        switch (Game.eventIndex) {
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

    private void handleEventInput() {
        // eventIndex must not be -1 here, or indexing eventDone throws.
        byte index = eventIndex;
        // Columns of GameData.TASKS used here: 0 is the task type and 3 selects which key closes
        // it.
        if (eventDone[index]) {
            switch (GameData.TASKS[index][0]) {
                case 0:
                    if (GameData.TASKS[index][3] != 1 || !isKeyPressed(64)) {
                        return;
                    }
                    break;
                case 1:
                    if (GameData.TASKS[index][3] == 1) {
                        if (Game.isKeyPressed(64)) {
                            Game.eventActive = false;
                            eventIndex = -1;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    // Type 1 with key mode 2: key bit 4096 (key 1 or code 114) closes the event
                    // and fires the rocket.
                    if (GameData.TASKS[index][3] == 2 && Game.isKeyPressed(4096)) {
                        Game.eventActive = false;
                        eventIndex = -1;
                        rocketActive = true;
                        Game.resetKeys();
                        releaseEventImages();
                        return;
                    }
                    return;
                case 2:
                    if (GameData.TASKS[index][3] == 1) {
                        if (Game.isKeyPressed(64)) {
                            // Event 3 pays three of each stock and 1000 coins before opening the
                            // game menu.
                            if (eventIndex == 3) {
                                showMessage("获得" + GameStrings.itemNames[0] + "X" + 3);
                                Game.addStock(0, 3);
                                showMessage("获得" + GameStrings.itemNames[1] + "X" + 3);
                                Game.addStock(1, 3);
                                Game.addCurrency(1000, false);
                                showMessage("获得奖金" + 1000);
                                changeScreen((byte) 15, 4, null);
                            }
                            Game.eventActive = false;
                            eventIndex = -1;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    if (GameData.TASKS[index][3] == 0) {
                        if (Game.isKeyPressed(32)) {
                            if (eventIndex == 5) {
                                changeScreen((byte) 21, 4, null);
                            }
                            Game.eventActive = false;
                            eventIndex = -1;
                            // Clearing the mark and progress lets this task fire again after
                            // another full count.
                            eventDone[index] = false;
                            progress = 0;
                            Game.resetKeys();
                            releaseEventImages();
                        }
                    }
                    return;
                case 3:
                    if (GameData.TASKS[index][3] != 0 || !isKeyPressed(32)) {
                        return;
                    }
                    // Event 6 opens the achievement list.
                    if (eventIndex == 6) {
                        changeScreen((byte) 20, 4, null);
                    }
                    break;
                default:
                    return;
            }
            // Shared close for types 0 and 3: hide the event, clear the index and keys, and free
            // the event images.
            Game.eventActive = false;
            eventIndex = -1;
            Game.resetKeys();
            releaseEventImages();
        }
    }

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
     * Returns the first task not yet done whose condition holds, marking it done, or -1. Column 1
     * holds a value or time and column 4 a one-based stage or -1.
     */
    private static byte findEvent(int value, boolean trigger) {
        for (byte i = 0; i < eventDone.length; i++) {
            if (!eventDone[i]) {
                switch (GameData.TASKS[i][0]) {
                    case 0:
                        if (Game.stageIndex == GameData.TASKS[i][4] - 1) {
                            eventDone[i] = true;
                            return i;
                        }
                        break;
                    case 1:
                        if (value != -1) {
                            // Type 1 matches a value from TASKS[i][1] up to just below TASKS[i +
                            // 1][1], so such a row needs a following row.
                            if (value >= GameData.TASKS[i][1]
                                    && value < GameData.TASKS[i + 1][1]) {
                                eventDone[i] = true;
                                return i;
                            } else if (value == GameData.TASKS[i][1]) {
                                eventDone[i] = true;
                                return i;
                            }
                        }
                        break;
                    case 2:
                        // Type 2 fires on its stage when secondsLeft equals column 1, or on any
                        // stage (column 4 of -1) when progress reaches 15 × column 1, e.g. frame
                        // 150 for 10.
                        if (Game.stageIndex == GameData.TASKS[i][4] - 1 && secondsLeft == GameData.TASKS[i][1]) {
                            eventDone[i] = true;
                            return i;
                        }
                        if (GameData.TASKS[i][4] == -1 && progress == 15 * GameData.TASKS[i][1]) {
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

    public static void runLottery() {
        int r = 0;
        // lotteryActor must be set before this is called.
        lotteryActor.setState(0, true);
        if (gameMode == 0) {
            int prize;
            // r runs 0 to 100, so 90 of its 101 values give a small prize of 10 to 99; the rest
            // give 100 to 199 when the mode's coins are 200 or more, and 100 to 999 below that.
            if (stageCoins >= 200) {
                r = randomBetween(0, 100);
                if (r < 90) {
                    prize = randomBetween(10, 99);
                } else {
                    prize = randomBetween(100, 199);
                }
            } else {
                r = randomBetween(0, 100);
                if (r < 90) {
                    prize = randomBetween(10, 99);
                } else {
                    prize = randomBetween(100, 999);
                }
            }
            Game.lotteryPrize = prize;
            Game.showLotteryPrize = true;
        } else if (gameMode == 1) {
            int prize;
            if (endlessCoins >= 200) {
                r = randomBetween(0, 100);
                if (r < 90) {
                    prize = randomBetween(10, 99);
                } else {
                    prize = randomBetween(100, 199);
                }
            } else {
                r = randomBetween(0, 100);
                if (r < 90) {
                    prize = randomBetween(10, 99);
                } else {
                    prize = randomBetween(100, 999);
                }
            }
            Game.lotteryPrize = prize;
            Game.showLotteryPrize = true;
        }
        // This runs after both branches. In any other mode it adds the previous lotteryPrize again.
        addCurrency(Game.lotteryPrize, false);
        power = 0;
    }

    /**
     * Picks a bird index by cumulative odds: the first entry at or above a draw of 0 to 100. With
     * thresholds 50, 80, 100 a draw of 65 gives 1; if none reaches the draw, 0.
     */
    private static int pickBirdIndex(int stage) {
        int r = randomBetween(0, 100);
        if (gameMode == 0) {
            for (int i = 0; i < GameData.CUMULATIVE_ODDS[stage].length; i++) {
                if (r <= GameData.CUMULATIVE_ODDS[stage][i]) {
                    return i;
                }
            }
        } else if (gameMode == 1) {
            for (int i = 0; i < GameData.DEFAULT_ODDS.length; i++) {
                if (r <= GameData.DEFAULT_ODDS[i]) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static int birdIndexOf(int kind) {
        if (isBirdKind(kind)) {
            return kind - 5;
        } else {
            return -1;
        }
    }

    public static void addScore(int stage, int birdIndex) {
        // taskProgress gains 1 for a matching enemy, the full multiplier for a wildcard (-1), and
        // nothing otherwise. stageScore always gains the multiplier.
        if (GameData.STAGE_TARGETS[stage][0] == birdIndex) {
            Game.taskProgress++;
        } else if (GameData.STAGE_TARGETS[stage][0] == -1) {
            Game.taskProgress += GameData.MULTIPLIERS[birdIndex];
        }
        Game.stageScore += GameData.MULTIPLIERS[birdIndex];
        // bestScores keeps, per stage, the highest running stageScore seen.
        if (bestScores[stage] < stageScore) {
            bestScores[stage] = stageScore;
        }
    }

    private static int updateStars(int stage) {
        int stars = 0;

        // stars ends as the last index whose threshold taskProgress meets, so thresholds must
        // ascend for it to be the highest tier. 0 covers both "tier 0 met" and "nothing met".
        for (int i = 0; i < GameData.STAGE_TARGETS[stage].length; i++) {
            if (taskProgress >= GameData.STAGE_TARGETS[stage][i]) {
                stars = i;
            }
        }
        if (stars >= bestStars[stage]) {
            bestStars[stage] = stars;
        }
        return stars;
    }

    private static int countLiveBirds() {
        int count = 0;
        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null && isBirdKind(actor.kind)) {
                // Flags 0x10, 0x04 and 0x40 exclude a bird; 0x40 is also the flag drawGameScene
                // removes actors by.
                if ((!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same liveness test as countLiveBirds, applied to kind 15.
     */
    private static boolean hasLiveSuperBird() {
        boolean found = false;
        for (int i = 0; i < spriteList.size; i++) {
            Actor actor = (Actor) spriteList.get(i);
            if (actor != null && actor.kind == 15) {
                if ((!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    found = true;
                }
            }
        }
        return found;
    }

    private static void catchBirdsOnScreen() {
        Actor actor = null;
        for (int i = 0; i < spriteList.size; i++) {
            actor = (Actor) spriteList.get(i);
            if (actor != null) {
                if (isBirdKind(actor.kind) && (!actor.hasFlag(0x10)) && (!actor.hasFlag(0x04)) && (!actor.hasFlag(0x40))) {
                    // Only birds with x strictly between 0 and 320 are caught; direction 0 or 1
                    // picks state 2 or 3, and other directions are left as they are.
                    if (actor.posX > 0 && actor.posX < 320) {
                        if (actor.direction == 0) {
                            spawnFloatingText(actor.posX, actor.posY, birdIndexOf(actor.kind));
                            actor.setState(2, true);
                        } else if (actor.direction == 1) {
                            spawnFloatingText(actor.posX, actor.posY, birdIndexOf(actor.kind));
                            actor.setState(3, true);
                        }
                    }
                }
            }
        }
    }

    private void handleRoundInput() {
        if (!dialogActive) {
            // No round keys while the death screen or game over is up, or while a dialog shows.
            if (isDeathScreen || gameOver) {
                return;
            }
            if (isKeyPressed(64)) {
                // Key bit 64 opens the game menu over the round and key bit 32 the shop;
                // isOverRound keeps the round state for both.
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

    private static void hideSavePrompt() {
        showSavePrompt = false;
    }

    private void drawSavePrompt(Graphics g) {
        // Uses the notice box size and position fixed in the static initializer.
        drawPanel(g, 0, Game.noticeTop, 320, Game.noticeHeight);
        drawOutlinedText(g, "是否保存并替换原有存档？", (320 - font.stringWidth("是否保存并替换原有存档？")) >> 1, Game.noticeTextY);
        drawSoftKeys(g, true, true);
    }

    private void handleSavePromptInput() {
        // Confirm saves and reports with a toast; key bit 64 closes the prompt without saving.
        if (isKeyPressed(176)) {
            saveGame();
            hideSavePrompt();
            showToast("保存成功");
            return;
        }
        if (Game.isKeyPressed(64)) {
            hideSavePrompt();
        }
    }

    private void drawGameMenu(Graphics g) {
        g.drawImage(Game.getImage(43), 320 >> 1, 240 >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(Game.getImage(59), 0, 0, 0);
        // gameMenuIndex indexes both offsets and gameMenuTexts, so it must be in range for both.
        drawGameMenuCursor(g, 40 + Loadable.offsets[gameMenuIndex][0], -40 + Loadable.offsets[gameMenuIndex][1]);
        drawBevel(3, g, 0, 156, 320, 50, 6895131, 7489833, 16772556, 6828063, 6828063);
        drawPagedText(g, 5, 156, 310, 50, GameStrings.gameMenuTexts[gameMenuIndex], false);
        drawConfirmButtons(g, true, true);
    }

    private static void drawGameMenuCursor(Graphics g, int x, int y) {
        gameMenuCursor.draw(g, x, y, false, false, false);
        gameMenuCursor.update();
    }

    private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int argb) {
        // Opaque colors use fillRect, alpha 0 draws nothing, and other alphas go through drawRGB
        // with alpha processing.
        if (width <= 0 || height <= 0) return;

        if ((argb & 0xFF000000) == 0xFF000000) {
            graphics.setColor(argb);
            graphics.fillRect(x, y, width, height);
        } else if ((argb & 0xFF000000) != 0) { // 半透明色用drawRGB绘制
            // The buffer is filled by doubling copies of 1, 2, 4, ... pixels, the last cut to fit:
            // 10 pixels take copies of 1, 2, 4 and 2. A full-screen call allocates 76800 ints.
            int[] buf = new int[width * height];
            buf[0] = argb; // 第一个像素填充色值
            // 用System.arraycopy高效复制填充整个数组
            for (int i = 1; i < buf.length; i += copyLen(buf.length, i)) {
                int count = i;
                if (i + count > buf.length) count = buf.length - i;
                System.arraycopy(buf, 0, buf, i, count);
            }
            graphics.drawRGB(buf, 0, width, x, y, width, height, true);
        }
    }

    /**
     * Step for the fill loop: i, or what is left when doubling would pass the end; length 10 and i
     * 8 give 2.
     */
    private static int copyLen(int length, int i) {
        return i + i > length ? length - i : i;
    }

    private void paintContent(Graphics graphics) {
        paintGame(graphics);
    }

    private static void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        drawBorder(graphics, x, y, w, h);
    }

    /**
     * width and height are inclusive: the fill covers width + 1 by height + 1 pixels. Outside style
     * 2 the edge lines sit one pixel outside the fill; in style 2 they lie on its own border. An
     * extraColor1 or extraColor2 of -1 skips that line, and in style 2 a -1 also skips the outer
     * edges. Unknown styles draw nothing.
     */
    private static void drawBevel(int style, Graphics graphics, int x, int y, int width, int height, int colorTL, int colorBR, int fillColor, int extraColor1, int extraColor2) {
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 1: // 填充 边框 描边 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四角和边框
                graphics.setColor(colorTL);
                // Styles 1 and 3 keep the outer edge lines one pixel short at each end and set the
                // corner pixels inside, giving rounded corners.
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 2: // 边框填充 边框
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x, y + height, x + width, y + height);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            case 3: { // 边框 填充 边框
                // 填充矩形
                graphics.setColor(fillColor);
                graphics.fillRect(x, y, width + 1, height + 1);

                // 四个角落
                graphics.setColor(colorTL);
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x + width, y + 1, x + width, y + height - 1);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }

                // 内部边框
                graphics.setColor(Loadable.BEVEL_COLORS[1]);
                // Style 4 adds an outline one pixel inside the fill.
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
                if (extraColor1 != -1) {
                    graphics.setColor(extraColor1);
                    graphics.drawLine(x + 1, y + height, x + width - 1, y + height);
                }
                if (extraColor2 != -1) {
                    graphics.setColor(extraColor2);
                    graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
                }
                break;

            default:
                // 未定义样式，不执行绘制
                break;
        }
    }

    /**
     * Draws one nested outline per color except the last, each one pixel further in, then fills
     * the rest with the last color; with 3 colors, outlines at insets 0 and 1 and a fill from
     * inset 2, w - 3 wide.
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
     * Draws the bottom dialog. slidingBar selects the translucent bar that slides in before typing
     * starts; otherwise the bordered panel is drawn at once. Both show pageCursor characters and
     * advance typing with the same timer.
     */
    private static void drawStoryText(Graphics graphics, boolean slidingBar) {
        if (!storyTextVisible) return;
        int i;

        if (slidingBar) {
            // 播放动画
            if (barDirection == 0) {     // 从左向右展开
                // The bar widens 40 pixels per frame, so it covers the width after 8 frames and
                // shows text from the next frame.
                fillColorRect(graphics, 0, bottomBarY, barExtent, bottomBarHeight, 0x500C5AFA);
                if (barExtent < 320) {
                    barExtent += 40;
                } else if (barExtent >= 320) {
                    barVisible = true;
                }
            } else if (barDirection == 1) {  // 从下向上展开
                fillColorRect(graphics, 0, 240 - barExtent, 320, barExtent, 0x500C5AFA);
                if (barExtent < bottomBarHeight) {
                    // Growth stops at the first value at or above bottomBarHeight, so counting from 0
                    // the final height is bottomBarHeight rounded up to a multiple of 10.
                    barExtent += 10;
                } else if (barExtent >= bottomBarHeight) {
                    barVisible = true;
                }
            }
            if (barVisible) {
                // 头像
                if (hasIcon != 0) {
                    drawImageAt(graphics, iconImage, 320 - iconImage.getWidth(), bottomBarY - iconImage.getHeight() + 5);
                }
                // 标题
                drawOutlinedText(graphics, dialogTitle, titleX, titleTextY);
                // 文字内容，纯白
                for (i = 0; i < pageCursor; i++) {
                    char ch = charRows[0][i];
                    if (ch == '&') {
                        char code = charRows[1][i];
                        // Marked characters take their glyph from charRows[1] and their color from
                        // barColors by the mark digit in colorCodes.
                        int colorIndex = Integer.parseInt(colorCodes.substring(i, i + 1));
                        // Character i sits in column i % charsPerLine of row i / charsPerLine;
                        // with 25 per row, i 27 is column 2 of row 1.
                        drawColoredChar(graphics, code, 10 + i % charsPerLine * charWidth, bottomTextY + i / charsPerLine * lineHeight + 2, barColors[colorIndex]);
                    } else {
                        drawColoredChar(graphics, ch, 10 + i % charsPerLine * charWidth, bottomTextY + i / charsPerLine * lineHeight + 2, 0xFFFFFF);
                    }
                }
                // Advances one character every charDelay + 2 frames: with charDelay 0 the timer
                // goes 0, 1 and the second frame advances.
                if (charTimer++ > charDelay) {
                    if (pageCursor < charRows[0].length) {
                        pageCursor++;
                        charTimer = 0;
                    }
                }
            }
        } else { // 播放完显示
            if (hasIcon != 0) {
                drawImageAt(graphics, iconImage, 320 - iconImage.getWidth(), bottomBarY - iconImage.getHeight() + 5);
            }
            drawBorder(graphics, 0, bottomBarY, 320, bottomBarHeight);
            // The bordered variant leaves out the title tab when the title equals the one
            // updateGame passes with mission texts.
            if (!dialogTitle.equals("提示")) {
                drawBorder(graphics, 5, titleBarY, buttonWidth, titleBarHeight);
                drawOutlinedText(graphics, dialogTitle, titleX, titleTextY + 2);
            }
            for (i = 0; i < pageCursor; i++) {
                char ch = charRows[0][i];
                if (ch == '&') {
                    char code = charRows[1][i];
                    int colorIndex = Integer.parseInt(colorCodes.substring(i, i + 1));
                    drawColoredChar(graphics, code, 10 + i % charsPerLine * charWidth, bottomTextY + i / charsPerLine * lineHeight + 2, barColors[colorIndex]);
                } else {
                    drawColoredChar(graphics, ch, 10 + i % charsPerLine * charWidth, bottomTextY + i / charsPerLine * lineHeight + 2, 0);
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
     * Prepares the effect chosen by transitionEffect, so it must run after transitionEffect is set
     * and before paintTransition. wipeWidth and wipeHeight are progress and start at 0.
     * wipeWidthStep and wipeHeightStep are starting steps that grow by one per frame, so the
     * reveals speed up. Fields a case does not set keep their earlier values, and other
     * transitionEffect values change nothing.
     */
    private static void initTransition() {
        switch (transitionEffect) {
            // Effect 0: 9 vertical strips 40 apart; wipeWidth grows 1, 2, 3, ... and passes 40
            // after 9 frames (45).
            case 0:
                wipeSpanX = 40;
                stripCount = 9;
                wipeWidth = 0;
                wipeSpanY = 0;
                wipeHeight = 0;
                wipeWidthStep = 1;
                break;
            // Effect 1: 9 horizontal strips 30 apart, passed after 8 frames (36).
            case 1:
                wipeSpanY = 30;
                stripCount = 9;
                wipeHeight = 0;
                wipeWidth = 0;
                wipeSpanX = 0;
                wipeHeightStep = 1;
                break;
            // Effect 2: a 9 × 9 grid of 40 × 30 cells growing in both directions; the height
            // passes 30 after 5 frames.
            case 2:
                wipeSpanX = 40;
                wipeSpanY = 30;
                wipeWidth = 0;
                wipeHeight = 0;
                stripCount = 9;
                wipeWidthStep = 4;
                wipeHeightStep = 5;
                break;
            // Effects 3 and 4 work from the centre, 160 and 120 being the half sizes; the height
            // passes 120 after 12 frames (126).
            case 3:
            case 4:
                wipeSpanX = 160;
                wipeSpanY = 120;
                wipeWidth = 0;
                wipeHeight = 0;
                wipeWidthStep = 4;
                wipeHeightStep = 5;
                break;
            // Effects 5 and 6 sweep the full width; with steps 10, 11, ... they pass 320 after 18
            // frames (333).
            case 5:
            case 6:
                wipeWidth = 0;
                wipeSpanX = 320;
                wipeWidthStep = 10;
                break;
            // Effects 7 and 8 sweep the full height, passing 240 after 15 frames (255).
            case 7:
            case 8:
                wipeHeight = 0;
                wipeSpanY = 240;
                wipeHeightStep = 10;
                break;
            // Effects 9 and 10 use half the height: bands from both edges or from the centre, done
            // after 11 frames (121).
            case 9:
            case 10:
                wipeHeight = 0;
                wipeSpanY = 120;
                wipeHeightStep = 6;
                break;
            // Effects 11 and 12 use half the width: from both sides or from the centre, done after
            // 14 frames (175).
            case 11:
            case 12:
                wipeWidth = 0;
                wipeSpanX = 160;
                wipeWidthStep = 6;
                break;
            // Effects 13 and 14 use centre and half sizes for the cross and the corners.
            case 13:
            case 14:
                wipeWidth = 0;
                wipeHeight = 0;
                wipeSpanX = 160;
                wipeSpanY = 120;
                wipeWidthStep = 8;
                wipeHeightStep = 10;
                break;
            // Effects 15 to 18 grow a rectangle from one corner of the full screen.
            case 15:
            case 16:
            case 17:
            case 18:
                wipeWidth = 0;
                wipeHeight = 0;
                wipeSpanX = 320;
                wipeSpanY = 240;
                wipeWidthStep = 8;
                wipeHeightStep = 10;
                break;
            // Effect 19: 4 bands of 60 pixels sweeping from alternate sides.
            case 19:
                wipeWidth = 0;
                wipeSpanX = 320;
                wipeSpanY = 60;
                bandCount = 4;
                wipeWidthStep = 6;
                break;
            // Effect 20: 4 columns of 80 pixels growing from alternate ends.
            case 20:
                wipeHeight = 0;
                wipeSpanY = 240;
                wipeSpanX = 80;
                columnCount = 4;
                wipeHeightStep = 6;
                break;
        }
    }

    /**
     * Draws one frame of the current effect. Each call grows the progress and repaints only inside
     * the growing clip, so nothing is drawn outside it that frame. On reaching the target,
     * transitionEffect becomes -1 and the call returns without drawing; later calls paint the full
     * frame.
     */
    private void paintTransition(Graphics graphics) {
        // Each frame starts from the full-screen clip.
        graphics.setClip(0, 0, 320, 240);
        switch (transitionEffect) {
            case -1:
                paintContent(graphics);
                return;
            case 0:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                }
                int col;
                // Post-increment: this frame uses the old step and the next frame one larger.
                wipeWidth += wipeWidthStep++;
                for (col = stripCount; --col >= 0; ) {
                    graphics.setClip(col * wipeSpanX, 0, wipeWidth, 240);
                    paintContent(graphics);
                    graphics.setColor(0);
                    // After painting, each strip is filled black over the same clip.
                    graphics.fillRect(col * wipeSpanX, 0, wipeWidth, 240);
                    graphics.setClip(0, 0, 320, 240);
                }
                break;
            case 1:
                // Effect 1 waits while the story text is up and paints normally meanwhile.
                if (!storyTextVisible) {
                    if (wipeHeight >= wipeSpanY) {
                        transitionEffect = -1;
                        return;
                    }
                    wipeHeight += wipeHeightStep++;
                    for (col = stripCount; --col >= 0; ) {
                        graphics.setClip(0, col * wipeSpanY, 320, wipeHeight);
                        paintContent(graphics);
                        graphics.setColor(0);
                        graphics.fillRect(0, col * wipeSpanY, 320, wipeHeight);
                        graphics.setClip(0, 0, 320, 240);
                    }
                    break;
                }
                paintContent(graphics);
                return;
            case 2:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                }
                wipeHeight += wipeHeightStep++;
                wipeWidth += wipeWidthStep++;
                for (int row = stripCount; --row >= 0; ) {
                    for (col = stripCount; --col >= 0; ) {
                        graphics.setClip(col * wipeSpanX, row * wipeSpanY, wipeWidth, wipeHeight);
                        paintContent(graphics);
                        graphics.setClip(0, 0, 320, 240);
                    }
                }
                break;
            case 3:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                }
                wipeHeight += wipeHeightStep++;
                wipeWidth += wipeWidthStep++;
                // Rectangle centered on (160, 120) with half sizes wipeWidth and wipeHeight.
                // Completion checks only wipeHeight, so the width ends wherever wipeWidth has
                // reached.
                graphics.setClip(160 - wipeWidth, 120 - wipeHeight, wipeWidth * 2, wipeHeight * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                return;
            case 4:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                }
                wipeHeight += wipeHeightStep++;
                wipeWidth += wipeWidthStep++;
                // Effect 4 reveals bands from the top and bottom edges first, then side columns
                // between them.
                graphics.setClip(0, 0, 320, wipeHeight);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                graphics.setClip(0, 240 - wipeHeight, 320, wipeHeight);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                // The side columns fill the gap between the top and bottom bands: from wipeHeight
                // down, (120 - wipeHeight) * 2 tall.
                graphics.setClip(0, wipeHeight, wipeWidth, (120 - wipeHeight) * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                graphics.setClip(320 - wipeWidth, wipeHeight, wipeWidth, (120 - wipeHeight) * 2);
                paintContent(graphics);
                graphics.setClip(0, 0, 320, 240);
                return;
            case 5:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeWidth += wipeWidthStep++;
                    graphics.setClip(0, 0, wipeWidth, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 6:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeWidth += wipeWidthStep++;
                    graphics.setClip(320 - wipeWidth, 0, wipeWidth, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 7:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    graphics.setClip(0, 0, 320, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 8:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    graphics.setClip(0, 240 - wipeHeight, 320, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 9:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    // Effect 9 opens two bands, from the top and from the bottom edge.
                    graphics.setClip(0, 0, 320, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(0, 240 - wipeHeight, 320, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 10:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    // Band centered on row wipeSpanY, growing by wipeHeight both up and down.
                    graphics.setClip(0, wipeSpanY - wipeHeight, 320, wipeHeight * 2);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 11:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeWidth += wipeWidthStep++;
                    graphics.setClip(0, 0, wipeWidth, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(320 - wipeWidth, 0, wipeWidth, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 12:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeWidth += wipeWidthStep++;
                    // Band centered on column wipeSpanX, growing by wipeWidth to each side.
                    graphics.setClip(wipeSpanX - wipeWidth, 0, wipeWidth * 2, 240);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 13:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    // Effect 13: a horizontal band through the centre plus a vertical band above
                    // and below it, forming a cross.
                    graphics.setClip(0, wipeSpanY - wipeHeight, 320, wipeHeight << 1);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(wipeSpanX - wipeWidth, 0, wipeWidth << 1, wipeSpanY - wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(wipeSpanX - wipeWidth, wipeSpanY + wipeHeight, wipeWidth << 1, wipeSpanY - wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 14:
                // Four corner rectangles grow inward; completion checks only wipeWidth against
                // wipeSpanX.
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    graphics.setClip(0, 0, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(0, 240 - wipeHeight, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setClip(320 - wipeWidth, 0, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 320);
                    graphics.setClip(320 - wipeWidth, 240 - wipeHeight, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }

            case 15:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    // Effect 15 grows from the bottom-left corner.
                    graphics.setClip(0, 240 - wipeHeight, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 16:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    // With spans 320 and 240 this clip starts at the bottom-right corner and grows
                    // up and left.
                    graphics.setClip(wipeSpanX - wipeWidth, wipeSpanY - wipeHeight, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 17:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    // Effect 17 grows from the top-left corner.
                    graphics.setClip(0, 0, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 18:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    wipeWidth += wipeWidthStep++;
                    // Effect 18 grows from the top-right corner.
                    graphics.setClip(320 - wipeWidth, 0, wipeWidth, wipeHeight);
                    paintContent(graphics);
                    graphics.setClip(0, 0, 320, 240);
                    return;
                }
            case 19:
                if (wipeWidth >= wipeSpanX) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeWidth += wipeWidthStep++;
                    for (col = bandCount; --col >= 0; ) {
                        // Even bands sweep in from the left, odd ones from the right.
                        if ((col & 1) == 0) {
                            graphics.setClip(0, col * wipeSpanY, wipeWidth, wipeSpanY);
                        } else {
                            graphics.setClip(320 - wipeWidth, col * wipeSpanY, wipeWidth, wipeSpanY);
                        }
                        paintContent(graphics);
                        graphics.setClip(0, 0, 320, 240);
                    }
                    break;
                }
            case 20:
                if (wipeHeight >= wipeSpanY) {
                    transitionEffect = -1;
                    return;
                } else {
                    wipeHeight += wipeHeightStep++;
                    col = columnCount;
                    while (--col >= 0) {
                        // Even columns grow down from the top, odd columns up from row wipeSpanY.
                        if ((col & 1) == 0) {
                            graphics.setClip(col * wipeSpanX, 0, wipeSpanX, wipeHeight);
                            paintContent(graphics);
                            graphics.setClip(0, 0, 320, 240);
                        } else {
                            graphics.setClip(col * wipeSpanX, wipeSpanY - wipeHeight, wipeSpanX, wipeHeight);
                            paintContent(graphics);
                            graphics.setClip(0, 0, 320, 240);
                        }

                    }
                    break;
                }
        }
    }


    private static void advanceTextPage() {
        // Key mask 144 includes bit 16 (fire, 5 and codes 5 and 20). The first press completes the
        // page; later presses load the next page or, on the last page, close the text.
        if (isKeyPressed(144)) {
            if (textTimer != -1) {
                textTimer = -1;
            }

            if (pageCursor < charRows[0].length) {
                pageCursor = charRows[0].length;
            } else if (onLastPage) {
                // On the last page the text closes on screen 24 or whenever gameOver is clear.
                if (screenState == 24) {
                    closeText();
                }

                if (!gameOver) {
                    closeText();
                }
            } else {
                loadNextTextPage();
            }

            // Keys are cleared so one press does not act twice.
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
                // Plain characters get a filler in marks so all outputs stay aligned character by
                // character.
                marks.append('我');
            } else {
                // A mark starting with '0' carries its own 8-character code such as 0xff8800;
                // other marks get the red code 0xff0000 and all their characters count as text.
                if (ch == '0') {
                    colorRead = true;
                }

                if (colorRead) {
                    // Characters go to colors until this mark has its 8 code characters, then to
                    // the text.
                    if (colors.length() / 8 == markIndex) {
                        colors.append(ch);
                    } else {
                        // The mark number is appended as a decimal, so alignment holds for mark
                        // numbers 0 to 9, which take one character each.
                        indices.append(markIndex);
                        plain.append('&');
                        marks.append(ch);
                    }
                } else {
                    colors.append("0xff0000");
                    indices.append(markIndex);
                    plain.append('&');
                    marks.append(ch);
                    colorRead = true;
                }
            }
        }

        textLines[0] = plain.toString();
        textLines[1] = marks.toString();
        textLines[2] = colors.toString();
        textLines[3] = indices.toString();
    }

    private static void loadNextTextPage() {
        pageCursor = 0;
        // Only this array's length is used here: it makes a page charsPerLine * pageRows characters
        // long.
        charRows[0] = new char[charsPerLine * pageRows];
        pageStart = pageEnd;
        // With 25 characters per row and 2 rows a page is 50 characters; a 120-character text
        // gives pages 0 to 50, 50 to 100 and 100 to 120.
        pageEnd += charRows[0].length;
        // The last page may be shorter, and onLastPage records that no page follows.
        if (pageEnd >= textLines[0].length()) {
            pageEnd = textLines[0].length();
            onLastPage = true;
        }

        charRows[0] = textLines[0].substring(pageStart, pageEnd).toCharArray();
        charRows[1] = textLines[1].substring(pageStart, pageEnd).toCharArray();
        colorCodes = textLines[3].substring(pageStart, pageEnd);
    }

    private static void drawColoredChar(Graphics graphics, char ch, int x, int y, int color) {
        graphics.setColor(color);
        graphics.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Drawing white at four 1-pixel offsets and then black on top leaves a white outline.
     */
    private static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        graphics.setColor(16777215);
        graphics.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawFooter(Graphics graphics) {
        drawOutlinedText(graphics, footerText, footerX, bottomTextY);
    }

    private static void showDialog(String text) {
        dialogActive = true;
        // '^' separates lines in message text, and lines are also cut at 310 pixels.
        dialogLines = splitText(text, font, 310, '^');
        resetKeys();
    }

    private static void hideDialog() {
        dialogActive = false;
        dialogLines = null;
        // Removes the queue head that paintGame put on screen.
        if (!dialogQueue.isEmpty()) {
            dialogQueue.removeAt(0);
        }

    }

    private static void drawDialog(Graphics graphics) {
        // Box height is one row per line plus 10, centred on y 120; each line is centred
        // horizontally.
        int height = lineHeight * dialogLines.length + 10;
        int top = 120 - height / 2;
        if (dialogStyle != 1) {
            drawBorder(graphics, 0, top, 320, height);
        }

        for (int line = 0; line < dialogLines.length; ++line) {
            int x = 320 - font.stringWidth(dialogLines[line]) >> 1;
            drawOutlinedText(graphics, dialogLines[line], x, top + 5 + line * lineHeight);
        }

    }

    private static void dismissDialog() {
        // Key mask 144 closes the dialog.
        if (isKeyPressed(144)) {
            hideDialog();
            resetKeys();
        }

    }

    public static void showToast(String text) {
        // Lines split like dialogs; the timer restarts so a new toast gets its full time.
        toastVisible = true;
        toastLines = splitText(text, font, 310, '^');
        toastTimer = 0;
        resetKeys();
    }

    private static void hideToast() {
        toastVisible = false;
        toastLines = null;
        toastTimer = 0;
    }

    private static void drawToast(Graphics graphics) {
        int height = lineHeight * toastLines.length + 10;
        // Toast box centred on y 60, above the dialog position.
        int top = 60 - height / 2;
        drawBorder(graphics, 0, top, 320, height);

        for (int line = 0; line < toastLines.length; ++line) {
            int x = 320 - font.stringWidth(toastLines[line]) >> 1;
            drawOutlinedText(graphics, toastLines[line], x, top + 5 + line * lineHeight);
        }

    }

    private static void tickToast() {
        // Visible for 32 updates: the check first passes when the timer holds 31.
        if (toastTimer++ > 30) {
            hideToast();
        }

    }

    private static void hideBanner() {
        bannerActive = false;
        bannerText = null;
        bannerTimer = 0;
    }

    private static void drawBanner(Graphics graphics) {
        // Box fitted to the text with 10 pixels on each side at the top edge; it hides itself on
        // the 47th frame.
        drawBorder(graphics, bannerX - 10, 0, font.stringWidth(bannerText) + 20, bannerHeight);
        drawOutlinedText(graphics, bannerText, bannerX, 5);
        if (bannerTimer++ > 45) {
            hideBanner();
        }

    }

    private static void drawCredits(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(16777215);
        // A clip height of creditsReveal reveals the credits one pixel per tick. scrollCredits
        // raises it to at most creditsHeight.
        graphics.setClip(0, creditsTop, 320, creditsReveal);

        for (int line = 0; line < creditCount; ++line) {
            // Lines are lineHeight + 2 apart from creditsTop.
            graphics.drawString(creditLines[line], 12, creditsTop + (lineHeight + 2) * line, 0);
        }

        graphics.setClip(0, 0, 320, 240);
    }

    private static void scrollCredits() {
        // Key mask 144 reveals the whole credits at once.
        if (isKeyPressed(144)) {
            if (creditsReveal < creditsHeight) {
                creditsReveal = creditsHeight;
            }

            resetKeys();
        } else if (creditsReveal < creditsHeight) {
            ++creditsReveal;
        }

    }

    private static void resetCaption() {
        // Clears the caption; fadeLevel returns to 0 only if it had reached 10. Closing a caption
        // on screen 14 goes back to the main menu.
        if (fadeLevel >= 10) {
            fadeLevel = 0;
        }

        captionImage = null;
        captionY = 0;
        captionImageX = 0;
        captionImageY = 0;
        captionLines = null;
        captionVisible = false;
        if (screenState == 14) {
            gameOver2 = false;
            getGame().changeScreen((byte) 4, 6, null);
        }

    }

    private static void drawCaption(Graphics graphics) {
        fillScreen(graphics, 0);
        // Caption image at captionImageX, captionImageY; text only while captionTextShown, lines
        // lineHeight + 2 apart from captionY.
        if (captionImage != null) {
            graphics.drawImage(captionImage, captionImageX, captionImageY, Graphics.TOP | Graphics.LEFT);
        }

        if (captionTextShown) {
            graphics.setColor(16777215);

            for (int line = 0; line < captionLines.length; ++line) {
                graphics.drawString(captionLines[line], 10, captionY + (lineHeight + 2) * line, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Closes itself after 61 frames.
        ++captionTimer;
        if (captionTimer > 60) {
            resetCaption();
        }

    }

    private static void dismissCaption() {
        // Keys close it only after 20 frames, so an earlier press carried over does not skip it.
        if (captionTimer > 20 && isKeyPressed(144)) {
            resetCaption();
        }

    }

    private static void updateFade() {
        if (fadeActive) {
            // Odd fadeMode counts fadeLevel up to 10; even counts it down to 0.
            if (fadeMode % 2 == 1) {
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
        if (fadeMode == -1) {
            return;
        }
        graphics.setColor(0);
        // level is fadeLevel / 10 in 16.16 fixed point, e.g. fadeLevel 5 gives 32768.
        int level = Math.min(fadeLevel * 65536 / 10, 65536);
        if (!fadeDone) {
            for (int row = 0; row < 20; ++row) {
                for (int col = 0; col < 15; ++col) {
                    int x = col * 320 / 15;
                    int y = row * 240 / 20;
                    int width = (col + 1) * 320 / 15 - x;
                    int height = (row + 1) * 240 / 20 - y;
                    // Each of the 20 × 15 cells grows from its top-left with an extra share for
                    // row × col, so the lower right fills first; at 32768, row 4 col 4 gives 32768
                    // + 2 × 32768 × 16 / 64 = 49152, three quarters of the cell.
                    int scale = Math.min(level + 2 * level * (row * col) / 64, 65536);
                    graphics.fillRect(x, y, width * scale / 65536, height * scale / 65536);
                }
            }
        } else if (fadeMode % 2 == 1) {
            // Once done, an odd fadeMode leaves the screen fully black and an even one draws
            // nothing.
            graphics.fillRect(0, 0, 320, 240);
        }
    }

    private static void drawFlash(Graphics graphics) {
        // White on odd counts of flashCount, black layer untouched on even ones.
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
        // Shifts the origin by 3,3 on even counts and 0,0 on odd ones; counting from 0, it stops
        // after shakeDuration + 2 calls.
        graphics.translate(shakeOffsetsX[shakeIndex % 2], shakeOffsetsY[shakeIndex % 2]);
        if (shakeIndex++ > shakeDuration) {
            shaking = false;
        }

    }

    private static void addCurrency(int amount, boolean notify) {
        // Mode 0 changes stageCoins and mode 1 changes endlessCoins, both clamped to 0..99999.
        // Other modes change nothing but can still show the toast.
        if (gameMode == 0) {
            stageCoins += amount;
            if (stageCoins > 99999) {
                stageCoins = 99999;
            }

            if (stageCoins < 0) {
                stageCoins = 0;
            }
        } else if (gameMode == 1) {
            endlessCoins += amount;
            if (endlessCoins > 99999) {
                endlessCoins = 99999;
            }

            if (endlessCoins < 0) {
                endlessCoins = 0;
            }
        }

        if (notify && amount != 0) {
            showToast(new StringBuffer().append("获得奖金").append(amount).toString());
        }

    }

    /**
     * Stores up to four labels, resets the cursor and opens the choice screen (22) over the round.
     */
    public final void showChoices(int count, String title, String first, String second, String third, String fourth) {
        this.choiceCount = count;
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
        choicesShown = true;
        this.changeScreen((byte) 22, 4, null);
    }

    /**
     * Returns to the round with effect 2; changeScreen keeps the round as it was.
     */
    private void hideChoices() {
        choiceLabels = null;
        choicesShown = false;
        this.changeScreen((byte) 10, 2, null);
    }

    private void updateChoiceInput() {
        // Confirm closes the choices, leaving the choice in choiceIndex; up and down wrap within
        // choiceCount.
        if (isKeyPressed(176)) {
            this.hideChoices();
        } else if (isKeyPressed(260)) {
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
        // tileWidth must be at least 2, or halfTile is 0 and the division throws. The low value
        // must be non-negative, because a negative one borrows from the high half. Example: with
        // all offsets 0 and tileWidth 32, point (64, 48) gives (5 << 16) + 1.
        int shiftedX = x + isoOffsetX;
        int shiftedY = y + (isoOffsetY + (tileHeight >> 1));
        int halfTile = tileWidth >> 1;
        int halfX = shiftedX >> 1;
        return ((shiftedY + halfX) / halfTile << 16) + (shiftedY - halfX) / halfTile;
    }

    /**
     * String table format: an unsigned short count, then modified UTF-8 strings; entry index is
     * reached by reading past those before it. When cachedStrings is set it answers instead, and a
     * read error returns whatever text held before the failing read.
     */
    public static String readStringResource(int index) {
        if (cachedStrings != null) {
            return cachedStrings[index];
        }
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
        animFlags = null;
    }

    private static SpriteAnim loadAnimation(int index) {
        DataInputStream stream = null;
        // The archive header is read once to size the caches; after clearAnimations the next call
        // reads it again.
        if (animCache == null) {
            try {
                stream = openStream(ResourcePaths.paths[0]);
                animCount = stream.readShort();
                animCache = new SpriteAnim[animCount];
                animFlags = new int[animCount];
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
                // Entry data starts with an unsigned short that is skipped before the animation is
                // parsed.
                stream = openEntryStream(ResourcePaths.paths[0], index);
                stream.readUnsignedShort();
                SpriteAnim anim = new SpriteAnim();
                anim.readFrom(stream);
                animCache[index] = anim;
                animFlags[index] = anim.animFlags;
            }
        } catch (Exception e) {
            // A failure leaves the slot null, so null is returned.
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
            animFrames = new Image[ImageNames.imageFiles.length];
        }

        SpriteAnim anim = animCache[index];
        // Images load only when the low bit of animFlags is 0.
        if ((anim.animFlags & 1) == 0) {
            // An image id is loaded only while its slot is null, so frames are shared by every
            // animation that lists them.
            for (int code = 0; code < anim.imageIds.length; ++code) {
                int imageIndex = anim.imageIds[code];
                if (animFrames[imageIndex] == null) {
                    if (packed) {
                        DataInputStream stream = null;

                        try {
                            // Packed images: archive entry imageIndex, with an unsigned short
                            // length before the image bytes.
                            stream = openEntryStream("/ai.bin", imageIndex);
                            int length = stream.readUnsignedShort();
                            byte[] data = new byte[length];
                            stream.readFully(data);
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
                            // Unpacked images: the ImageNames file with .png changed to .dat, read
                            // through loadImage.
                            animFrames[imageIndex] = loadImage(replaceAll(new StringBuffer().append("/").append(ImageNames.imageFiles[imageIndex]).toString(), ".png", ".dat"));
                        } catch (Exception e) {
                            logError("   error animation image");
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces every occurrence, e.g. /bird.png with .png to .dat gives /bird.dat; text without
     * the separator comes back unchanged.
     */
    private static String replaceAll(String text, String separator, String replacement) {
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
     * Splits on every occurrence; the separator must not be empty or the loop cannot advance.
     * a.b.c on . gives a, b and c.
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
            // File format: an int length, then that many image bytes.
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
        // Loads on first request and caches by path index; a failed load is logged and the slot
        // stays null.
        if (imageCache[index] == null) {
            try {
                imageCache[index] = loadImage(replaceAll(ResourcePaths.paths[index], ".png", ".dat"));
            } catch (Exception e) {
                logError(new StringBuffer().append("!!! ").append(ResourcePaths.paths[index]).toString());
            }
        }

        return (Image) imageCache[index];
    }

    /**
     * Clears the first cache slot that holds this image.
     */
    private static void releaseImage(Image image) {
        if (image != null) {
            for (int slot = 0; slot < imageCache.length; ++slot) {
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

    /**
     * path.getClass() is String's class, so the path resolves as an absolute resource.
     */
    private static DataInputStream openStream(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    // The archive starts with a 2-byte entry count and an index of 6-byte entries: a 4-byte end
    // offset and a 2-byte link to another entry (-1 when none); the stream is positioned at the
    // entry's data.
    private static DataInputStream openEntryStream(String path, int index) throws Exception {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        archiveEntryCount = stream.readUnsignedShort();
        // archiveEntryCount and indexBuffer describe the last archive opened. getEntryLength reads
        // indexBuffer, so it must run before the caller closes the stream and clears the buffer.
        indexBuffer = new byte[archiveEntryCount * 6];
        stream.readFully(indexBuffer, 0, archiveEntryCount * 6);
        int offset;
        // Entry index's 6 bytes start at index * 6. A link other than -1 makes this entry reuse the
        // data start of the linked entry.
        short link = (short) readBigEndian(indexBuffer, index * 6 + 4, 2);
        if (link == -1) {
            // Entry 0 starts at 0, others at the previous entry's end offset, passing over -1
            // ends; with ends 100 and 250, entry 2 starts 250 bytes into the data.
            offset = index > 0 ? readBigEndian(indexBuffer, (index - 1) * 6, 4) : 0;
            int previous = index - 1;

            while (offset == -1) {
                int entry = previous;
                previous = entry - 1;
                offset = entry < 0 ? 0 : readBigEndian(indexBuffer, entry * 6, 4);
            }
        } else {
            offset = link > 0 ? readBigEndian(indexBuffer, (link - 1) * 6, 4) : 0;
            int previous = link - 1;

            while (offset == -1) {
                int entry = previous;
                previous = entry - 1;
                offset = entry < 0 ? 0 : readBigEndian(indexBuffer, entry * 6, 4);
            }
        }

        // Offsets count from the end of the index, where the stream already stands.
        stream.skipBytes(offset);
        return stream;
    }

    private static int getEntryLength(int index) {
        // As in openEntryStream, a linked entry's data is that of the entry it links to, and end
        // offsets of -1 are passed over when looking for the start.
        short link = (short) readBigEndian(indexBuffer, index * 6 + 4, 2);
        if (link != -1) {
            index = link;
        }
        int start = 0;
        if (index > 0) {
            start = readBigEndian(indexBuffer, (index - 1) * 6, 4);
        }
        for (int entry = index - 2; start == -1; --entry) {
            start = entry < 0 ? 0 : readBigEndian(indexBuffer, entry * 6, 4);
        }

        // Length is the entry's end minus its start; with ends 100 and 250, entry 1 is 150 bytes.
        return readBigEndian(indexBuffer, index * 6, 4) - start;
    }

    /**
     * Reads count bytes most significant first: 01 02 gives 258, and four 0xFF bytes give -1, the
     * marker used in the index.
     */
    private static int readBigEndian(byte[] data, int offset, int count) {
        int value = 0;

        for (int pos = 0; pos < count; ++pos) {
            value = value << 8 | data[offset + pos] & 255;
        }

        return value;
    }

    private static void loadMusic(int index) {
        if (musicPlayers[index] == null) {
            DataInputStream stream = null;

            try {
                stream = openEntryStream(ResourcePaths.paths[58], index);
                // The whole entry is read into memory and handed to a MIDI player, which is
                // realized once and kept in musicPlayers.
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

            lastMusicTime = System.currentTimeMillis();
        }

    }

    private static void playMusic(int index, int loops) {
        if (index >= 0) {
            int previous = currentMusic;
            currentLoops = loops;
            currentMusic = index;
            // With music off or the banner shown, only currentMusic and currentLoops are recorded,
            // so turning music on later restarts this track.
            if (musicOn && !bannerShown) {
                // The player array is sized from the archive's entry count, read by opening entry
                // 0 once.
                if (musicPlayers == null) {
                    try {
                        DataInputStream stream = openEntryStream(ResourcePaths.paths[58], 0);
                        stream.close();
                        musicPlayers = new Player[archiveEntryCount];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                loadMusic(index);
                // The track that played before this call stops, and so does this one when it is
                // already playing, before it starts again.
                if (previous != index || musicPlayers[index] == null || musicPlayers[index].getState() == Player.STARTED) {
                    stopMusic(previous, false);
                }

                try {
                    // Sleeps 100 ms when the last music action was less than 100 ms ago.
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
                // release closes the player and forgets the current track, so the next playMusic
                // reloads it.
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

    public static void stopCurrentMusic() {
        stopMusic(currentMusic, false);
    }

    private static void stopAllMusic() {
        // Closes every player and leaves currentMusic at -1.
        if (musicPlayers != null) {
            for (int index = 0; index < musicPlayers.length; ++index) {
                stopMusic(index, true);
            }

        }
    }

    /**
     * Keys newly pressed in the current update are also flagged as released. The raw bits in
     * rawKeyBits are cleared too, so a key still held down must be pressed again to register.
     * Needs flagSlots to hold at least 32 entries.
     */
    public static void resetKeys() {
        releasedKeys |= pressedKeys;
        pendingPressKeys = doublePressedKeys = pressedKeys = heldKeys = updatesSincePress = rawKeyBits = 0;
        for (int i = 0; i < 32; i++) {
            flagSlots[i] = 0;
        }
    }

    private static int getKeyBits() {
        return rawKeyBits;
    }

    private static void updateKeys() {
        int currentBits = getKeyBits();
        // Example: heldKeys 0b0100 and current bits 0b0110 give pressed 0b0010 and released 0.
        pressedKeys = (~heldKeys & currentBits);
        releasedKeys = (heldKeys & ~currentBits);
        heldKeys = currentBits;
        updatesSincePress++;

        if (pressedKeys != 0) {
            // a repeated press of the same keys within 4 updates counts as a double press
            if (pendingPressKeys == 0 || updatesSincePress >= 4 || pendingPressKeys != pressedKeys) {
                updatesSincePress = 0;
                doublePressedKeys = 0;
                pendingPressKeys = pressedKeys;
            } else {
                doublePressedKeys = pressedKeys;
                pendingPressKeys = 0;
            }
        } else if (doublePressedKeys != 0) {
            doublePressedKeys = 0;
        }
    }

    public static boolean isKeyHeld(int key) {
        return (heldKeys & key) != 0;
    }

    private static boolean hasKeyPressed() {
        return pressedKeys != 0;
    }

    public static boolean isKeyPressed(int key) {
        return (pressedKeys & key) != 0;
    }

    public static boolean isKeyReleased(int key) {
        return (releasedKeys & key) != 0;
    }

    /**
     * Runs on the event thread and only sets bits; updateKeys samples them at the start of the
     * next frame.
     */
    public final void keyPressed(int key) {
        setKeyBits(mapKeyCode(key));
    }

    public final void keyReleased(int key) {
        clearKeyBits(mapKeyCode(key));
    }

    private static void setKeyBits(int keyBits) {
        rawKeyBits |= keyBits;
    }

    private static void clearKeyBits(int keyBits) {
        rawKeyBits &= ~keyBits;
    }

    private int mapKeyCode(int key) {
        int keyBits = 0;
        // Codes 5 and 20 of either sign map to bit 16, 6 and 22 to bit 32, 7 and 21 to bit 64.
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
                switch (key) {
                    case Canvas.KEY_POUND:
                        keyBits = 1048576;
                        break;
                    case Canvas.KEY_STAR:
                        keyBits = 524288;
                        break;
                    case Canvas.KEY_NUM0:
                    // ASCII letter codes m, r, t, y, f, g, h, v, b and n share the bits of the
                    // digit keys 0 to 9.
                    case 109:
                        keyBits = 65536;
                        break;
                    case Canvas.KEY_NUM1:
                    case 114:
                        keyBits = 4096;
                        break;
                    case Canvas.KEY_NUM2:
                    case 116:
                        keyBits = 4;
                        break;
                    case Canvas.KEY_NUM3:
                    case 121:
                        keyBits = 8192;
                        break;
                    case Canvas.KEY_NUM4:
                    case 102:
                        keyBits = 1;
                        break;
                    case Canvas.KEY_NUM5:
                    case 103:
                        keyBits = 16;
                        break;
                    case Canvas.KEY_NUM6:
                    case 104:
                        keyBits = 2;
                        break;
                    case Canvas.KEY_NUM7:
                    case 118:
                        keyBits = 16384;
                        break;
                    case Canvas.KEY_NUM8:
                    case 98:
                        keyBits = 8;
                        break;
                    case Canvas.KEY_NUM9:
                    case 110:
                        keyBits = 32768;
                        break;
                    default:
                        try {
                            // Other codes fall back to their game action; getGameAction can throw
                            // for a code the device does not know, which is caught and leaves 0.
                            switch (getGameAction(key)) {
                                case Canvas.UP:
                                case 50:
                                    keyBits = 4;
                                    break;
                                case Canvas.LEFT:
                                case 52:
                                    keyBits = 1;
                                    break;
                                case Canvas.FIRE:
                                case 53:
                                    keyBits = 16;
                                    break;
                                case Canvas.RIGHT:
                                case 54:
                                    keyBits = 2;
                                    break;
                                case Canvas.DOWN:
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

    public static void drawSpriteRegion(Graphics g, Image img, int srcX, int srcY, int width, int height,
            int trans, int x, int y, int anchor, boolean toBuffer, int originX, int originY) {
        // Moves the anchor point to the top-left corner, so every draw below uses TOP | LEFT.
        int anchorOffset = computeAnchor(anchor, trans, width, height);
        // computeAnchor packs x in the high and y in the low 16 bits; the cast to short restores a
        // negative y.
        int dstX = x - (anchorOffset >> 16 & 65535);
        int dstY = y - (short) (anchorOffset & 65535);
        // With toBuffer set, the position is taken relative to (originX, originY) and moved to the
        // horizontal centre and bottom edge of bufferImage. This draw goes to the static
        // Game.bufferGraphics.
        if (toBuffer) {
            Game.bufferGraphics.drawRegion(img, srcX, srcY, width, height, trans, dstX - originX + bufferImage.getWidth() / 2, dstY - originY + bufferImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(img, srcX, srcY, width, height, trans, dstX, dstY, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawTileFrame(Graphics g, int frame, Image img, int x, int y, int transform, int anchor,
            int width, int height) {
        if (frame == -1) {
            return;
        }
        // Frames run row by row: with an image 94 wide and 47-pixel cells, frame 3 is column 1 of
        // row 1. transform is a Sprite TRANS_ value, e.g. 2 mirror and 3 rotate 180.
        drawSpriteRegion(g, img, frame % (img.getWidth() / width) * width,
                frame / (img.getWidth() / width) * height, width, height, transform, x, y, anchor, false, x, y);
    }

    private static void drawCharString(Graphics g, Image img, String text, String charSet, int x, int y,
            int cellWidth, int cellHeight, int anchor, int spacing, int padLength) {
        StringBuffer buf = new StringBuffer();
        buf.append(text);
        // Left-pads with '0' up to padLength, e.g. 7 with padLength 2 becomes 07.
        for (int i = buf.length(); i < padLength; i++) {
            buf.insert(0, "0");
        }
        text = buf.toString();
        int len = text.length();
        // The anchor box is len × cellWidth + spacing wide, the spacing counted once.
        int anchorOffset = computeAnchor(anchor, 0, len * cellWidth + spacing, cellHeight);
        int ox = x - (anchorOffset >> 16);
        int oy = y - (anchorOffset & 0xFFFF);
        for (int i = 0; i < len; i++) {
            int idx = charSet.indexOf(text.charAt(i));
            // A character missing from charSet leaves a gap of one cell plus spacing.
            if (idx != -1) {
                drawSpriteRegion(g, img, idx * cellWidth, 0, cellWidth, cellHeight, 0, ox, oy, 0, false, 0, 0);
            }
            ox += cellWidth + spacing;
        }
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
    }

    // returns the anchor offset packed as x << 16 | y
    private static int computeAnchor(int anchor, int transform, int width, int height) {
        int x = 0, y = 0;
        // Transforms with bit 4 set, the 90 and 270 degree ones, swap width and height.
        if ((transform & 4) != 0) {
            int temp = width;
            width = height;
            height = temp;
        }
        if ((anchor & Graphics.BASELINE) != 0) {
            // BASELINE is rejected for image regions.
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
        // HCENTER | VCENTER on 40 × 20 gives (20 << 16) | 10.
        return x << 16 | y;
    }

    public static int randomBetween(int min, int max) {
        // Returns a value from min to max inclusive, and needs max >= min. The shift clears the
        // sign bit so the remainder is never negative. For example, min = 3 and max = 5 gives
        // 3 + (n % 3).
        return (random.nextInt() >>> 1) % (max + 1 - min) + min;
    }

    private static String[] splitText(String text, Font font, int width, char delimiter) {
        // The appended delimiter flushes the last line. A line ends at a delimiter, which is
        // dropped, or just before the character that would make it wider than width, which starts
        // the next line; ab^cd gives ab and cd.
        text = (new StringBuffer()).append(text).append(delimiter).toString();
        int start = 0, breakPos = 0;
        Vector lines = new Vector();
        try {
            for (int i = 0; i < text.length(); i++) {
                char ch;
                boolean atDelimiter = (ch = text.charAt(i)) == delimiter;
                if ((ch == ' ' || ch == ',') && isLatin1(ch) || atDelimiter || !isLatin1(ch)) {
                    breakPos = i;
                }
                boolean overflows = font.stringWidth(text.substring(start, i + 1)) > width;
                if (overflows || atDelimiter) {
                    if (overflows) {
                        breakPos = i;
                    }
                    lines.addElement(text.substring(start, breakPos));
                    if (atDelimiter) {
                        start = breakPos + 1;
                    } else {
                        start = breakPos;
                    }
                }
            }
        } catch (Exception exception) {
            logError("subS");
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static boolean isLatin1(char c) {
        // The cast to short makes chars from 0x8000 up negative, so they pass as well; 255 to
        // 0x7FFF fail.
        return (short) c < 255;
    }

    /**
     * Frames 0 and 1 of image 79 (30 × 21); x, y is the bottom-left corner for the left key and
     * the bottom-right corner for the right key.
     */
    private static void drawLeftButton(Graphics g, int x, int y) {
        drawTileFrame(g, 0, getImage(79), x, y - 21, 0, Graphics.TOP | Graphics.LEFT, 30, 21);
    }

    private static void drawRightButton(Graphics g, int x, int y) {
        drawTileFrame(g, 1, getImage(79), x - 30, y - 21, 0, Graphics.TOP | Graphics.LEFT, 30, 21);
    }

    private void sortSprites(Actor[] sprites, int size) {
        // Recursive split into size >> 1 and the rest, e.g. 5 gives 2 and 3.
        if (size > 1) { // merge sort
            Actor[] leftHalf = new Actor[size >> 1], rightHalf = new Actor[size - (size >> 1)];
            for (int i = 0; i < size >> 1; i++) {
                leftHalf[i] = sprites[i];
            }
            for (int i = size >> 1; i < size; i++) {
                rightHalf[i - (size >> 1)] = sprites[i];
            }
            sortSprites(leftHalf, size >> 1);
            sortSprites(rightHalf, size - (size >> 1));
            // With isometricSort the sorted halves are not merged back; the pairwise pass works on
            // sprites in their incoming order and swaps a pair when the first box ends past the
            // second's start on both axes and starts at or past its end on at least one.
            if (isometricSort) {
                for (int i = 0; i < size; i++) {
                    for (int j = i + 1; j < size; j++) {
                        int projected1 = projectPoint(sprites[i].posX, sprites[i].posY * sprites[i].sortWeight);
                        short y11 = (short) projected1;
                        short x11 = (short) (projected1 >> 16);
                        int x12 = x11 + sprites[i].footprint[2];
                        int y12 = y11 + sprites[i].footprint[3];
                        int projected2 = projectPoint(sprites[j].posX, sprites[j].posY * sprites[j].sortWeight);
                        short y21 = (short) projected2;
                        short x21 = (short) (projected2 >> 16);
                        int x22 = x21 + sprites[j].footprint[2];
                        int y22 = y21 + sprites[j].footprint[3];
                        if (y12 > y21 && x12 > x21 && (y11 >= y22 || x11 >= x22)) {
                            Actor temp = sprites[j];
                            sprites[j] = sprites[i];
                            sprites[i] = temp;
                        }
                    }
                }
            } else {
                mergeSprites(sprites, leftHalf, rightHalf, size >> 1, size - (size >> 1));
            }
        }
    }

    private void mergeSprites(Actor[] sprites, Actor[] left, Actor[] right, int leftLen, int rightLen) {
        int i = 0, j = 0;
        for (int k = 0; k < leftLen + rightLen; k++) {
            // Ties take from the left half, so equal keys keep their order. The result is
            // ascending by posY * sortWeight.
            if (i < leftLen && j < rightLen && drawsBefore(left[i], right[j])) {
                sprites[k] = left[i];
                i++;
            } else if (i < leftLen && j < rightLen && !drawsBefore(left[i], right[j])) {
                sprites[k] = right[j];
                j++;
            } else if (i >= leftLen) {
                sprites[k] = right[j];
                j++;
            } else if (j >= rightLen) {
                sprites[k] = left[i];
                i++;
            }
        }
    }

    private static boolean drawsBefore(Actor a, Actor b) {
        return a.posY * a.sortWeight <= b.posY * b.sortWeight;
    }

    private static void saveScores() {
        RecordStore rs = null;
        try {
            // unlockFlags live in their own store; entries 0 to 5 are written to record ID 1 once
            // it exists, and failures are silently dropped.
            rs = RecordStore.openRecordStore("BirdJoy_SMS", true);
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
            dos.close();
        } catch (Exception exception) {
            return;
        } finally {
            closeStore(rs);
        }
    }

    private static void loadScores() {
        DataInputStream dis = null;
        RecordStore rs = null;
        try {
            // A missing store leaves unlockFlags at their defaults; entries 0 to 5 are read.
            rs = RecordStore.openRecordStore("BirdJoy_SMS", false);
            if (rs.getNumRecords() > 0) {
                byte[] rawData = rs.getRecord(1);
                ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
                dis = new DataInputStream(bis);
                for (int i = 0; i < 6; i++) {
                    unlockFlags[i] = dis.readInt();
                }
            }
        } catch (Exception e) {
            logError("无短信存档");
        } finally {
            closeStore(rs);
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
        // A declined option matters only for 3: the round ends at once with the clock at 0 and the
        // result screen opens.
        if (!apply) {
            switch (option) {
                case 3:
                    secondsLeft = 0;
                    animTick = 0;
                    changeScreen((byte)17, 7, null);
                    break;
                default:
                    break;
            }
            return;
        }

        if (apply) {
            // Accepted options: 1 unlocks mode 1, 2 adds 5000 coins, 3 adds 1000 coins and
            // restarts the clock at 150 seconds in the round, 4 turns on the bonus once, 5 and 6
            // add 10 to one stock, 7 adds 10000 coins and 10 to each stock.
            switch (option) {
                case 1:
                    unlockFlags[1] = 1;
                    break;
                case 2:
                    addCurrency(5000, false);
                    break;
                case 3:
                    addCurrency(1000, false);
                    secondsLeft = 150;
                    screenState = 10;
                    break;
                case 4:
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
            // Both stores are written after any accepted option number.
            saveScores();
            saveGame();
        }
    }

    /**
     * One frame is about 1000 / framesPerSecond ms, so framesPerSecond frames are one second of the
     * round clock.
     */
    public void run() {
        while (!isDone) {
            // Each frame samples keys, updates, paints synchronously, then sleeps the rest of the
            // budget; at 15 fps a 20 ms frame sleeps 46 ms.
            frameStart = System.currentTimeMillis();
            updateKeys();
            updateState();
            repaint();
            serviceRepaints();
            long wait = 1000 / framesPerSecond - (System.currentTimeMillis() - frameStart);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
        // Leaving the loop shuts the application down.
        stopAllMusic();
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * A screen queued in nextScreen by enterState is shown in place of the one asked for. The
     * round (10) stays as it is under the screens opened over it.
     */
    public final void changeScreen(byte screen, int effect, Object unused) {
        // Opening the game menu, achievements, shop or choices from the round skips exitState(10),
        // so the round's actors and images stay.
        if (!(screenState == 10 && isOverRound(screen))) {
            exitState(screenState);
        }
        lastScreenState = screenState;
        screenState = screen;
        // Coming back to the round from one of those skips enterState(10), so startLevel does not
        // restart it.
        if (!(screen == 10 && isOverRound(lastScreenState))) {
            enterState(screen);
        }
        if (nextScreen != 0) {
            screenState = nextScreen;
            nextScreen = 0;
        }
        // initTransition must follow the assignment, since it reads transitionEffect.
        transitionEffect = effect;
        initTransition();
        // Keys are cleared so the press that changed screens does not act on the new one.
        resetKeys();
    }

    private static boolean isOverRound(int screen) {
        return screen == 15 || screen == 20 || screen == 21 || screen == 22;
    }

    private void initResources() {
        loadScores();
    }

    private void enterLevel() {
        changeScreen((byte) 10, 7, null);
    }

    private void drawIntro(Graphics g) {
        fillScreen(g, 0xffffff);
        // Image 55 for the first 30 frames, then image 24; the sound question (2) follows after 61
        // frames.
        g.drawImage(getImage(introTimer < 30 ? 55 : 24), 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        if (++introTimer > 60) {
            changeScreen((byte) 2, 6, null);
        }
    }

    private void redrawAll(Graphics g) {
        g.setClip(0, 0, 320, 240);
        fillScreen(g, 0);
        fullRedraw = false;
    }

    private void refreshState() {
        needsRefresh = false;
        enterState(screenState);
    }

    private void drawTransition(Graphics g) {
        fillScreen(g, 0);
        inTransition = false;
    }

    private static void drawSpacedText(Graphics g, String text, int x, int y, int color, int spacing) {
        for (int i = 0; i < text.length(); i++) {
            // Each bitmap comes from fontData through lookupGlyph, so every character must be in
            // the glyph index; x advances charWidth + spacing.
            BitmapDrawer.drawBitmap(lookupGlyph(String.valueOf(text.charAt(i))), g, 12, x, y, color);
            x += charWidth + spacing;
        }
    }

    private static void drawScrollBar(Graphics g, int x, int y, int height, int pos, int count) {
        g.setColor(Loadable.COLORS[8]);
        g.fillRect(x, y, 4, height);
        g.setColor(Loadable.COLORS[9]);
        // Thumb height is height / count and its top pos × height / count below y; height 81 with
        // 9 entries gives a 9-pixel thumb, and pos 3 puts it 27 pixels down.
        g.fillRect(x, y + pos * height / count, 4, height / count);
    }

    /**
     * Paged text is the help (screen 6) or about (screen 5) text from the string table, drawn from
     * page textPage; the page count lands in textPageCount.
     */
    private static void drawPagedText(Graphics g, int x, int y, int w, int h, String text, boolean paged) {
        g.setColor(0);
        if (!paged) {
            TextLayout.drawWrapped(g, text, font, w, y + h, 0, x, y, 0);
            return;
        }
        // drawWrapped draws while y is above its bottom, so the last line of a page may reach past
        // it; the clip keeps that line's overflow and the text's final piece inside the box.
        int linesPerPage = (h + font.getHeight() - 1) / font.getHeight();
        // linesPerPage rounds up, so with h 180 and a 16-pixel font 12 lines fit.
        g.setClip(x, y, w, h);
        int[] result = TextLayout.drawWrapped(g, readStringResource(screenState == 6 ? 0 : 1), font, w, y + h,
                textPage * linesPerPage, x, y, 0);
        // The final piece, drawn at result[0], is one more line below the box when it starts there.
        int below = result[1] + (result[0] >= y + h ? 1 : 0);
        // Current page plus the pages still needed below it; on page 0 with 12 lines per page and
        // 20 lines below, 0 + 1 + 2 = 3.
        textPageCount = (byte) (textPage + 1 + (below + linesPerPage - 1) / linesPerPage);
    }

    /**
     * Puts column n of the table row into each "#n" of the text: kind 1 a ACHIEVEMENTS row, kind
     * 2 a STAGE_TARGETS row.
     */
    private static String formatValue(String text, int kind, int index) {
        short[] row = kind == 1 ? GameData.ACHIEVEMENTS[index] : GameData.STAGE_TARGETS[index];
        for (int i = 0; i < row.length; i++) {
            // Replaces #0, #1, ... in column order, e.g. catch #1 with row 3, 20 gives catch 20.
            text = replaceAll(text, "#" + i, String.valueOf(row[i]));
        }
        return text;
    }

    private static void drawClippedImage(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        // Nothing is drawn when a size is 0 or less, so an empty bar is skipped.
        if (w > 0 && h > 0) {
            g.drawRegion(img, srcX, srcY, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawImageAt(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Opens the story dialog; direction is the side its bar grows from.
     */
    private static void openText(String title, String text, int direction) {
        dialogTitle = title;
        splitMarkedText(text);
        // One color per 8-character code; characters 2 to 7 are parsed as hex RGB, so 0x00ff00
        // gives 0x00FF00.
        barColors = new int[textLines[2].length() / 8];
        for (int i = 0; i < barColors.length; i++) {
            barColors[i] = Integer.parseInt(textLines[2].substring(i * 8 + 2, i * 8 + 8), 16);
        }
        // Paging starts from the beginning, and the first page loads at once.
        pageEnd = 0;
        onLastPage = false;
        loadNextTextPage();
        barExtent = 0;
        barDirection = direction;
        barVisible = false;
        hasIcon = 0;
        titleX = 10;
        charTimer = 0;
        storyTextVisible = true;
        resetKeys();
    }

    private static void closeText() {
        storyTextVisible = false;
        onLastPage = false;
        pageEnd = 0;
    }

    private void handleGameMenuInput() {
        // Up and left (260 | 513) move back, down and right move forward, wrapping over menuSize
        // entries.
        if (isKeyPressed(260 | 513)) {
            if (--gameMenuIndex < 0) {
                gameMenuIndex = (byte) (menuSize - 1);
            }
        } else if (isKeyPressed(2056 | 1026)) {
            gameMenuIndex = (byte) ((gameMenuIndex + 1) % menuSize);
        } else if (isKeyPressed(176)) {
            switch (gameMenuIndex) {
                case 0:
                    // Entry 0 opens option 7's page; 1 returns to the round, 2 opens achievements,
                    // 3 sound, 4 help, 5 the main menu.
                    showPage(7, GameStrings.purchaseTexts[7], 60);
                    break;
                case 1:
                    changeScreen((byte) 10, 2, null);
                    break;
                case 2:
                    changeScreen((byte) 20, 4, null);
                    break;
                case 3:
                    changeScreen((byte) 7, 4, null);
                    break;
                case 4:
                    changeScreen((byte) 6, 4, null);
                    break;
                case 5:
                    // Leaving the round for the main menu offers to save it.
                    changeScreen((byte) 4, 6, null);
                    // changeScreen ran exitState(15), not the round's, so the round is freed here
                    // explicitly.
                    exitState(10);
                    showSavePrompt = true;
                    break;
            }
        } else if (isKeyPressed(64)) {
            changeScreen((byte) 10, 2, null);
        }
    }

    /**
     * The shop: money, double money, rockets, hammers and the gift pack, each bought by SMS.
     */
    private void handleShopInput() {
        // owners are option numbers for menuLabels, purchaseTexts and applyMenuOption; prices go
        // to showPage as pageIndex.
        int[] owners = {2, 4, 5, 6, 7};
        int[] prices = {20, 40, 20, 20, 60};
        if (isKeyPressed(260)) {
            if (--shopCursor < 0) {
                shopCursor = owners.length - 1;
            }
        } else if (isKeyPressed(2056)) {
            shopCursor = (shopCursor + 1) % owners.length;
        } else if (isKeyPressed(176)) {
            showPage(owners[shopCursor], GameStrings.purchaseTexts[owners[shopCursor]], prices[shopCursor]);
        } else if (isKeyPressed(64)) {
            changeScreen((byte) 10, 2, null);
        }
    }

    private void drawShop(Graphics g) {
        g.drawImage(getImage(49), 160, 110, Graphics.HCENTER | Graphics.VCENTER);
        // Five item images 30 pixels apart; the arrows frame the row at shopCursor.
        for (int i = 0; i < 5; i++) {
            g.drawImage(getImage(50 + i), 120, 40 + i * 30, 0);
        }
        shopArrowLeft.draw(g, 100, 48 + shopCursor * 30, false, false, false);
        shopArrowLeft.update();
        shopArrowRight.draw(g, 240, 48 + shopCursor * 30, false, false, false);
        shopArrowRight.update();
    }

    private static void releaseImageGroup(int kind) {
        if (animCache != null && animCache[kind] != null) {
            for (int i = 0; i < animCache[kind].imageIds.length; i++) {
                // Drops the frame images of that kind's animation; createSprite loads them again
                // for the next sprite that uses them.
                animFrames[animCache[kind].imageIds[i]] = null;
            }
        }
    }

    private static void releaseBackImage() {
        backImage = null;
    }

    private static void checkAchievements() {
        for (int i = 0; i < achieved.length; i++) {
            // Column 0 of the achievement row is the bird index counted and column 1 the count
            // needed.
            if (!achieved[i] && catchCounts[GameData.ACHIEVEMENTS[i][0]] >= GameData.ACHIEVEMENTS[i][1]) {
                achieved[i] = true;
                showToast("获得成就：" + UiText.achievementNames[i]);
                // Also lets a pending type-3 task fire.
                triggerEvent(-1, true);
            }
        }
    }

    /**
     * A coin that flies from a caught bird to the coin bar.
     */
    public static void spawnScoreEffect(int x, int y) {
        Actor coin = createSprite(18, 0, true);
        coin.posX = x;
        coin.posY = y;
        spriteList.add(coin);
    }

    /**
     * 0 when the target is above, 1 below, 2 left, 3 right, along the longer distance.
     */
    public static int directionTo(int targetX, int targetY, int x, int y) {
        // Equal distances count as vertical.
        if (Math.abs(targetX - x) > Math.abs(targetY - y)) {
            return targetX < x ? 2 : 3;
        }
        return targetY < y ? 0 : 1;
    }

    /**
     * Widens a short table value to int.
     */
    public static int resolveValue(short value) {
        return value;
    }

    /**
     * Only id is used: it goes to findEvent as the task value with trigger set, which can fire a
     * type-1 or type-3 task.
     */
    public final void runEvent(int id, int a, int b, int c, int d, int e) {
        triggerEvent(id, true);
    }
}
