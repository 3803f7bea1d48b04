package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.TextMessage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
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
        assertTrue(((StringItem) page.get(page.size() - 1)).getText().endsWith("4元"));
        purchase("确定");
        assertEquals(0, Game.unlockFlags[1]);
        assertEquals(0, Connection.sent.size());
        assertEquals(4, Game.screenState);
    }

    @Test
    public void b_orderErrorIsShown() {
        Dialog page = new Dialog(Main.game.midlet, Main.game, "196", "001", null, null, 3, "时间", "", "13000000000");
        Main.display.setCurrent(page);
        waitFor(() -> Main.display.getCurrent() == page);
        choose("确定");
        waitFor(() -> Main.display.getCurrent() instanceof Alert);
        assertEquals("无效计费金额！", ((Alert) Main.display.getCurrent()).getString());
        waitFor(() -> Main.display.getCurrent() == Main.game);
    }

    @Test
    public void c_paidActivationOpensEndlessModeAndLevelTwo() {
        Connection.setPaid(true);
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
        assertEquals(1, Game.score);
        assertEquals(0, Game.gameMode);
    }

    @Test
    public void d_extraTimeWhenTheClockEndsBelowTarget() {
        Game.elapsedSeconds = 1;
        waitFor(() -> Main.display.getCurrent() instanceof Dialog);
        assertEquals(3, Main.game.ownerId);
        int coins = Game.coinBase;
        purchase("确定");
        assertEquals(10, Game.screenState);
        assertEquals(coins + 1000, Game.coinBase);
        assertTrue(Game.elapsedSeconds > 140);
        Connection.setPaid(false);
        Game.elapsedSeconds = 1;
        purchase("确定");
        screen(17);
    }

    @Test
    public void e_shopSellsEachItem() {
        Connection.setPaid(true);
        press(LEFT_SOFT);
        screen(10);
        closeMissionText();
        Game.progress = 15 * 600 - 1;
        waitFor(() -> Game.eventActive && Game.eventType == 5);
        press(LEFT_SOFT);
        screen(21);
        assertEquals(0, Game.progress);
        press(UP);
        assertEquals(4, Game.menuIndex);
        press(DOWN);
        int coins = Game.coinBase;
        press(FIRE);
        purchase("确定");
        assertEquals(coins + 5000, Game.coinBase);
        press(DOWN);
        press(FIRE);
        purchase("确定");
        assertTrue(Game.hasBonus);
        assertEquals(1, Game.unlockFlags[4]);
        press(DOWN);
        Game.itemCounts[0] = 95;
        press(FIRE);
        purchase("确定");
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
    public void f_giftPackFromGameMenu() {
        Game.itemCounts[0] = 0;
        Game.itemCounts[1] = 0;
        int coins = Game.coinBase;
        gameMenu(0);
        purchase("确定");
        assertEquals(coins + 10000, Game.coinBase);
        assertEquals(10, Game.itemCounts[0]);
        assertEquals(10, Game.itemCounts[1]);
    }
}
