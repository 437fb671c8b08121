/*
 * Checks the bout's rules by calling the game's parts directly instead of through keys. A
 * GameScreen is built and shown, and its FightCanvas and GameLoop are used with screenState set to
 * 4. Private GameLoop methods are reached by reflection through call. The tests cover punch reach
 * and damage, knockdown thresholds and results, ring limits, rounds, word wrapping and centred
 * font drawing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the bout rests on, on a game that is built but not running.
public class GameRulesTest {
    GameScreen screen;
    FightCanvas game;
    GameLoop loop;

    @BeforeClass
    public static void startPhone() {
        Phone.start(Phone.JAD);
    }

    @Before
    public void buildGame() {
        screen = new GameScreen();
        screen.onShow();
        game = screen.game;
        loop = screen.loop;
        // Puts the canvas in state 4 so lane updates act as in a bout; the health test expects
        // state 4 to remain when no knockdown happens.
        game.screenState = 4;
    }

    /**
     * Looks the method up by the runtime classes of args, so each argument must be non-null and
     * its class must equal the declared parameter type; boxed values won't match primitive
     * parameters.
     */
    private void call(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Method method = GameLoop.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(loop, args);
    }

    // attacker frame, damage, reach
    static final int[][] PUNCHES = { { 3, 7, 78 }, { 4, 5, 64 }, { 6, 10, 78 }, { 8, 8, 80 } };

    @Test
    public void aPunchFrameInReachDamagesOnceAndShowsTheHit() throws Exception {
        for (int[] punch : PUNCHES) {
            Lane attacker = game.player1;
            Lane target = game.player2;
            attacker.frame = punch[0];
            attacker.ringX = 100;

            // One pixel past reach, e.g. 100 + 78 + 1 = 179 for frame 3, leaves health at 200.
            target.ringX = 100 + punch[2] + 1;
            target.clearState();
            target.health = 200;
            call("applyPunch", attacker, target);
            assertEquals("out of reach, frame " + punch[0], 200, target.health);

            // At exactly the reach the hit lands: frame 3 takes 7, leaving 193, sets hitIndex 1
            // and puts the target in phase 9, or in phase 10 for frame 6.
            target.ringX = 100 + punch[2];
            game.hitIndex = -1;
            call("applyPunch", attacker, target);
            assertEquals("frame " + punch[0], 200 - punch[1], target.health);
            assertEquals(1, game.hitIndex);
            assertEquals(punch[0] == 6 ? 10 : 9, target.phase);

            // A second call with no clearState in between does no further damage, so one punch
            // frame hits once.
            call("applyPunch", attacker, target);
            assertEquals("already hit, frame " + punch[0], 200 - punch[1], target.health);
        }
        // The same frame from player2 hits player1 50 pixels away and sets hitIndex 0.
        game.player2.frame = 3;
        game.player1.clearState();
        game.player1.health = 200;
        game.player1.ringX = game.player2.ringX - 50;
        call("applyPunch", game.player2, game.player1);
        assertEquals(193, game.player1.health);
        assertEquals(0, game.hitIndex);

        // Frame 1 is not in the table and does no damage.
        game.player2.frame = 1;
        game.player1.clearState();
        call("applyPunch", game.player2, game.player1);
        assertEquals(193, game.player1.health);
    }

    @Test
    public void healthThresholdsKnockDownAndZeroCountsTheBoutForTheRightSide() {
        Lane cpu = game.player1;
        // Health 120 gives no knockdown, and the screen stays at 4.
        cpu.health = 120;
        cpu.update();
        assertEquals(0, cpu.knockdowns);
        assertEquals(4, game.screenState);

        // 99 is the first knockdown: the count becomes 1, loop.threshold 2000 and state 14, and
        // recover restores health to 200.
        cpu.health = 99;
        cpu.update();
        assertEquals(1, cpu.knockdowns);
        assertEquals(2000, loop.threshold);
        assertEquals(14, game.screenState);
        cpu.recover();
        assertEquals(200, cpu.health);

        // 60 gives no second knockdown, while 49 does, with threshold 7000.
        cpu.health = 60;
        cpu.update();
        assertEquals(1, cpu.knockdowns);
        cpu.health = 49;
        cpu.update();
        assertEquals(2, cpu.knockdowns);
        assertEquals(7000, loop.threshold);

        // the player is player2 while redFirst: the CPU's fall is the player's win
        cpu.health = 0;
        cpu.update();
        assertEquals(8000, loop.threshold);
        assertEquals(1, game.stats.played);
        assertEquals(1, game.stats.won);
        assertTrue(game.showWon);

        // player2's fall while redFirst is true is the player's loss: state 15, counted as played
        // but not won.
        game.player2.health = 0;
        game.player2.knockdowns = 2;
        game.player2.update();
        assertEquals(15, game.screenState);
        assertEquals(2, game.stats.played);
        assertEquals(1, game.stats.won);
        assertFalse(game.showWon);

        // With redFirst false, player2 is the CPU, so the same fall counts as a win.
        loop.redFirst = false;
        game.player2.update();
        assertEquals(2, game.stats.won);
        assertTrue(game.showWon);
    }

    @Test
    public void fightersStayInTheRingAndApart() {
        // moveLane takes a lane number and a step; steps below ringX 0 or beyond 322 are refused.
        KeyHandler handler = screen.handler;
        game.player1.ringX = 0;
        handler.moveLane(1, -4);
        assertEquals(0, game.player1.ringX);
        game.player2.ringX = 322;
        handler.moveLane(2, 4);
        assertEquals(322, game.player2.ringX);

        // At 40 apart neither lane may step closer, while steps apart are made.
        game.player1.ringX = 100;
        game.player2.ringX = 140;
        handler.moveLane(1, 4);
        handler.moveLane(2, -4);
        assertEquals(100, game.player1.ringX);
        assertEquals(140, game.player2.ringX);
        handler.moveLane(1, -4);
        handler.moveLane(2, 4);
        assertEquals(96, game.player1.ringX);
        assertEquals(144, game.player2.ringX);
    }

    @Test
    public void nextRoundResetsUntilTheNinthThenTheGameIsOver() throws Exception {
        // From round 7 with spent health and clock, nextRound goes to 8, restores health 200 and a
        // 60000 clock, and shows state 10.
        loop.roundCount = 7;
        game.player1.health = 30;
        loop.timer = 0;
        call("nextRound");
        assertEquals(8, loop.roundCount);
        assertEquals(200, game.player1.health);
        assertEquals(60000, loop.timer);
        assertEquals(10, game.screenState);

        // At round 8 the count stays and the game ends at state 11.
        call("nextRound");
        assertEquals(8, loop.roundCount);
        assertEquals(11, game.screenState);
    }

    @Test
    public void infoPanelWrapsWholeWordsIntoLinesOf22() {
        InfoPanel panel = game.messageBox;
        panel.setPage(2);
        assertEquals("Global Scorecard", panel.title);
        StringBuilder words = new StringBuilder();
        // Every line but the last is at most 22 characters. Joining the trimmed lines with single
        // spaces rebuilds the text, so no word was split; the last entry is null.
        for (int i = 0; i < panel.lines.length - 1; i++) {
            assertTrue(panel.lines[i], panel.lines[i].length() <= 22);
            words.append(' ').append(panel.lines[i].trim());
        }
        assertNull(panel.lines[panel.lines.length - 1]);
        assertEquals("Retrieval of Global Scorecard depends on carrier network and handset compatibility",
                words.toString().trim());
    }

    @Test
    public void fontRendererCentresTheTextInItsCells() {
        // Two pixels per character for the 95 characters from space to tilde, each pixel's low
        // bits holding its character code.
        int[] cells = new int[95 * 2];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = 0xff100000 | (' ' + i / 2);
        }
        Image strip = Image.createRGBImage(cells, cells.length, 1, true);
        Image screen = Image.createImage(240, 1);
        // AB~ is 6 pixels wide centred on x 120, so it starts at 117; reading from 115 first gives
        // two untouched white pixels.
        FontRenderer.drawPlain(screen.getGraphics(), "AB~", 120, 0, 20, strip);
        int[] row = new int[8];
        screen.getRGB(row, 0, 8, 115, 0, 8, 1);
        int a = 0xff100000 | 'A', b = 0xff100000 | 'B', tilde = 0xff100000 | '~', none = 0xffffffff;
        assertArrayEquals(new int[] { none, none, a, a, b, b, tilde, tilde }, row);

        Image styled = Image.createImage(240, 1);
        // The extra argument 2 leaves two blank pixels between cells: A at 117 and 118, a gap at
        // 119 and 120, and B at 121 and 122.
        FontRenderer.drawStyled(styled.getGraphics(), "AB", 120, 0, 20, 2, strip);
        styled.getRGB(row, 0, 8, 115, 0, 8, 1);
        assertArrayEquals(new int[] { none, none, a, a, none, none, b, b }, row);
    }
}
