/*
 * Follows one launch from the opening screens through the sound choice to the main menu with music
 * playing, opens and backs out of the exit confirmation, then exits and checks that the emulator
 * has moved to a different MIDlet instance.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Game;

public class StartAndExitTest extends Harness {

    @Test
    public void startShowsLogosThenSoundQuestionThenMainMenu() {
        assertEquals(2, Game.screenState);
        press(LEFT_SOFT);
        waitFor(() -> Game.screenState == 4);
        assertTrue(Game.musicOn);
        waitFor(() -> musicPlaying());
        assertEquals(0, Game.currentMusic);

        // exit: last entry, the confirmation; right soft key goes back
        settle();
        // UP from the menu's starting entry lands on the last one, index 6.
        press(UP);
        assertEquals(6, Main.game.menuSelection);
        press(FIRE);
        waitFor(() -> Game.screenState == 9);
        settle();
        press(RIGHT_SOFT);
        waitFor(() -> Game.screenState == 4);
        settle();
        assertFalse(Main.game.isDone);
        // Kept so that identities can be compared once exitGame has run.
        Main current = (Main) MIDletBridge.getCurrentMIDlet();
        exitGame();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != current);
        assertNotSame(current, MIDletBridge.getCurrentMIDlet());
    }
}
