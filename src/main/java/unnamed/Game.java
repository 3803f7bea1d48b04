package unnamed;

import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas
  implements Runnable, Loadable
{
	/**
	 * Arguments are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
	 */
	public static Font smallFont = Font.getFont(0, 0, 8);
	public static Font font;
	public static final int charWidth;
	public static final int lineHeight;
	public static boolean exitRequested;
	public static boolean menuLoaded;
	public static boolean soundEnabled;
	public static Actor player;
	public static Main midlet;
	public boolean running;
	public boolean repaintNeeded;
	public static boolean levelCleared;
	public static boolean firstRun;
	public static boolean loadingDone;
	public static int score;
	public static ObjectList enemies;
	public static int coinBase;
	public static int gameState;
	public static Image bufferImage;
	public static Graphics bufferGraphics;
	public static int[] counters;
	public static byte difficulty;
	public static SceneData sceneData;
	public static byte[][] fontData;
	public static int frameCount;
	public static boolean[] achieved;
	public static boolean[] rewardTaken;
	public static byte gameMode;
	public static byte storedByte;
	public static int lives;
	public static int lifeTimer;
	public static boolean dialogOpen;
	public static Actor bigFont;
	public static boolean[] eventDone;
	public static Actor cursorActor;
	public static Actor titleActor;
	public static Actor arrowActor;
	public static Actor iconActor;
	public static Actor panelActor;
	public static Actor buttonFont;
	public static int[] colorBuffer;
	public int ownerId;
	public static final String[] menuLabels;
	public static int coinsEarned;
	public static int fadeAlpha;
	public static boolean fadingIn;
	public static int fadeDirection;
	public static Actor animator;
	public static boolean loading;
	public static int loadingDuration;
	public static int enemyCount;
	public static byte pageIndex;
	public String[] menuTexts;
	public String[] helpTexts;
	public static String playerName;
	public static String lastMessage;
	public byte menuSelection;
	public boolean scrolling;
	public static boolean hasWeapon;
	public static boolean isBossTime;
	public static ObjectList effectsA;
	public static ObjectList spriteList;
	public static boolean bossAlive;
	public static ObjectList particleList;
	public static byte dialogStyle;
	public static int animFrame2;
	public static int comboCount;
	public static int elapsedSeconds;
	public static int bossTimer;
	public static int bulletCount;
	public static int shotCount;
	public static int hitCount;
	public int cursorRow;
	public ObjectList bulletList;
	public static byte blinkTimer;
	public static int progress;
	public static boolean eventActive;
	public static byte eventType;
	public static boolean hasDamage;
	public static Actor currentActor;
	public static int menuIndex3;
	public static int bonusA;
	public static int bonusB;
	public static int[] bestA;
	public static int bestB;
	public static int bestC;
	public static int[] bestD;
	public static boolean[] levelUnlocked;
	public static boolean isShaking;
	public static boolean newRecord;
	public static boolean showTip;
	public static int dropTimer;
	public static boolean timeUp;
	public static boolean levelFailed;
	public static boolean gameOver;
	public static int menuY;
	public static boolean skipRender;
	public static byte bgIndex;
	public static Actor bossActor;
	public static boolean keyLocked;
	public static String lastText;
	public static int comboA;
	public static int comboB;
	public static String[] tipLines;
	public String[] pageLines;
	public String pageText;
	public static byte selectedSlot;
	public byte menuCursor;
	public static byte inputState;
	public static int menuIndex;
	public int menuSize;
	public Actor leftActor;
	public boolean popupOpen;
	public boolean popupClosing;
	public static long frameStart;
	public static long frameTime;
	public static boolean bannerShown;
	public static byte screenState;
	public static byte lastScreenState;
	public static byte nextScreen;
	public static int introTimer;
	public int stepIndex;
	public boolean showDialog;
	public boolean dialogDone;
	public boolean dialogAccepted;
	public int selectedOption;
	public int maxOptions;
	public Actor rightActor;
	public static Image backImage;
	public static boolean textWrapped;
	public static String wrappedText;
	public static int wrappedLineCount;
	public static String[] textLines;
	public static char[][] charRows;
	public static String colorCodes;
	public static int columns;
	public static final int charsPerLine;
	public static int textScroll;
	public static int textX;
	public static int textY;
	public static int textOffset;
	public static int textLength;
	public static boolean textDone;
	public static int scrollPos;
	public static int scrollMax;
	public static boolean scrollEnabled;
	public static int[] scrollSteps;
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
	public static int bonusCount;
	public static int flashCount;
	public static int pointerY;
	public static int shakeIndex;
	public static int shakeDuration;
	public static int choiceIndex;
	public static int hintIndex;
	public static int slotIndex;
	public static int slotCount;
	public static int slotUsed;
	public static boolean bannerActive;
	public static String bannerText;
	public static int bannerTimer;
	public static final int bannerHeight;
	public static final int bannerTop;
	public static final int bannerTextY;
	public static boolean confirmOpen;
	public static String[] confirmLines;
	public static final int confirmHeight;
	public static final int confirmTop;
	public static boolean noticeOpen;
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
	public static int speedLevel;
	public static String[] choiceLabels;
	public static int jumpLevel;
	public static int fireLevel;
	public static int shieldLevel;
	public static boolean letterboxOpen;
	public static String[] storyLines;
	public static int storyIndex;
	public static boolean isPause;
	public static Image pauseImage;
	public static int pauseCursor;
	public static int pauseX;
	public static int pauseY;
	public static boolean needsFullRedraw;
	public static boolean firstFrame;
	public static int lastKey;
	public static int keyRepeat;
	public static boolean isDeathScreen;
	public static int deathTimer;
	public static int deathFrame;
	public static boolean reviveOffered;
	public static boolean reviveUsed;
	public static int reviveTimer;
	public static int reviveCost;
	public static final int[] weaponStock;
	public static final int[] bombStock;
	public static boolean stockInitialized;
	public int choiceCount;
	public String[] choiceTexts;
	public int choiceCursor;
	public static int shopIndex;
	public static int shopCount;
	public static boolean shopOpen;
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
	public static Image[] images;
	public static Animation[] animations;
	public static int animCount;
	public static int[] animDurations;
	public static final Object[] resourceCache;
	public static byte[] resourceBuffer;
	public static int resourceSize;
	public static Player[] musicPlayers;
	public static boolean musicAvailable;
	public static int currentMusic;
	public static int currentLoops;
	public static long lastMusicTime;
	public static int bossHp;
	public static int bossMaxHp;
	public static int bossPhase;
	public static int bossTimer2;
	public static int bulletSpeed;
	public static int enemySpeed;
	public static int enemyKills;
	public static int[] flagSlots;
	public static int[] unlockFlags;
	public static boolean hasBonus;
	public static boolean goalReached;
	public static boolean endlessUnlocked;

	static {
		Font.getDefaultFont();
		font = smallFont;
		// The width of a full-width ideograph is the unit for all text layout below.
		charWidth = font.charWidth('中');
		font.charWidth('A');
		// Adds 2 pixels of spacing when a full-width glyph is exactly square with the font height.
		// For example, a 12-pixel-high font with 12-pixel-wide ideographs gives 14-pixel lines.
		lineHeight = (charWidth == font.getHeight()) ? charWidth + 2 : font.getHeight();
		exitRequested = false;
		menuLoaded = false;
		soundEnabled = true;
		firstRun = true;
		new ObjectList();
		new ObjectList();
		new ObjectList();
		new ObjectList();
		new ObjectList();
		new ObjectList();
		new ObjectList();
		enemies = new ObjectList();
		coinBase = 0;
		gameState = 0;
		counters = new int[11];
		difficulty = 0;
		sceneData = new SceneData();
		// These arrays are sized from the GameData tables and saved element by element, so their
		// lengths define part of the save format.
		achieved = new boolean[GameData.itemTable.length];
		rewardTaken = new boolean[GameData.itemTable.length];
		gameMode = 0;
		storedByte = 0;
		lives = 0;
		lifeTimer = 0;
		dialogOpen = false;
		eventDone = new boolean[GameData.eventTable.length];
		colorBuffer = new int[2];
		menuLabels = new String[] { "", "关卡激活", "金钱", "时间", "双倍金钱", "火箭", "晕锤", "超级大礼包" };
		coinsEarned = 0;
		pageIndex = 0;
		playerName = null;
		lastMessage = null;
		hasWeapon = true;
		isBossTime = false;
		effectsA = new ObjectList();
		spriteList = new ObjectList();
		bossAlive = false;
		particleList = new ObjectList();
		dialogStyle = 0;
		comboCount = 0;
		elapsedSeconds = 0;
		bossTimer = 0;
		bulletCount = 0;
		shotCount = 0;
		hitCount = 0;
		blinkTimer = 0;
		progress = 0;
		eventActive = false;
		eventType = -1;
		hasDamage = false;
		menuIndex3 = 0;
		bestA = new int[GameData.spawnTable.length];
		bestB = 0;
		bestC = 0;
		bestD = new int[GameData.spawnTable.length];
		levelUnlocked = new boolean[GameData.spawnTable.length];
		isShaking = false;
		newRecord = false;
		showTip = false;
		dropTimer = 0;
		timeUp = false;
		levelFailed = false;
		menuY = 110;
		skipRender = false;
		bgIndex = 0;
		lastText = "";
		comboA = 0;
		comboB = 0;
		frameTime = 15L;
		new ObjectList();
		textLines = new String[4];
		charRows = new char[2][];
		columns = 2;
		// Integer division of a 305-pixel text width. For example, 12-pixel glyphs give 305 / 12 =
		// 25 characters per line.
		charsPerLine = 305 / charWidth;
		textOffset = 0;
		// Layout assumes a 240-pixel-high screen. With lineHeight 14, the bottom bar is 14 * 2 +
		// 12 = 40 high and starts at y = 200.
		bottomBarHeight = lineHeight * 2 + 12;
		bottomBarY = 240 - bottomBarHeight;
		buttonWidth = charWidth * 4 + 20;
		titleBarHeight = lineHeight + 10;
		// The title bar sits 3 pixels above the bottom bar. With lineHeight 14 the bar is 24 high,
		// so titleBarY = 240 - 40 - 3 - 24 = 173 and the text is centred at 173 + (24 - 14) / 2 =
		// 178.
		titleBarY = 240 - bottomBarHeight - 3 - titleBarHeight;
		titleTextY = titleBarY + (titleBarHeight - lineHeight) / 2;
		bottomTextY = bottomBarY + 5;
		creditSpeeds = new int[] { 30 };
		new Random();
		bannerHeight = lineHeight + 10;
		// Centres the banner on y = 120, half the screen height. With lineHeight 14 the banner is
		// 24 high and its top is at 108. The confirm and notice boxes below use the same rule.
		bannerTop = 120 - bannerHeight / 2;
		bannerTextY = bannerTop + 5;
		confirmHeight = lineHeight + 10;
		confirmTop = 120 - confirmHeight / 2;
		noticeHeight = lineHeight + 10;
		noticeTop = 120 - noticeHeight / 2;
		noticeTextY = noticeTop + 5;
		firstFrame = true;
		lastKey = -1;
		weaponStock = new int[] { 3, 0 };
		bombStock = new int[] { 3, 0 };
		int[] startStock = { 1, 0 };
		int[] stockLimit = { 3, 0 };
		stockInitialized = false;
		// Seeded from the clock, so each run gets a different sequence.
		random = new Random(System.currentTimeMillis());
		rankCount = 0;
		// One cache slot per resource path, so indices match ResourcePaths.paths.
		resourceCache = new Object[ResourcePaths.paths.length];
		currentMusic = 0;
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

	/**
	 * Order matters here. The static midlet is set before any screen change, and the glyph bitmaps
	 * are loaded before any saved progress. initResources runs after loadGame, and the game thread
	 * starts last, so run() never sees half-initialised state.
	 */
	public Game(Main midlet) {
		new ObjectList();
		this.bulletList = new ObjectList();
		this.pageText = "";
		font.stringWidth(UiText.menuItems[0]);
		this.menuSize = UiText.menuItems.length;
		this.selectedOption = 0;
		this.maxOptions = 1;
		Game.midlet = midlet;
		changeScreen((byte) 1, 6, null);
		setFullScreenMode(true);
		loadFontData(ResourcePaths.paths[29]);
		if (hasSaveRecord()) {
			loadGame();
		}
		initResources();
		new Thread(this).start();
	}

	/**
	 * Stores the menu entry so that a later setSoundEnabled call reports its choice for the same
	 * entry. ai_count indexes menuLabels, whose entry 0 is empty.
	 */
	private void showPage(int ai_count, String pageStr, int pageIndex) {
		if (String.valueOf(ai_count).length() == 1)
			new StringBuffer().append("00").append(String.valueOf(ai_count)).toString();
		else if (String.valueOf(ai_count).length() == 2)
			new StringBuffer().append("0").append(String.valueOf(ai_count)).toString();
		else
			String.valueOf(ai_count);
		this.ownerId = ai_count;
		Dialog pageDia = new Dialog(midlet, this, "196", "001", null, null, pageIndex / 10, menuLabels[this.ownerId], pageStr, "13000000000");
		pageDia.owner = this;
		Main.display.setCurrent(pageDia);
	}

	/**
	 * Both branches forward the flag for the entry recorded by showPage, so showPage must run
	 * first.
	 */
	public final void setSoundEnabled(boolean mi_open) {
		if (mi_open) {
			getGame().applyMenuOption(true, this.ownerId);
		} else {
			getGame().applyMenuOption(false, this.ownerId);
		}
	}

	/**
	 * Reads one 24-byte bitmap per character of the index string, in the string's order. The file
	 * must hold at least length * 24 bytes. A short or missing file is logged, and the unread rows
	 * stay all zero.
	 */
	private static void loadFontData(String path) {
		try {
			InputStream is = ("").getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);

			// one 24-byte bitmap per character of the glyph index string
			fontData = new byte["\u680f\u5177\u9053\u5e01\u4f60\u5f13\u5f39\u671f\u5468\u62bd\u95f4\u65f6\u4f59\u5269\u6807\u76ee\u52a1\u6c11\u5168\u96c4\u82f1\u661f\u65b0\u6b7b\u4e0d\u91cd\u6d74\u9996\u4e4b\u7ecf\u8eab\u751f\u6c42\u91ce\u8352\u8def\u6307\u4ed9\u7ea2\u62b9\u4e00\u9876\u704c\u9190\u918d\u65b9\u7b11\u5634\u4eba\u8fbe\u730e\u58eb\u536b\u7a7a\u5c04\u56db\u60c5\u6fc0\u5929\u51b2\u706b\u70c8\u5bb6\u4e13\u8a00\u8bed\u820c\u5b66\u9e49\u9e66\u738b\u51fb\u72d9\u67aa\u795e\u5584\u76ca\u591a\u4e2d\u53d1\u767e\u5feb\u624b\u75be\u773c\u9e1f\u7684\u6012\u6124\u8749\u6355\u8782\u87b3\u6240\u6709\u5c0f\u5e90\u8305\u51fa\u521d\u53f7\u79f0\u9875\u7ffb\u952e\u610f\u4efb\u6309\u533a\u793e\u5219\u89c4\u8be2\u67e5\u52b1\u5956\u5206\u79ef\u5c31\u6210\u7eed\u7ee7\u5305\u793c\u5927\u503c\u6218\u6311\u7f51\u8054\u5e97\u5546\u7ea7\u8d85\u7f6e\u8bbe\u4e3b\u56de\u52a9\u5e2e\u5b58\u4fdd\u5355\u83dc\u620f\u6e38\u91d1\u5e93\u5b570"
					.length()][24];

			for (int i = 0; i < fontData.length; i++) {
				// Every row is 24 bytes, so the length of row 0 bounds all rows.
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
	 * s must occur in the index string, since its position is used directly as the row index. The
	 * returned array is the shared fontData row itself, so writing to it changes the glyph for
	 * every later draw.
	 */
	private static byte[] lookupGlyph(String s) {
		return fontData["\u680f\u5177\u9053\u5e01\u4f60\u5f13\u5f39\u671f\u5468\u62bd\u95f4\u65f6\u4f59\u5269\u6807\u76ee\u52a1\u6c11\u5168\u96c4\u82f1\u661f\u65b0\u6b7b\u4e0d\u91cd\u6d74\u9996\u4e4b\u7ecf\u8eab\u751f\u6c42\u91ce\u8352\u8def\u6307\u4ed9\u7ea2\u62b9\u4e00\u9876\u704c\u9190\u918d\u65b9\u7b11\u5634\u4eba\u8fbe\u730e\u58eb\u536b\u7a7a\u5c04\u56db\u60c5\u6fc0\u5929\u51b2\u706b\u70c8\u5bb6\u4e13\u8a00\u8bed\u820c\u5b66\u9e49\u9e66\u738b\u51fb\u72d9\u67aa\u795e\u5584\u76ca\u591a\u4e2d\u53d1\u767e\u5feb\u624b\u75be\u773c\u9e1f\u7684\u6012\u6124\u8749\u6355\u8782\u87b3\u6240\u6709\u5c0f\u5e90\u8305\u51fa\u521d\u53f7\u79f0\u9875\u7ffb\u952e\u610f\u4efb\u6309\u533a\u793e\u5219\u89c4\u8be2\u67e5\u52b1\u5956\u5206\u79ef\u5c31\u6210\u7eed\u7ee7\u5305\u793c\u5927\u503c\u6218\u6311\u7f51\u8054\u5e97\u5546\u7ea7\u8d85\u7f6e\u8bbe\u4e3b\u56de\u52a9\u5e2e\u5b58\u4fdd\u5355\u83dc\u620f\u6e38\u91d1\u5e93\u5b570"
				.indexOf(s)];
	}

	/**
	 * Opening without creation throws when the store does not exist. That case, like an empty
	 * store, counts as having no save.
	 */
	private static boolean hasSaveRecord() {
		try {
			if (RecordStore.openRecordStore("BirdJoy", false).getNumRecords() <= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes the most recently added record, using the same ID rule as saveGame and loadGame. An
	 * empty store is left untouched.
	 */
	private void clearSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore("BirdJoy", false);
			if (rs.getNumRecords() > 0) {
				if (rs.getNextRecordID() == 1) {
					rs.deleteRecord(1);
				} else {
					rs.deleteRecord(rs.getNextRecordID() - 1);
				}
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			logError("Clear rs");
		}
	}

	/**
	 * The write order here is the record format, and loadGame must read the same fields in the
	 * same order: flag, coins, state, bestA, bestD, levelUnlocked, achieved, eventDone,
	 * colorBuffer, rewardTaken, counters, endlessUnlocked, storedByte, lives. Array lengths come
	 * from the GameData tables, so changing a table length changes the record size.
	 */
	private static void saveGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("BirdJoy", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Clearing firstRun before writing means the next session loads a saved game, and
			// enterState(8) keeps progress instead of resetting it.
			if (gameMode == 0) {
				firstRun = false;
			}
			dos.writeBoolean(firstRun);
			dos.writeInt(coinBase);
			dos.writeInt(gameState);

			for (int i = 0; i < bestA.length; i++) {
				dos.writeInt(bestA[i]);
			}
			for (int i = 0; i < bestD.length; i++) {
				dos.writeInt(bestD[i]);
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
			for (int i = 0; i < colorBuffer.length; i++) {
				dos.writeInt(colorBuffer[i]);
			}
			for (int i = 0; i < rewardTaken.length; i++) {
				dos.writeBoolean(rewardTaken[i]);
			}
			for (int i = 0; i < counters.length; i++) {
				dos.writeInt(counters[i]);
			}
			dos.writeBoolean(endlessUnlocked);

			dos.writeByte(storedByte);
			dos.writeInt(lives);

			byte[] data = baos.toByteArray();
			// Overwrites the last-added record instead of appending, so the store holds a single
			// save. The ID is getNextRecordID() - 1, the same rule loadGame and clearSave use.
			if (rs.getNumRecords() > 0) {
				if (rs.getNextRecordID() == 1) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
				}
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			logError("save");
		}
	}

	/**
	 * Reads fields in exactly the order saveGame writes them. If a record is shorter than
	 * expected, the read throws and is logged. Fields read before that point keep their loaded
	 * values and the rest keep their current values.
	 */
	private static void loadGame() {
		DataInputStream dis = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("BirdJoy", false);
			ByteArrayInputStream bais;
			if (rs.getNextRecordID() == 1) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
			} else {
				bais = new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1));
			}
			dis = new DataInputStream(bais);

			firstRun = dis.readBoolean();
			coinBase = dis.readInt();
			gameState = dis.readInt();

			for (int i = 0; i < bestA.length; i++) {
				bestA[i] = dis.readInt();
			}
			for (int i = 0; i < bestD.length; i++) {
				bestD[i] = dis.readInt();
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
			for (int i = 0; i < colorBuffer.length; i++) {
				colorBuffer[i] = dis.readInt();
			}
			for (int i = 0; i < rewardTaken.length; i++) {
				rewardTaken[i] = dis.readBoolean();
			}
			for (int i = 0; i < counters.length; i++) {
				counters[i] = dis.readInt();
			}
			endlessUnlocked = dis.readBoolean();

			storedByte = dis.readByte();
			lives = dis.readInt();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			logError("load");
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Acquires what a state needs, and exitState releases the matching resources. For example,
	 * state 1 loads images 55 and 24, and exitState(1) releases the same two. Keep each pair in
	 * step when adding images.
	 */
	private void enterState(byte state) {
		switch (state) {
			case 1:
				getImage(55);
				getImage(24);
				return;

			case 3:
				resetStage();
				return;

			case 4:
				initMenu();
				return;

			case 5:
				inputState = 0;
				return;

			case 6:
				inputState = 0;
				return;

			case 8:
				// A first run resets all progress to new-game values: 1000 coins, only level 0
				// unlocked, and every record array reallocated at its table length. Otherwise
				// score starts from lastUnlockedLevel().
				if (firstRun) {
					score = 0;
					bestA = new int[GameData.spawnTable.length];
					bestD = new int[GameData.spawnTable.length];
					levelUnlocked = new boolean[GameData.spawnTable.length];
					levelUnlocked[0] = true;
					coinBase = 1000;
					colorBuffer[0] = 0;
					colorBuffer[1] = 0;
					eventDone = new boolean[GameData.eventTable.length];
					achieved = new boolean[GameData.itemTable.length];
					rewardTaken = new boolean[GameData.itemTable.length];
					counters = new int[11];
				} else {
					score = lastUnlockedLevel();
				}
				// Bonus state is derived from unlockFlags[4] each time state 8 is entered, and is
				// never kept on its own.
				if (unlockFlags[4] == 1) {
					hasBonus = true;
					return;
				}
				hasBonus = false;
				return;

			case 10:
				startLevel();
				return;

			case 13:
				stopMusic(currentMusic, false);
				return;

			case 14:
				return;

			case 15:
				bossActor = createSprite(27, 0, false);
				bossActor.setState(0, true);
				return;

			case 21:
				menuIndex = 0;
				leftActor = createSprite(25, 0, false);
				leftActor.setState(0, true);
				buttonFont = createSprite(26, 0, false);
				buttonFont.setState(0, true);
				break;

			case 100:
				resetCounters();
				return;

			default:
				break;
		}
	}

	private void exitState(int state) {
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
				releaseBackImage();
				break;

			case 8:
				releaseImageAt(43);
				releaseImageAt(42);
				releaseImageAt(44);
				releaseImageAt(45);
				releaseImageAt(46);
				releaseImageAt(47);
				return;

			case 10:
				cleanupLevel();
				// currentActor.kind is read before currentActor is nulled. Reversing these lines,
				// or leaving state 10 with no currentActor, throws a NullPointerException.
				releaseImageGroup(currentActor.kind);
				hasDamage = false;
				dialogOpen = false;
				currentActor = null;
				return;

			case 14:
				return;

			case 15:
				releaseImageAt(43);
				releaseImageAt(59);
				// bossActor.kind must be read before bossActor is cleared, and bossActor must be
				// non-null on leaving state 15.
				releaseImageGroup(bossActor.kind);
				bossActor = null;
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
				// Each actor's image group is released before its reference is cleared. Both
				// actors are created on entering state 21.
				releaseImageGroup(buttonFont.kind);
				buttonFont = null;
				releaseImageGroup(leftActor.kind);
				leftActor = null;
				return;

			case 24:
				return;

			case 28:
				return;

			case 100:
				finishLoading();
				return;

			default:
				break;
		}
	}

	/**
	 * Entering state 100 starts with no fade in progress.
	 */
	private static void resetCounters() {
		fadeDirection = 0;
		fadeAlpha = 0;
	}

	private void finishLoading() {
		clearAnimations();
	}

	private void checkDailyReward() {
		if (isKeyPressed(64)) {
			switchToLevelSelect();
		}
	}

	private static void resetStage() {
		playMusic(0, -1);
	}

	/**
	 * Assumes a 320-pixel-wide screen. The black bar covers the top 40 rows after the whole screen
	 * is filled.
	 */
	private static void drawHeader(Graphics g) {
		fillScreen(g, 0);
		g.setColor(0);
		g.fillRect(0, 0, 320, 40);
	}
}
