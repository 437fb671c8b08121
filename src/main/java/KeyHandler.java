/**
 * KeyHandler — centralny kontroler wejścia (input controller).
 * Umożliwia nawigację w menu, przełączanie ekranów, sterowanie postacią oraz modalnymi oknami.
 */
public final class KeyHandler {
    FightCanvas game;
    GameLoop display;
    
    /**
     * Referencja do głównego MIDletu gry; używana m.in. do zamykania gry.
     */
    GameScreen midlet;

    KeyHandler(GameScreen midlet) {
        this.midlet = midlet;
    }

    public final void dispatchKey(int key)
    {
        switch (game.screenState)
        {
        case 2:
            break;
        case 3:
            break;
        case 4:
            if (display.redFirst)
            {
                game.player2.onKey(key);
                break;
            }
            game.player1.onKey(key);
            break;
        }
    }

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
            if (display.redFirst)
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
            toggleDisplay(key);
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
        case 19:
            switch (key) {
            case 15:
            case 17:
                openScreen(2);
                return;
            case 16:
            case 18:
                openScreen(3);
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
        case 21:
            switch (key) {
            case 15:
            case 17:
                openScreen(0);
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

    final void moveCursor(int from, int to)
    {
        game.changeScreen(from, to);
    }

    final void setSound(boolean soundOn)
    {
        game.menu.buildItems(soundOn);
        game.changeScreen(4, 3);
    }

    private void openScreen(int screen)
    {
        game.stats.update(screen);
    }

    final void show()
    {
        game.beginBattle();
        midlet.display.setCurrent(game);
    }

    final void resetGame()
    {
        game.stopTrack(1);
        game.player2.reset();
        game.player2.health = 200;
        game.player2.stage = 0;
        game.player1.reset();
        game.player1.health = 200;
        game.player1.stage = 0;
        display.reset();
        game.messageBox.setPage(0);
        game.changeScreen(3, 12);
    }

    final void togglePause()
    {
        game.paused = !game.paused;
    }

    public final void startNewGame()
    {
        game.running = false;
        display.running = false;
        midlet.setGameState(true);
        midlet.quit();
    }

    private void toggleDisplay(int key)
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
            display.redFirst = !display.redFirst;
            break;
        case 5:
        case 10:
            game.stateTick = 0;
            game.changeScreen(6, 7);
            break;
        }
    }

    final void setPendingScore(int lane)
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

    final void moveLane(int lane, int delta)
    {
        switch (lane)
        {
        case 1:
            game.player1.homeY += delta;
            if (isSafeGap(game.player1.homeY))
            {
                game.player1.homeY -= delta;
            }
            break;
        case 2:
            game.player2.homeY += delta;
            if (isSafeGap(game.player2.homeY))
            {
                game.player2.homeY -= delta;
            }
            break;
        }
    }

    // true, gdy ruch trzeba cofnąć: poza zakresem 0..322 lub zbyt mały odstęp torów
    private boolean isSafeGap(int pos)
    {
        return pos > 322 || pos < 0 || game.player2.homeY - game.player1.homeY < 40;
    }
}
