/*
 * Buys things by SMS in name order on one run, with Connection.setPaid deciding whether a send
 * goes through. An unpaid activation grants nothing, and a paid one opens endless mode and level
 * index 1. The later tests cover extra time when the clock runs out, each shop item, a host pause
 * over an open purchase page, and the gift pack. Each purchase chooses the page's OK or back
 * command and waits for the game canvas to be current again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

import unnamed.Dialog;
import unnamed.Game;

/** Purchases by SMS through the billing stand-in: refused unless this test pays. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest extends Harness {

    @Test
    public void a_unpaidActivationGrantsNothing() {
        toMainMenu();
        mainMenu(2);
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        Dialog page = (Dialog) Main.display.getCurrent();
        assertEquals("关卡激活", page.getTitle());
        // The last form item is the price line Dialog appends, ending with the price 4 and its
        // currency sign.
        assertTrue(((StringItem) page.get(page.size() - 1)).getText().endsWith("4元"));
        purchase("确定");
        assertEquals(0, Game.unlockFlags[1]);
        // A refused send leaves nothing in Connection.sent.
        assertEquals(0, Connection.sent.size());
        assertEquals(4, Game.screenState);
    }

    @Test
    public void c_paidActivationOpensEndlessModeAndLevelTwo() {
        Connection.setPaid(true);
        // The menu is still on entry 2, so FIRE reopens the activation page.
        press(FIRE);
        purchase("确定");
        assertEquals(1, Game.unlockFlags[1]);
        assertEquals(1, Connection.sent.size());
        assertEquals("sms://00000000000", ((TextMessage) Connection.sent.get(0)).getAddress());
        press(FIRE);
        screen(10);
        assertEquals(1, Game.gameMode);
        gameMenu(5);
        screen(4);
        press(RIGHT_SOFT);
        mainMenu(1);
        screen(8);
        playLevel(1);
        assertEquals(1, Game.stageIndex);
        assertEquals(0, Game.gameMode);
    }

    @Test
    public void d_extraTimeWhenTheClockEndsBelowTarget() {
        // The clock runs out below the level's target, so owner 3, the extra-time offer, opens.
        Game.secondsLeft = 1;
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        assertEquals(3, Main.game.ownerId);
        int coins = Game.stageCoins;
        purchase("确定");
        assertEquals(10, Game.screenState);
        assertEquals(coins + 1000, Game.stageCoins);
        // Paid extra time adds 1000 coins and sets the clock back above 140 seconds.
        assertTrue(Game.secondsLeft > 140);
        Connection.setPaid(false);
        Game.secondsLeft = 1;
        purchase("确定");
        // Unpaid this time, so the round ends on the result screen.
        screen(17);
    }

    @Test
    public void e_shopSellsEachItem() {
        Connection.setPaid(true);
        press(LEFT_SOFT);
        screen(10);
        closeMissionText();
        // One short of 15 * 600, so the next tick raises the shop event (index 5); opening the
        // shop resets progress to 0.
        Game.progress = 15 * 600 - 1;
        waitFor(() -> Game.eventActive && Game.eventIndex == 5);
        press(LEFT_SOFT);
        screen(21);
        assertEquals(0, Game.progress);
        press(UP);
        // UP from item 0 wraps to 4, the last of five items.
        assertEquals(4, Game.shopCursor);
        press(DOWN);
        int coins = Game.stageCoins;
        press(FIRE);
        purchase("确定");
        assertEquals(coins + 5000, Game.stageCoins);
        press(DOWN);
        press(FIRE);
        purchase("确定");
        assertTrue(Game.hasBonus);
        assertEquals(1, Game.unlockFlags[4]);
        press(DOWN);
        Game.itemCounts[0] = 95;
        press(FIRE);
        purchase("确定");
        // 95 plus the pack is capped at 99, and the cap message follows.
        assertEquals(99, Game.itemCounts[0]);
        assertMessage("火箭已经持有最大数量");
        press(DOWN);
        int hammers = Game.itemCounts[1];
        press(FIRE);
        purchase("确定");
        assertEquals(hammers + 10, Game.itemCounts[1]);
        press(RIGHT_SOFT);
        screen(10);
    }

    @Test
    public void ea_hostPauseKeepsAnOpenPurchasePage() throws MIDletStateChangeException {
        press(LEFT_SOFT);
        screen(21);
        int coins = Game.stageCoins;
        int hammers = Game.itemCounts[1];
        press(FIRE);
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        Displayable page = Main.display.getCurrent();
        MIDletBridge.getMIDletAccess().pauseApp();
        // startApp finds this MIDlet already in Game.midlet, so it keeps the open page instead of
        // showing the canvas.
        MIDletBridge.getMIDletAccess().startApp();
        sleep(300);
        assertSame(page, Main.display.getCurrent());
        purchase("返回");
        assertEquals(coins, Game.stageCoins);
        assertEquals(hammers, Game.itemCounts[1]);
        press(RIGHT_SOFT);
        // The right soft key clears the pause the host set; the shop stays open until the second
        // press.
        assertFalse(Main.game.isPaused);
        assertEquals(21, Game.screenState);
        press(RIGHT_SOFT);
        screen(10);
    }

    @Test
    public void f_giftPackFromGameMenu() {
        // Stocks are zeroed so the gift pack's 10 rockets and 10 hammers show exactly.
        Game.itemCounts[0] = 0;
        Game.itemCounts[1] = 0;
        int coins = Game.stageCoins;
        gameMenu(0);
        purchase("确定");
        assertEquals(coins + 10000, Game.stageCoins);
        assertEquals(10, Game.itemCounts[0]);
        assertEquals(10, Game.itemCounts[1]);
    }
}
