/*
 * Drives the six-entry game menu, opened with the right soft key during a round, in name order so
 * each test starts where the last stopped. It covers entries that open the sound and help screens
 * and come back, the achievements screen and its one-time reward, the gift pack offer and a host
 * pause. Screen numbers are the game's screenState: 10 the round, 15 the menu, 7 sound, 6 help, 20
 * achievements.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import unnamed.Dialog;
import unnamed.Game;
import unnamed.GameData;

/** The game menu over a round, the achievements it opens, and pausing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest extends Harness {

    @Test
    public void a_menuEntriesOpenTheirScreensAndReturn() {
        toMainMenu();
        press(FIRE);
        screen(8);
        playLevel(0);
        press(RIGHT_SOFT);
        // Pinned so the later checks show the clock never rose above 120 while the menu was open.
        Game.secondsLeft = 120;
        press(RIGHT_SOFT);
        screen(15);
        assertEquals(0, Game.gameMenuIndex);
        press(UP);
        // UP from entry 0 wraps to the last of the six entries.
        assertEquals(5, Game.gameMenuIndex);
        press(DOWN, 2);
        // Two DOWNs from 5 wrap to 0 and then reach 1, which resumes the round.
        assertEquals(1, Game.gameMenuIndex);
        press(FIRE);
        screen(10);
        assertTrue(Game.secondsLeft <= 120);
        gameMenu(3);
        screen(7);
        press(FIRE);
        waitFor(() -> musicPlaying());
        assertEquals(1, Game.currentMusic);
        press(RIGHT_SOFT);
        screen(15);
        press(DOWN);
        press(FIRE);
        screen(6);
        press(RIGHT_SOFT);
        screen(15);
        press(RIGHT_SOFT);
        screen(10);
        assertTrue(Game.secondsLeft <= 120);
    }

    @Test
    public void b_achievementsPageWrapAndRewardOnce() {
        // Setting the count to the first achievement's threshold is enough to earn it.
        Game.catchCounts[0] = GameData.ACHIEVEMENTS[0][1];
        assertToast("获得成就：初出茅庐");
        assertTrue(Game.achieved[0]);
        waitFor(() -> Game.eventActive && Game.eventIndex == 6);
        press(LEFT_SOFT);
        screen(20);
        assertEquals(0, Game.achievementIndex);
        press(UP);
        // Wraps to 26, the last of 27 achievements.
        assertEquals(26, Game.achievementIndex);
        press(DOWN);
        int coins = Game.stageCoins;
        press(FIRE);
        assertToast("获得成就奖励^金币 X 50");
        assertEquals(coins + 50, Game.stageCoins);
        // A second claim is refused, and the coins stay at one reward.
        press(FIRE);
        assertMessage("奖励已领取！");
        assertEquals(coins + 50, Game.stageCoins);
        press(DOWN);
        press(FIRE);
        assertMessage("未获得该成就！");
        press(RIGHT_SOFT);
        screen(10);
        gameMenu(2);
        screen(20);
        press(RIGHT_SOFT);
        screen(15);
        press(RIGHT_SOFT);
        screen(10);
    }

    @Test
    public void c_giftPackIsOfferedFromTheMenu() {
        gameMenu(0);
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        // Owner 7 is the gift pack; declining leaves the menu open.
        assertEquals(7, Main.game.ownerId);
        purchase("返回");
        assertEquals(15, Game.screenState);
        press(RIGHT_SOFT);
        screen(10);
    }

    @Test
    public void d_hostPauseShowsPauseUntilRightSoftKey() {
        int seconds = Game.secondsLeft;
        // Music has been on since test a, so the pause must stop it.
        assertTrue(musicPlaying());
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Main.game.isPaused);
        assertFalse(musicPlaying());
        sleep(1500);
        assertEquals(seconds, Game.secondsLeft);
        press(FIRE);
        // FIRE does not resume; only the right soft key does.
        assertTrue(Main.game.isPaused);
        press(RIGHT_SOFT);
        assertFalse(Main.game.isPaused);
        waitFor(() -> musicPlaying());
        waitFor(() -> Game.secondsLeft < seconds);
    }
}
