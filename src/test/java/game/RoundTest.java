/*
 * Plays the first round of level 1 through simulated key presses and checks Game's static fields
 * after each step: the tutorial and mission text, moving, switching ammo and firing, netting a
 * bird, the rocket and hammer items, the lottery, the timed tutorial reward and leaving by the
 * game menu. The tests run in name order and share one running game, so each begins where the
 * previous one stopped, and b_ onwards assume a_ has entered the round. Many steps write Game
 * fields directly (coins, items, power, time) to reach a case at once.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.Game;
import unnamed.GameData;

/** A first run through level 1: the round, its items and its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest extends Harness {

    /**
     * Kinds follow tools/MakeData: 16 is a shot, 17 a net, and 5 to 15 are birds.
     */
    static int count(int kind) {
        return actors(a -> a.kind == kind);
    }

    /** Only one bird, standing above the launcher, and no others coming while it lives. */
    static Actor birdAboveLauncher(int kind) {
        // Walks backwards so that removeAt, which shifts later entries down, never skips a bird
        // not yet visited.
        for (int i = Game.spriteList.size - 1; i >= 0; i--) {
            if (Game.isBirdKind(((Actor) Game.spriteList.get(i)).kind)) {
                Game.spriteList.removeAt(i);
            }
        }
        Actor bird = Game.createSprite(kind, 0, true);
        // Same x as the launcher and zero horizontal speed, both current and initial, so a shot
        // fired straight up meets it and the bird does not drift out of its path.
        bird.posX = Game.player.posX;
        bird.posY = 100;
        bird.velocityX = bird.initialVelocityX = 0;
        Game.waveActive = true;
        Game.spriteList.add(bird);
        return bird;
    }

    /**
     * Lets c_ call this on every pass, whether or not the last shot opened an event.
     */
    static void closeEvent() {
        if (Game.eventActive) {
            press(RIGHT_SOFT);
        }
    }

    @Test
    public void a_firstRunShowsTutorialThenMissionText() {
        toMainMenu();
        press(FIRE);
        screen(8);
        press(FIRE);
        screen(16);
        press(LEFT);
        waitFor(() -> Game.screenState == 10);
        waitFor(() -> Game.storyTextVisible);
        assertEquals("提示", Game.dialogTitle);
        // Two FIRE presses are needed before the story text is gone.
        press(FIRE);
        press(FIRE);
        assertFalse(Game.storyTextVisible);
        waitFor(() -> Game.eventActive && Game.eventIndex == 0);
        press(RIGHT_SOFT);
        assertFalse(Game.eventActive);
        assertEquals(10, Game.screenState);
    }

    @Test
    public void b_launcherMovesChangesSlotAndFiresForCoins() {
        int x = Game.player.posX;
        press(LEFT);
        assertTrue(Game.player.posX < x);
        press(UP);
        assertEquals(1, Game.selectedSlot);
        assertEquals(1, Game.slotSelector.getAction());
        // From slot 1, two DOWN presses must reach slot 4, the slot whose price is checked below
        // and still used in c_.
        press(DOWN, 2);
        assertEquals(4, Game.selectedSlot);
        int coins = Game.stageCoins;
        press(FIRE);
        waitFor(() -> count(16) == 1);
        assertEquals(coins - GameData.SHOT_PRICES[4], Game.stageCoins);
        // Too few coins for a slot-4 shot, so the shot is refused with a toast and nothing is
        // deducted.
        Game.stageCoins = 5;
        press(FIRE);
        assertToast("金钱不足");
        assertEquals(5, Game.stageCoins);
        // Refilled so that later tests, which share this state, can keep shooting.
        Game.stageCoins = 1000;
    }

    @Test
    public void c_netCatchesBirdAndPaysDoubleOnLevelOne() {
        int coins = Game.stageCoins;
        int caught = Game.catchCounts[0];
        int coinsFlown = Game.arrivedCount;
        int shots = 0;
        // Fires at a fresh bird each pass until a catch is counted, failing after 10 shots; the
        // number of shots feeds the coin check below.
        while (Game.catchCounts[0] == caught) {
            assertTrue("no catch in 10 shots", shots++ < 10);
            Actor bird = birdAboveLauncher(5);
            press(FIRE);
            // A net appears, then net and shot must both be gone and the bird either flagged 64 or
            // back in a flying action (0 or 1 in MakeData, while 2 and 3 are caught) before the
            // next try.
            waitFor(() -> count(17) > 0);
            waitFor(() -> count(17) == 0 && count(16) == 0);
            waitFor(() -> bird.hasFlag(64) || bird.getAction() < 2);
            closeEvent();
        }
        assertEquals(caught + 1, Game.catchCounts[0]);
        // Each shot still costs the slot-4 price set in b_, and the catch pays twice
        // MULTIPLIERS[0]; with 3 shots that is coins − 3 × price + 2 × MULTIPLIERS[0].
        assertEquals(coins - shots * GameData.SHOT_PRICES[4] + 2 * GameData.MULTIPLIERS[0], Game.stageCoins);
        assertTrue(Game.taskProgress >= GameData.MULTIPLIERS[0]);
        // arrivedCount rises some time after the catch, so it is awaited rather than asserted.
        waitFor(() -> Game.arrivedCount > coinsFlown);
    }

    /**
     * Kind 15, the last bird kind in MakeData, opens event 2 when hit; the right soft key leaves
     * that event open, and only '1' closes it, which also starts the rocket that catches the bird.
     */
    @Test
    public void d_hittingTheSuperBirdShowsItsGuideClosedByKeyOne() {
        Actor bird = birdAboveLauncher(15);
        press(FIRE);
        waitFor(() -> Game.eventActive && Game.eventIndex == 2);
        press(RIGHT_SOFT);
        assertTrue(Game.eventActive);
        press('1');
        assertFalse(Game.eventActive);
        assertTrue(Game.rocketActive);
        waitFor(() -> bird.getAction() >= 2);
        waitFor(() -> !Game.rocketActive);
    }

    @Test
    public void e_rocketCatchesEveryBirdAndHammerStopsThem() {
        // No rockets are left after d_, so the first '1' does nothing; one rocket and one hammer
        // are then granted so that each item can be used.
        Actor bird = birdAboveLauncher(6);
        press('1');
        assertEquals(0, Game.itemCounts[0]);
        assertFalse(Game.rocketActive);
        Game.itemCounts[0] = 1;
        Game.itemCounts[1] = 1;
        press('1');
        assertEquals(0, Game.itemCounts[0]);
        waitFor(() -> bird.getAction() >= 2);
        waitFor(() -> !Game.rocketActive);
        Actor flying = birdAboveLauncher(7);
        // A nonzero speed makes a frozen bird show up as an unchanged posX over 500 ms.
        flying.velocityX = 3;
        press('3');
        assertEquals(0, Game.itemCounts[1]);
        waitFor(() -> Game.frozen);
        int x = flying.posX;
        sleep(500);
        assertEquals(x, flying.posX);
        waitFor(() -> !Game.frozen);
    }

    @Test
    public void f_lotteryAtFullPowerPaysCoins() {
        press('0');
        assertFalse(Game.showLotteryPrize);
        // Power 90 lets the lottery run; it resets power to 0 and adds the prize, at least 10, to
        // the coins.
        Game.power = 90;
        int coins = Game.stageCoins;
        press('0');
        assertTrue(Game.showLotteryPrize);
        assertEquals(0, Game.power);
        assertTrue(Game.lotteryPrize >= 10);
        assertEquals(coins + Game.lotteryPrize, Game.stageCoins);
    }

    @Test
    public void g_tutorialGrantsItemsAtSeventyFiveSeconds() {
        // One second above 75, so the countdown crosses the mark shortly and event 3 opens.
        Game.secondsLeft = 76;
        waitFor(() -> Game.eventActive && Game.eventIndex == 3);
        int coins = Game.stageCoins;
        press(RIGHT_SOFT);
        // Both counts end at exactly 3 and coins rise by 1000 when the event closes; screen 15
        // then lists the three grants.
        assertEquals(3, Game.itemCounts[0]);
        assertEquals(3, Game.itemCounts[1]);
        assertEquals(coins + 1000, Game.stageCoins);
        screen(15);
        assertMessage("获得火箭X3");
        assertMessage("获得晕锤X3");
        assertMessage("获得奖金1000");
        press(RIGHT_SOFT);
        screen(10);
    }

    @Test
    public void h_leavingByTheGameMenuEndsTheRoundAndItsPrize() {
        // A lottery prize is showing when the round is left, so the new round of level 0 must
        // start without it.
        Game.power = 90;
        press('0');
        assertTrue(Game.showLotteryPrize);
        gameMenu(5);
        screen(4);
        press(RIGHT_SOFT);
        press(FIRE);
        screen(8);
        playLevel(0);
        assertFalse(Game.showLotteryPrize);
    }
}
