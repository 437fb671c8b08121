/*
 * Drives the running game on the headless phone the way a player would. Each test starts at the
 * game menu reached through the launcher's Play, presses keys on the FightCanvas and waits on its
 * screenState, lanes, loop and stats. The phone is started once for the class. Before each test,
 * any bout left running is exited, a fresh game menu is reached and the recorded URLs are cleared.
 * Some tests write fields such as health, roundCount or the round timer directly to reach a state
 * quickly, then let the running game react.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The game's jobs, played from the launcher's Play with the player's keys.
public class GameJobsTest {
    static final String SCORE_URL = "http://scores.samplesoft.example/knockout_boxing";

    /**
     * The canvas under test; it is replaced before each test, and again when a test goes back
     * through the launcher.
     */
    FightCanvas game;

    @BeforeClass
    public static void startPhone() {
        Phone.start(Phone.JAD);
    }

    @Before
    public void newGameAtTheGameMenu() {
        // Null before the first test; a bout a test left running is exited so the launcher is
        // current again for the next Play.
        if (MainCanvas.gameScreen != null && !MainCanvas.gameScreen.gameOver) {
            MainCanvas.gameScreen.handler.exitGame();
        }
        game = Phone.playToGameMenu(Phone.await(MainCanvas.class));
        // Drops requests made while reaching the menu, so URL assertions see only this test's own.
        Phone.urls.clear();
    }

    /**
     * Presses DOWN until the selected index equals item, then FIRE opens it; the menu wraps, so
     * any index in range is reached going down.
     */
    private void choose(int item) {
        while (game.menu.selected != item) {
            Phone.press(game, Phone.DOWN);
        }
        Phone.press(game, Phone.FIRE);
    }

    /**
     * Start Game opens state 12 and three FIREs pass states 6, 7 and 8, as the story test shows;
     * the round then reaches state 4 without a key.
     */
    private void startBout() {
        choose(0);
        for (int i = 0; i < 3; i++) {
            Phone.press(game, Phone.FIRE);
        }
        Phone.waitUntil(() -> game.screenState == 4);
    }

    /**
     * With redFirst true the player fights as player2 and the CPU as player1; cpu() is the mirror
     * of this.
     */
    private Lane player() {
        return game.handler.loop.redFirst ? game.player2 : game.player1;
    }

    private Lane cpu() {
        return game.handler.loop.redFirst ? game.player1 : game.player2;
    }

    private void awaitScreen(int screen) {
        Phone.waitUntil(() -> game.screenState == screen);
    }

    @Test
    public void gameMenuWrapsAroundAndFireOpensTheChosenItem() {
        // Seven items; UP from index 0 wraps to 6 and DOWN from 6 wraps back to 0.
        assertEquals(7, game.menu.items.length);
        Phone.press(game, Phone.UP);
        assertEquals(6, game.menu.selected);
        Phone.press(game, Phone.DOWN);
        assertEquals(0, game.menu.selected);
        // Index 1 opens state 13, and FIRE there returns to the menu at state 3.
        Phone.press(game, Phone.DOWN);
        Phone.press(game, Phone.FIRE);
        assertEquals(13, game.screenState);
        Phone.press(game, Phone.FIRE);
        assertEquals(3, game.screenState);
    }

    @Test
    public void startGameTellsTheStoryLetsThePlayerChooseAndIntroducesTheRound() {
        choose(0);
        assertEquals(12, game.screenState);
        // Row 100 of the painted screen holds the panel's first line, which fits in 22 characters.
        assertEquals(game.messageBox.lines[0], Phone.textAt(game, 100));
        assertTrue(game.messageBox.lines[0].length() <= 22);
        Phone.press(game, Phone.FIRE);
        assertEquals(6, game.screenState);
        // redFirst starts true, and RIGHT on state 6 flips it.
        assertTrue(game.handler.loop.redFirst);
        Phone.press(game, Phone.RIGHT);
        assertFalse(game.handler.loop.redFirst);
        Phone.press(game, Phone.FIRE);
        assertEquals(7, game.screenState);
        Phone.press(game, Phone.FIRE);
        assertEquals(8, game.screenState);
        assertEquals(0, game.handler.loop.roundCount);
        awaitScreen(4);
        // Both lanes begin the first round, roundCount 0, at full health 200.
        assertEquals(200, game.player1.health);
        assertEquals(200, game.player2.health);
    }

    @Test
    public void theBoutMovesThePlayerThrowsPunchesAndRunsTheCpuClockAndCrowd() {
        startBout();
        // 7 holds its pose until released, before the CPU comes close
        game.keyPressed('7');
        // Read after 300 ms to show the pose outlasts a plain press; keyReleased puts the lane
        // back to phase 0 straight away.
        Phone.sleep(300);
        assertEquals(8, player().phase);
        assertEquals(10, player().frame);
        game.keyReleased('7');
        assertEquals(0, player().phase);
        int home = player().ringX;
        game.keyPressed(Phone.LEFT);
        // Holding LEFT lowers the player's ringX below where it started; after release the lane
        // returns to phase 0.
        Phone.waitUntil(() -> player().ringX < home);
        game.keyReleased(Phone.LEFT);
        Phone.waitUntil(() -> player().phase == 0);
        // Pairs of key and the phase it starts: '5' gives 3, '2' gives 4, '1' gives 5 and '3'
        // gives 6.
        int[] punchPhases = { '5', 3, '2', 4, '1', 5, '3', 6 };
        for (int i = 0; i < punchPhases.length; i += 2) {
            // Waits for phase 0 before each key, so the phase read afterwards belongs to that
            // key's punch.
            Phone.waitUntil(() -> player().phase == 0);
            Phone.press(game, punchPhases[i]);
            assertEquals(punchPhases[i + 1], player().phase);
        }

        // Each effect slot's counter before the exchange, to compare with slot 0 afterwards.
        int[] counters = new int[4];
        for (int i = 0; i < 4; i++) {
            counters[i] = game.effects.slots[i].counter;
        }
        // the player keeps punching while the CPU closes in, until a punch lands
        Phone.waitUntil(() -> {
            if (player().phase == 0) {
                Phone.press(game, '5');
            }
            return cpu().health < 200 || game.screenState != 4;
        });
        // The clock has counted down from 60000; the CPU has left both ringX 50 and 190 or is
        // mid-phase; and slot 0's counter, or its x of 19, has changed.
        assertTrue(game.handler.loop.timer < 60000);
        assertTrue(cpu().ringX != 50 && cpu().ringX != 190 || cpu().phase != 0);
        assertTrue(game.effects.slots[0].counter != counters[0] || game.effects.slots[0].x != 19);
    }

    @Test
    public void knockdownsRecoverAndTheKnockoutIsCountedAndSubmitted() {
        startBout();
        // Health 99 and then 49 each give a knockdown at state 16, followed by a recovery to 200
        // and a return to state 4.
        cpu().health = 99;
        awaitScreen(16);
        awaitScreen(4);
        assertEquals(200, cpu().health);
        cpu().health = 49;
        awaitScreen(16);
        awaitScreen(4);
        assertEquals(200, cpu().health);
        int played = game.stats.played;
        int won = game.stats.won;
        // CPU health 0 ends the bout at state 11 and adds one to both played and won.
        cpu().health = 0;
        awaitScreen(11);
        assertEquals(played + 1, game.stats.played);
        assertEquals(won + 1, game.stats.won);
        assertTrue(game.showWon);
        // FIRE is pressed only once stateTick reaches 480; the next screen is 23 or 24, and then
        // 26.
        Phone.waitUntil(() -> game.stateTick >= 480);
        Phone.press(game, Phone.FIRE);
        Phone.waitUntil(() -> game.screenState == 23 || game.screenState == 24);
        awaitScreen(26);
        // Row 0x58 of state 26 shows the count of bouts played.
        assertEquals("no of bout played:" + game.stats.played, Phone.textAt(game, 0x58));
        Phone.press(game, Phone.FIRE);
        assertEquals(19, game.screenState);
        // STAR on state 19 goes back to the seven-item menu and opens the score URL with played
        // and won as query values, e.g. ?played=3&won=2.
        Phone.press(game, Phone.STAR);
        assertEquals(3, game.screenState);
        assertEquals(7, game.menu.items.length);
        Phone.waitUntil(() -> Phone.urls.size() == 1);
        assertEquals(SCORE_URL + "?played=" + game.stats.played + "&won=" + game.stats.won, Phone.urls.get(0));
    }

    @Test
    public void aLostBoutIsCountedButNotWonAndNoSubmitsNothing() {
        startBout();
        int won = game.stats.won;
        // The player's own fall counts the bout, but won stays the same and showWon is false.
        player().health = 0;
        awaitScreen(11);
        assertEquals(won, game.stats.won);
        assertFalse(game.showWon);
        Phone.waitUntil(() -> game.stateTick >= 480);
        Phone.press(game, Phone.FIRE);
        awaitScreen(26);
        Phone.press(game, Phone.FIRE);
        // POUND on state 19 returns to the menu; the 300 ms sleep gives any request time to appear
        // before the list is checked empty.
        Phone.press(game, Phone.POUND);
        assertEquals(3, game.screenState);
        Phone.sleep(300);
        assertTrue(Phone.urls.isEmpty());
    }

    @Test
    public void theClockEndsTheRoundAndTheNinthEndsTheGame() {
        startBout();
        // With the timer at 60 the round runs out: state 9, then state 4 for round 1 with the CPU
        // back at 200 and the clock near 60000 again, within 600 because it is already counting
        // down.
        cpu().health = 150;
        game.handler.loop.timer = 60;
        awaitScreen(9);
        awaitScreen(4);
        assertEquals(1, game.handler.loop.roundCount);
        assertEquals(200, cpu().health);
        assertEquals(60000, game.handler.loop.timer, 600);
        // From roundCount 8 the same run-out ends the game at state 11 instead of starting another
        // round.
        game.handler.loop.roundCount = 8;
        game.handler.loop.timer = 60;
        awaitScreen(11);
    }

    @Test
    public void softKeysOpenTheInGameMenuAndPause() {
        startBout();
        // SOFT1 during a bout opens a four-item menu headed by Continue; FIRE on it returns to the
        // bout.
        Phone.press(game, Phone.SOFT1);
        assertEquals(3, game.screenState);
        assertEquals("Continue", game.menu.items[0]);
        assertEquals(4, game.menu.items.length);
        Phone.press(game, Phone.FIRE);
        assertEquals(4, game.screenState);
        // STAR, DOWN and FIRE lead to state 12 with roundCount set back from 3 to 0.
        Phone.press(game, Phone.STAR);
        Phone.press(game, Phone.DOWN);
        game.handler.loop.roundCount = 3;
        Phone.press(game, Phone.FIRE);
        assertEquals(12, game.screenState);
        assertEquals(0, game.handler.loop.roundCount);
        for (int i = 0; i < 3; i++) {
            Phone.press(game, Phone.FIRE);
        }
        awaitScreen(4);
        // SOFT2 pauses and row 165 shows PAUSE; POUND resumes.
        Phone.press(game, Phone.SOFT2);
        assertTrue(game.paused);
        assertEquals("PAUSE", Phone.textAt(game, 165));
        Phone.press(game, Phone.POUND);
        assertFalse(game.paused);
        // UP from the first item wraps to the last, which ends the game and brings back the
        // launcher at state 0.
        Phone.press(game, Phone.SOFT1);
        Phone.press(game, Phone.UP);
        Phone.press(game, Phone.FIRE);
        assertTrue(MainCanvas.gameScreen.gameOver);
        assertEquals(0, Phone.await(MainCanvas.class).getState());
    }

    @Test
    public void aboutTopScoreAndGlobalScorecard() {
        // Item 5 opens state 20 with its title on row 95; FIRE returns to the menu.
        choose(5);
        assertEquals(20, game.screenState);
        assertEquals("About Samplesoft", Phone.textAt(game, 95));
        Phone.press(game, Phone.FIRE);
        choose(3);
        assertEquals(27, game.screenState);
        // The percentage is integer division, e.g. 2 won of 3 played shows 66, and it reads 00
        // when no bout was played.
        assertEquals("winning percentage:" + (game.stats.played == 0 ? "00"
                : "" + game.stats.won * 100 / game.stats.played), Phone.textAt(game, 0xa0));
        Phone.press(game, Phone.FIRE);
        choose(4);
        assertEquals(21, game.screenState);
        assertEquals("Global Scorecard", Phone.textAt(game, 95));
        // POUND leaves the scorecard with no request; STAR leaves it and opens the bare score URL.
        Phone.press(game, Phone.POUND);
        assertEquals(3, game.screenState);
        choose(4);
        Phone.press(game, Phone.STAR);
        assertEquals(3, game.screenState);
        Phone.waitUntil(() -> Phone.urls.size() == 1);
        assertEquals(SCORE_URL, Phone.urls.get(0));
    }

    @Test
    public void soundOffStopsTheMusicAndSoundOnStartsIt() {
        // choose has already pressed FIRE on item 2. Its label names what the next FIRE does:
        // music plays only after Sound On is chosen.
        choose(2);
        assertEquals("Sound On", game.menu.items[2]);
        assertTrue(game.introMusic.getState() != Player.STARTED);
        Phone.press(game, Phone.FIRE);
        assertEquals("Sound Off", game.menu.items[2]);
        assertEquals(Player.STARTED, game.introMusic.getState());
    }

    @Test
    public void exitEndsTheGameAndALeftBoutComesBackThroughTheTransition() throws Exception {
        // Kept to check that exit sets gameOver and that both its loop thread and its game thread
        // stop.
        GameScreen left = MainCanvas.gameScreen;
        choose(6);
        MainCanvas launcher = Phone.await(MainCanvas.class);
        assertEquals(0, launcher.getState());
        assertTrue(left.gameOver);
        Phone.waitUntil(() -> !left.loop.isAlive() && !left.game.gameThread.isAlive());

        // A second Play builds a new GameScreen rather than reusing the ended one.
        game = Phone.playToGameMenu(launcher);
        assertNotSame(left, MainCanvas.gameScreen);
        startBout();
        // Pausing and restarting the MIDlet mid-bout shows a new launcher canvas. FIRE on it
        // returns to the same FightCanvas in state 5, and key '5' resumes the bout at state 4.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        MainCanvas restarted = Phone.await(MainCanvas.class);
        assertNotSame(launcher, restarted);
        restarted.keyPressed(Phone.FIRE);
        assertSame(game, Phone.await(FightCanvas.class));
        assertEquals(5, game.screenState);
        Phone.press(game, '5');
        assertEquals(4, game.screenState);
    }
}
