/*
 * Checks saving across one running game and a restart, in name order with shared state: a_ clears
 * level 1 and pays for activation, b_ declines and then accepts the save offered on leaving a
 * round, c_ restarts and expects the saved values back, and d_ starts a new game over the save.
 * Each step relies on what the one before left behind, both in Game's static fields and in the
 * stored save.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import unnamed.Game;

/** Clearing level 1 saves and opens level 2; leaving a round offers to save; a restart continues from the save. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends Harness {

    @Test
    public void a_clearingLevelOneSavesAndOffersActivation() {
        toMainMenu();
        press(FIRE);
        screen(8);
        playLevel(0);
        press(RIGHT_SOFT);
        // Target met and one second left, so the round ends at once with full stars.
        Game.taskProgress = 1000;
        Game.secondsLeft = 1;
        screen(17);
        assertEquals(3, Game.bestStars[0]);
        assertTrue(Game.levelUnlocked[1]);
        assertFalse(Game.firstRun);
        press(RIGHT_SOFT);
        waitFor(() -> Main.display.getCurrent() instanceof unnamed.Dialog);
        assertEquals(1, Main.game.ownerId);
        // The SMS connection refuses sends until it is set paid; once paid, the purchase goes
        // through and sets unlockFlags[1].
        Connection.setPaid(true);
        purchase("确定");
        assertEquals(1, Game.unlockFlags[1]);
        assertEquals(17, Game.screenState);
        press(LEFT_SOFT);
        screen(10);
        // The next round starts with a full timer and no progress.
        assertEquals(150, Game.secondsLeft);
        assertEquals(0, Game.taskProgress);
        closeMissionText();
    }

    @Test
    public void b_leavingForMainMenuOffersToSave() {
        gameMenu(5);
        screen(4);
        assertTrue(Game.showSavePrompt);
        press(RIGHT_SOFT);
        assertFalse(Game.showSavePrompt);
        press(FIRE);
        screen(8);
        assertEquals(1, Game.stageIndex);
        playLevel(0);
        // Distinctive values, saved by the FIRE below and checked by c_ after the restart.
        Game.stageCoins = 4321;
        Game.itemCounts[1] = 7;
        Game.catchCounts[3] = 12;
        Game.playerLevel = 10;
        Game.experience = 77;
        gameMenu(5);
        screen(4);
        press(FIRE);
        assertToast("保存成功");
        assertFalse(Game.showSavePrompt);
    }

    @Test
    public void c_restartContinuesFromTheSave() {
        exitGame();
        // Game's fields are static and outlive exitGame, so they are zeroed here; values seen
        // after start() can then only come from the save.
        Game.stageCoins = 0;
        Game.itemCounts[1] = 0;
        Game.catchCounts[3] = 0;
        Game.bestStars[0] = 0;
        Game.playerLevel = 0;
        Game.experience = 0;
        Game.unlockFlags[1] = 0;
        start();
        assertEquals(10, Game.playerLevel);
        assertEquals(77, Game.experience);
        assertEquals(1, Game.unlockFlags[1]);
        toMainMenu();
        assertEquals(1, Main.game.menuSelection);
        press(FIRE);
        screen(8);
        assertEquals(1, Game.stageIndex);
        assertEquals(4321, Game.stageCoins);
        assertEquals(7, Game.itemCounts[1]);
        assertEquals(12, Game.catchCounts[3]);
        assertEquals(3, Game.bestStars[0]);
    }

    @Test
    public void d_newGameOverSaveAsksThenStartsAfresh() {
        press(RIGHT_SOFT);
        screen(4);
        press(UP);
        press(FIRE);
        waitFor(() -> Main.game.overwritePromptOpen);
        // The prompt text is held as separate lines, so they are joined before comparing.
        assertEquals("选择新游戏会清除已有存档，是否继续？", String.join("", Game.overwriteLines));
        press(RIGHT_SOFT);
        assertFalse(Main.game.overwritePromptOpen);
        assertEquals(4, Game.screenState);
        // Declining kept the main menu and its selection, so this FIRE reopens the prompt and the
        // next one confirms it.
        press(FIRE);
        waitFor(() -> Main.game.overwritePromptOpen);
        press(FIRE);
        screen(8);
        // Fresh defaults: 1000 coins, stage 0, level 2 locked and no hammers.
        assertEquals(1000, Game.stageCoins);
        assertEquals(0, Game.stageIndex);
        assertFalse(Game.levelUnlocked[1]);
        assertEquals(0, Game.itemCounts[1]);
    }
}
