/*
 * Plays endless mode after a paid activation, with tests running in name order so each one
 * continues from the round the last left. Test a enters the round, b levels up through rocket
 * catches to the cap of ten, and c forces the timed retreat. birds counts live bird actors and
 * rocket fires one rocket at whatever is on screen, so experience changes only through real
 * catches.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import unnamed.Actor;
import unnamed.Game;

/** Endless mode after a paid activation: experience, levels and waves. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest extends Harness {

    /** Live birds, or only those on screen, where a rocket reaches them. */
    static int birds(boolean onScreen) {
        // Only bird kinds whose action is below 2 count; with onScreen, posX must lie strictly
        // between 0 and 320, the canvas width Harness starts with.
        return actors(a -> Game.isBirdKind(a.kind) && a.getAction() < 2 && (!onScreen || a.posX > 0 && a.posX < 320));
    }

    /** Catches every bird on screen with a rocket. */
    static void rocket() {
        waitFor(() -> birds(true) > 0);
        // Exactly one rocket, so the key fires once whatever the stock was.
        Game.itemCounts[0] = 1;
        press('1');
        waitFor(() -> !Game.rocketActive);
    }

    @Test
    public void a_startsWithThreeBirdsAndEndlessCoins() {
        toMainMenu();
        Connection.setPaid(true);
        mainMenu(2);
        purchase("确定");
        press(FIRE);
        screen(10);
        assertEquals(1, Game.gameMode);
        assertEquals(3, birds(false));
        assertEquals(1000, Game.endlessCoins);
        // At level 0 this is (0 + 4) * (0 + 4) * 3 = 48 experience.
        assertEquals((Game.playerLevel + 4) * (Game.playerLevel + 4) * 3, Game.experienceNeeded);
    }

    @Test
    public void b_catchesLevelUpUpToTen() {
        int coins = Game.endlessCoins;
        Game.experience = Game.experienceNeeded - 1;
        rocket();
        waitFor(() -> Game.playerLevel >= 1);
        assertTrue(Game.showLevelUp);
        assertTrue(Game.endlessCoins > coins);
        assertEquals((Game.playerLevel + 4) * (Game.playerLevel + 4) * 3, Game.experienceNeeded);
        Game.playerLevel = 9;
        // 13 * 13 * 3 = 507 is what the formula gives at level 9, so one catch from 506 reaches
        // level 10.
        Game.experienceNeeded = 13 * 13 * 3;
        Game.experience = Game.experienceNeeded - 1;
        rocket();
        assertMessage("等级已达上限完成关卡模式开启无限模式上限直升99级！");
        assertEquals(10, Game.playerLevel);
        int experience = Game.experience;
        rocket();
        sleep(1000);
        assertEquals(10, Game.playerLevel);
        assertEquals(experience, Game.experience);
    }

    @Test
    public void c_birdsLeaveEveryHundredFiftySecondsThenAWaveComes() {
        for (int i = 0; i < Game.spriteList.size; i++) {
            ((Actor) Game.spriteList.get(i)).posX = 20;
        }
        // One second short of 150, so the next tick starts the retreat.
        Game.endlessSeconds = 149;
        waitFor(() -> Game.birdsRetreating);
        waitFor(() -> !Game.birdsRetreating);
        assertTrue(Game.waveActive);
        assertTrue(birds(false) >= 3);
    }
}
