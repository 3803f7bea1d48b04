/*
 * Plays stage levels in name order on one run. Test a loads a formation level and compares its
 * birds with the Bird0.vt file they come from. Test b ends rounds by setting the clock to one
 * second and checks that the result screen (17) goes on to the next level only when a star was
 * earned. Test c clears the last level, index 21, to open the endless cap.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Actor;
import unnamed.Game;
import unnamed.GameData;

/** Formation levels, going on from the result screen, and clearing the last level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest extends Harness {

    @Test
    public void a_formationLevelLoadsItsBirds() throws IOException {
        toMainMenu();
        mainMenu(0);
        screen(8);
        playLevel(2);
        assertEquals(0, GameData.STAGE_LEVELS[2]);
        // The file starts with the bird count, then for each bird a kind byte, an int the test
        // skips and the y position.
        DataInputStream file = new DataInputStream(new FileInputStream("src/main/resources/Bird0.vt"));
        int count = file.readInt();
        Actor first = (Actor) Game.spriteList.get(0);
        assertEquals(file.readByte(), first.kind);
        file.readInt();
        assertEquals(file.readInt(), first.posY);
        file.close();
        int birds = 0;
        for (int i = 0; i < Game.spriteList.size; i++) {
            birds += Game.isBirdKind(((Actor) Game.spriteList.get(i)).kind) ? 1 : 0;
        }
        assertEquals(count, birds);
        assertTrue(Game.waveActive);
    }

    @Test
    public void b_resultGoesOnWithAStarElseToMainMenu() {
        Game.taskProgress = GameData.STAGE_TARGETS[2][1];
        // Progress at the level's target and one second left, so the round ends with one star.
        Game.secondsLeft = 1;
        screen(17);
        assertEquals(1, Game.bestStars[2]);
        press(RIGHT_SOFT);
        screen(10);
        assertEquals(3, Game.stageIndex);
        closeMissionText();
        Game.secondsLeft = 1;
        screen(17);
        assertEquals(0, Game.bestStars[3]);
        press(RIGHT_SOFT);
        screen(4);
    }

    @Test
    public void c_clearingTheLastLevelOpensTheEndlessCap() {
        mainMenu(1);
        screen(8);
        playLevel(21);
        Game.taskProgress = GameData.STAGE_TARGETS[21][1];
        Game.secondsLeft = 1;
        screen(17);
        assertTrue(Game.endlessUnlocked);
        assertMessage("游戏已通关！无限模式等级上限开启，直达99级！");
        press(RIGHT_SOFT);
        screen(4);
    }
}
