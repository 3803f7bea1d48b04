/*
 * Walks the seven-entry main menu on a first run with no save, with tests in name order on one
 * emulator. It covers wrapping, continue without a save, the sound toggle, help and about paging,
 * a declined endless activation and the new-game level select. The tests count menu moves from
 * entry 0 after coming back from a sub-screen with the right soft key. visibleLines paints the
 * canvas once into a recording Graphics to check what help pages show.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.Dialog;
import unnamed.Game;

/** The main menu and the screens it opens, on a first run (no save). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends Harness {

    @Test
    public void a_menuWrapsAndContinueWithoutSaveSaysSo() {
        toMainMenu();
        assertFalse(Game.musicOn);
        assertEquals(0, Main.game.menuSelection);
        press(UP);
        // UP from the first entry wraps to the last, 6, the exit entry.
        assertEquals(6, Main.game.menuSelection);
        press(DOWN);
        assertEquals(0, Main.game.menuSelection);
        press(DOWN);
        // Entry 1 continues a save; with none, the game queues a message and stays on screen 4.
        press(FIRE);
        assertMessage("无存档");
        assertEquals(4, Game.screenState);
    }

    @Test
    public void b_soundTogglesAndReturnsToMenu() {
        press(DOWN, 2);
        assertEquals(3, Main.game.menuSelection);
        press(FIRE);
        screen(7);
        assertFalse(musicPlaying());
        press(FIRE);
        assertTrue(Game.musicOn);
        waitFor(() -> musicPlaying());
        press(FIRE);
        assertFalse(Game.musicOn);
        assertFalse(musicPlaying());
        press(RIGHT_SOFT);
        screen(4);
    }

    @Test
    public void c_helpAndAboutTurnPagesWithWrap() {
        // Three UPs from 0 wrap through 6 and 5 to 4, the help entry (screen 6).
        press(UP, 3);
        press(FIRE);
        screen(6);
        int pages = Game.textPageCount;
        assertTrue("help spans pages", pages > 1);
        press(RIGHT);
        assertEquals(1, Game.textPage);
        // From page 1, two LEFTs reach page 0 and wrap to the last page.
        press(LEFT, 2);
        assertEquals(pages - 1, Game.textPage);
        press(RIGHT_SOFT);
        screen(4);
        press(UP, 2);
        press(FIRE);
        screen(5);
        assertEquals(0, Game.textPage);
        // One RIGHT per page brings about back round to page 0.
        press(RIGHT, Game.textPageCount);
        assertEquals(0, Game.textPage);
        press(RIGHT_SOFT);
        screen(4);
    }

    /** Each help page draws its own lines of the text at x 10, none on both pages, none below the box. */
    @Test
    public void ca_helpPagesShowEachLineOnceInsideTheBox() {
        press(UP, 3);
        press(FIRE);
        screen(6);
        List<String> first = visibleLines();
        press(RIGHT);
        List<String> second = visibleLines();
        assertFalse(first.isEmpty() || second.isEmpty());
        for (String line : first) {
            assertFalse(line, second.contains(line) || line.endsWith("below the box"));
        }
        assertFalse(String.join("|", second), String.join("|", second).contains("below the box"));
        press(RIGHT_SOFT);
        screen(4);
    }

    /** The lines the game's paint draws at x 10 inside the clip; the box ends at 220. */
    static List<String> visibleLines() {
        List<String> lines = new ArrayList<>();
        // A fresh 320 by 240 image with the full clip, so any narrower clip seen in drawString
        // comes from the game's own paint.
        J2SEMutableImage image = new J2SEMutableImage(320, 240);
        Graphics2D screen = ((BufferedImage) image.getImage()).createGraphics();
        screen.setClip(0, 0, 320, 240);
        Graphics g = new J2SEDisplayGraphics(screen, image) {
            public void drawString(String text, int x, int y, int anchor) {
                // Only text at x 10 with y inside the clip the game set is recorded; lines at y
                // 220 or lower on screen are tagged so the test can fail on them.
                if (x == 10 && y >= getClipY() && y < getClipY() + getClipHeight()) {
                    lines.add(y < 220 ? text : text + " below the box");
                }
            }
        };
        CountDownLatch painted = new CountDownLatch(1);
        // Painting runs on the display's event thread through callSerially, and the latch counts
        // down in finally so the wait ends even when paint throws.
        Main.display.callSerially(() -> {
            try {
                Main.game.paint(g);
            } finally {
                painted.countDown();
            }
        });
        waitFor(() -> painted.getCount() == 0);
        return lines;
    }

    @Test
    public void d_endlessModeAsksForActivationFirst() {
        press(DOWN, 2);
        assertEquals(2, Main.game.menuSelection);
        press(FIRE);
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        // Owner 1 is the activation, and gameMode is already 1 before any payment.
        assertEquals(1, Main.game.ownerId);
        assertEquals(1, Game.gameMode);
        purchase("返回");
        assertEquals(0, Game.unlockFlags[1]);
        assertEquals(4, Game.screenState);
    }

    @Test
    public void e_newGameOpensLevelSelectAsFirstRun() {
        press(UP, 2);
        assertEquals(0, Main.game.menuSelection);
        press(FIRE);
        screen(8);
        assertEquals(1000, Game.stageCoins);
        assertEquals(0, Game.stageIndex);
        assertTrue(Game.levelUnlocked[0]);
        assertFalse(Game.levelUnlocked[2]);
        press(LEFT);
        // LEFT from level 0 wraps to 21, the last level, which is locked on a first run.
        assertEquals(21, Game.stageIndex);
        press(FIRE);
        assertMessage("本关未开启");
        // Two RIGHTs wrap from 21 to 0 and on to 1, which asks for activation before it opens.
        press(RIGHT, 2);
        assertEquals(1, Game.stageIndex);
        press(FIRE);
        purchase("返回");
        assertEquals(8, Game.screenState);
        press(RIGHT_SOFT);
        screen(4);
        press(FIRE);
        screen(8);
        // On a first run, starting level 0 shows the tutorial screen 16 before the round.
        press(FIRE);
        screen(16);
    }
}
