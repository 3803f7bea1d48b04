package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.Actor;
import unnamed.Dialog;
import unnamed.Game;
import unnamed.Template;

/**
 * Runs the real MIDlet in MicroEmulator (headless) in this JVM and plays it through the canvas's
 * key events, as the host delivers them. Each test class gets its own JVM, so its own start.
 */
public abstract class Harness {
    /**
     * Key codes as the emulated device delivers them: soft keys and arrows are negative.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    protected static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeClass
    public static void startMidlet() throws IOException {
        // a fresh home for the record stores, kept across restarts within this class
        System.setProperty("user.home", Files.createTempDirectory("birds").toString());
        // Everything printed goes both to the buffer noResourceErrors scans and to the console.
        // Autoflush keeps lines whole.
        System.setOut(new PrintStream(new TeeStream(System.out), true));
        start();
    }

    /** No screen the class walked through missed an image, animation or the font. */
    @AfterClass
    public static void noResourceErrors() {
        for (String line : output.toString().split("\n")) {
            assertFalse(line, line.contains("!!!") || line.contains("图片加载错误") || line.contains("12字库加载错误")
                    || line.trim().equals("anim") || line.contains("error animation image"));
        }
    }

    /** Starts the MIDlet as the host does, up to the sound question. */
    protected static void start() {
        // Cleared so the wait below sees the instance of this start, not one left from an earlier
        // start.
        Main.game = null;
        // 320 × 240 is the width and height the tests' x and y checks assume. File record stores
        // live under the user.home set above.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--device",
                "org/microemu/device/resizable/device.xml", "--resizableDevice", "320", "240", "game.Main"});
        // Screen 2 is the sound question.
        waitFor(() -> Main.game != null && Game.screenState == 2);
        settle();
    }

    /** Confirms an entry of the main menu. */
    protected static void mainMenu(int entry) {
        // entry must exist in the menu; one the cursor never reaches keeps this loop going, since
        // only the frame waits time out.
        while (Main.game.menuSelection != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From level select into a round of that level, past the tutorial screen and the mission text. */
    protected static void playLevel(int level) {
        // Unlocked first, so a locked level does not stop at its message.
        Game.levelUnlocked[level] = true;
        while (Game.stageIndex != level) {
            press(RIGHT);
        }
        press(FIRE);
        // Screen 16, the tutorial, comes only on some entries; otherwise the round opens directly.
        waitFor(() -> Game.screenState == 16 || Game.screenState == 10);
        if (Game.screenState == 16) {
            settle();
            press(FIRE);
        }
        screen(10);
        closeMissionText();
    }

    protected static void closeMissionText() {
        waitFor(() -> Game.storyTextVisible);
        while (Game.storyTextVisible) {
            press(FIRE);
        }
    }

    /** Opens the game menu from a round and confirms one of its entries. */
    protected static void gameMenu(int entry) {
        press(RIGHT_SOFT);
        screen(15);
        while (Game.gameMenuIndex != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Live actors of the round (not yet flagged for removal) that match. */
    protected static int actors(Predicate<Actor> which) {
        int n = 0;
        for (int i = 0; i < Game.spriteList.size; i++) {
            Actor a = (Actor) Game.spriteList.get(i);
            if (!a.hasFlag(64) && which.test(a)) {
                n++;
            }
        }
        return n;
    }

    /** The music the game last asked for is playing (on the silent sound device). */
    protected static boolean musicPlaying() {
        Player[] players = Game.musicPlayers;
        // currentMusic is -1 when nothing was asked for, and a slot may still be null.
        return players != null && Game.currentMusic >= 0 && players[Game.currentMusic] != null
                && players[Game.currentMusic].getState() == Player.STARTED;
    }

    /** Leaves by the main menu's last entry, as a player does. */
    protected static void exitGame() {
        // From selection s, s UPs reach 0 and one more wraps to the last entry.
        press(UP, Main.game.menuSelection + 1);
        press(FIRE);
        screen(9);
        // The key stays down until the game has finished, so the game reads it before the release.
        Main.game.keyPressed(LEFT_SOFT);
        waitFor(() -> Main.game.isDone);
        Main.game.keyReleased(LEFT_SOFT);
        // Gives the shutdown time before the next start in this JVM.
        sleep(300);
    }

    /** From the sound question to the main menu, music off. */
    protected static void toMainMenu() {
        press(RIGHT_SOFT);
        screen(4);
    }

    /** Holds the key until the game has read it, as a player does, then lets it go. */
    protected static void press(int key) {
        Main.game.keyPressed(key);
        // Two frame starts: the frame already running when the key went down may miss it, so the
        // next one surely sees it.
        nextFrames();
        Main.game.keyReleased(key);
        nextFrames();
    }

    private static void nextFrames() {
        for (int i = 0; i < 2; i++) {
            long frame = Game.frameStart;
            waitFor(() -> Game.frameStart != frame);
        }
    }

    protected static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds, then the assertion fails with the game state that would explain the hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: screen " + Game.screenState + ", wipe " + Game.transitionEffect + ", popup " + Game.dialogActive
                    + " " + queue() + ", story " + Game.storyTextVisible + ", event " + Game.eventIndex + ", toast " + Game.toastVisible,
                    System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    private static String queue() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < Game.dialogQueue.size; i++) {
            names.append(((Template) Game.dialogQueue.get(i)).name).append('|');
        }
        return names.toString();
    }

    /** Waits until the screen wipe is over, so the screen is drawn and keys are read. */
    protected static void settle() {
        waitFor(() -> Game.transitionEffect == -1);
        sleep(150);
    }

    /** Waits for the queued message, then dismisses it with the fire key. */
    protected static void assertMessage(String text) {
        waitFor(() -> Game.dialogActive && Game.dialogLines != null && text.equals(String.join("", Game.dialogLines)));
        // A message counts as dismissed once the queue shrinks, since the next queued one may make
        // dialogActive true again at once.
        int queued = Game.dialogQueue.size;
        press(FIRE);
        waitFor(() -> Game.dialogQueue.size < queued);
    }

    protected static void assertToast(String text) {
        // Toast lines are joined with '^', as in "获得成就奖励^金币 X 50".
        waitFor(() -> Game.toastVisible && Game.toastLines != null && text.equals(String.join("^", Game.toastLines)));
        waitFor(() -> !Game.toastVisible);
    }

    /** Chooses a command of the current screen (the purchase page), as the host's soft keys do. */
    protected static void choose(String label) {
        try {
            Displayable page = Main.display.getCurrent();
            // getCommands is not public, so it is reached by reflection.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(page)) {
                if (((Command) command).getLabel().equals(label)) {
                    // Sent through the display access, as a soft key press on the page would be.
                    MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) command, page);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command " + label);
    }

    /** Opens the purchase page, declines or confirms it, and waits for the game screen. */
    protected static void purchase(String label) {
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        choose(label);
        waitFor(() -> Main.display.getCurrent() == Main.game);
        // Lets the game finish handling the purchase result.
        sleep(150);
    }

    protected static void screen(int state) {
        waitFor(() -> Game.screenState == state);
        settle();
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final PrintStream out;

        TeeStream(PrintStream out) {
            this.out = out;
        }

        public void write(int b) {
            // Every byte goes to both targets, the buffer first.
            output.write(b);
            out.write(b);
        }
    }
}
