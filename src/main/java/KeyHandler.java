/**
 * KeyHandler — centralny kontroler wejścia (input controller).
 * Umożliwia nawigację w menu, przełączanie ekranów, sterowanie postacią oraz modalnymi oknami.
 */
public final class KeyHandler {
    /**
     * Canvas whose screenState selects how keys are handled. The constructor sets only screen, so
     * game and loop must be assigned before any other method runs.
     */
    FightCanvas game;
    /**
     * Shared loop state: redFirst picks which player object receives fight input, and threshold
     * and running are also written through this reference.
     */
    GameLoop loop;
    
    /**
     * Ekran gry (GameScreen); używany m.in. do zamykania gry.
     */
    GameScreen screen;

    KeyHandler(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Presses act only in state 4, the fight: they go to player2 when loop.redFirst is set and to
     * player1 otherwise. Menus and dialogs are handled on release instead.
     */
    public final void dispatchKey(int key)
    {
        switch (game.screenState)
        {
        case 2:
            break;
        case 3:
            break;
        case 4:
            if (loop.redFirst)
            {
                game.player2.onKey(key);
                break;
            }
            game.player1.onKey(key);
            break;
        }
    }

    /**
     * Most screen changes happen on release. In dialog-like states, keys 5 or 10 confirm and
     * advance, for example 13 back to menu state 3, and other keys are ignored.
     */
    public final void onRelease(int key)
    {
        switch (game.screenState)
        {
        case 2:
            switch (key) {
            case 5:
            case 10:
                game.menu.buildItems(true);
                game.changeScreen(2, 3);
                game.stopTrack(1);
                break;
            }
            break;
        case 3:
            game.menu.onKey(key);
            break;
        case 4:
            if (loop.redFirst)
            {
                game.player2.onRelease(key);
                break;
            }
            game.player1.onRelease(key);
            break;
        case 5:
            game.transition.onKey(key);
            break;
        case 6:
            chooseSide(key);
            break;
        case 7:
            switch (key) {
            case 5:
            case 10:
                game.stateTick = 0;
                game.changeScreen(7, 8);
                break;
            }
            break;
        case 11:
            // State 11 ignores every release until stateTick reaches 480. After that, 5 or 10
            // resets the tick and moves to state 22.
            if (game.stateTick < 480) {
                break;
            }
            switch (key) {
            case 5:
            case 10:
                game.stateTick = 0;
                game.changeScreen(11, 22);
                break;
            }
            break;
        case 12:
            switch (key) {
            case 5:
            case 10:
                game.changeScreen(12, 6);
                break;
            }
            break;
        case 13:
            switch (key) {
            case 5:
            case 10:
                game.changeScreen(13, 3);
                break;
            }
            break;
        // State 19 only forwards stats requests: 15 or 17 sends 2, and 16 or 18 sends 3. It has no
        // way out from here.
        case 19:
            switch (key) {
            case 15:
            case 17:
                updateStats(2);
                return;
            case 16:
            case 18:
                updateStats(3);
                return;
            }
            return;
        case 20:
            switch (key) {
            case 5:
            case 10:
                game.changeScreen(20, 3);
                break;
            }
            break;
        // In state 21, 15 or 17 sends stats request 0 and stays, while 16 or 18 returns to the
        // menu.
        case 21:
            switch (key) {
            case 15:
            case 17:
                updateStats(0);
                return;
            case 16:
            case 18:
                game.changeScreen(21, 3);
                break;
            }
            break;
        case 26:
            switch (key) {
            case 5:
            case 10:
                game.messageBox.setPage(3);
                game.changeScreen(26, 19);
                break;
            }
            break;
        case 27:
            switch (key) {
            case 5:
            case 10:
                game.changeScreen(27, 3);
                break;
            }
            return;
        }
    }

    final void changeScreen(int from, int to)
    {
        game.changeScreen(from, to);
    }

    /**
     * Lane calls this with false on releasing 15 or 17, building the in-game items and going from
     * fight state 4 to menu state 3.
     */
    final void openMenu(boolean mainMenu)
    {
        game.menu.buildItems(mainMenu);
        game.changeScreen(4, 3);
    }

    private void updateStats(int request)
    {
        game.stats.update(request);
    }

    final void show()
    {
        game.beginBattle();
        screen.display.setCurrent(game);
    }

    /**
     * New match: both players go back to their start positions with health 200 and no knockdowns.
     * The flow then runs from state 12 to side choice in 6 to state 7.
     */
    final void resetGame()
    {
        game.stopTrack(1);
        game.player2.reset();
        game.player2.health = 200;
        game.player2.knockdowns = 0;
        game.player1.reset();
        game.player1.health = 200;
        game.player1.knockdowns = 0;
        loop.reset();
        game.messageBox.setPage(0);
        game.changeScreen(3, 12);
    }

    final void togglePause()
    {
        game.paused = !game.paused;
    }

    public final void exitGame()
    {
        game.running = false;
        loop.running = false;
        screen.setGameState(true);
        screen.quit();
    }

    /**
     * Side choice in state 6: any of keys 2, 4, 6, 8 or 11 to 14 flips loop.redFirst, so two
     * presses restore it. 5 or 10 confirms.
     */
    private void chooseSide(int key)
    {
        switch (key) {
        case 2:
        case 4:
        case 6:
        case 8:
        case 11:
        case 12:
        case 13:
        case 14:
            loop.redFirst = !loop.redFirst;
            break;
        case 5:
        case 10:
            game.stateTick = 0;
            game.changeScreen(6, 7);
            break;
        }
    }

    /**
     * Called from Lane.checkHealth: lane 1 goes to state 14 posing player2's frame, and lane 2 to
     * state 15 posing player1's. Other values only reset stateTick.
     */
    final void startKnockdown(int lane)
    {
        game.stateTick = 0;
        switch (lane)
        {
        case 1:
            game.changeScreen(4, 14);
            game.poseFrame = game.player2.frame;
            break;
        case 2:
            game.changeScreen(4, 15);
            game.poseFrame = game.player1.frame;
            break;
        }
    }

    /**
     * Undoes a move that fails the position check. Example: player1 at 150, player2 at 190, delta
     * +4 gives 154, a gap of 36 under 40, so ringX returns to 150.
     */
    final void moveLane(int lane, int delta)
    {
        switch (lane)
        {
        case 1:
            game.player1.ringX += delta;
            if (isInvalidPosition(game.player1.ringX))
            {
                game.player1.ringX -= delta;
            }
            break;
        case 2:
            game.player2.ringX += delta;
            if (isInvalidPosition(game.player2.ringX))
            {
                game.player2.ringX -= delta;
            }
            break;
        }
    }

    // true, gdy ruch trzeba cofnąć: poza zakresem 0..322 lub zbyt mały odstęp torów
    private boolean isInvalidPosition(int pos)
    {
        // The gap is always player2 minus player1, so player1 must stay at least 40 left of
        // player2 whichever lane moves.
        return pos > 322 || pos < 0 || game.player2.ringX - game.player1.ringX < 40;
    }
}
