package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/**
 * The MIDlet the host starts: it creates the display and the game canvas once, and shows
 * the canvas on the first start only; after a pause the display keeps its current screen.
 */
public class Main extends MIDlet {
    public static Game game;
    public static Display display;

    protected void startApp() {
        // Only the first start builds the display and canvas. A restart after pauseApp skips this,
        // so an open purchase page stays current.
        if (Game.midlet != this) {
            display = Display.getDisplay(this);
            game = new Game(this);
            display.setCurrent(game);
        }
    }

    protected void pauseApp() {
        game.isPaused = true;
        Game.stopCurrentMusic();
    }

    public void destroyApp(boolean unconditional) {
        game.isDone = true;
    }
}
