package game;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import unnamed.Game;

/**
 * Runs the real MIDlet in MicroEmulator (headless) in this JVM and plays it through the canvas's
 * key events, as the host delivers them. Each test class gets its own JVM, so its own start.
 */
public abstract class Harness {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    protected static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeClass
    public static void startMidlet() {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new TeeStream(out), true));
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--device",
                "org/microemu/device/resizable/device.xml", "--resizableDevice", "320", "240", "game.Main"});
        waitFor(() -> Main.game != null && Game.screenState == 2);
    }

    /** Holds the key for a few frames, as a player does. */
    protected static void press(int key) {
        Main.game.keyPressed(key);
        sleep(150);
        Main.game.keyReleased(key);
        sleep(150);
    }

    protected static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Waits until the screen wipe is over, so the screen is drawn and keys are read. */
    protected static void settle() {
        waitFor(() -> Game.hudX == -1);
        sleep(150);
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
            output.write(b);
            out.write(b);
        }
    }
}
