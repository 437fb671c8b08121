/**
 * Holds either the main list or the in-game list, rebuilt by buildItems with the selection reset
 * to the top. KeyHandler forwards menu-state releases to onKey, which moves the selection with
 * wraparound and, on 5 or 10, runs the chosen action through handler, which must be assigned
 * before any action.
 */
final class Menu {
    boolean mainMenu;
    String[] items;
    KeyHandler handler;

    boolean soundOn;
    int selected;

    Menu() {
        mainMenu = true;
        soundOn = true;
        buildItems(true);
    }

    final void buildItems(boolean mainMenu)
    {
        this.mainMenu = mainMenu;
        selected = 0;
        // The sound label follows soundOn and sits at index 2 of the main list.
        items = mainMenu ? new String[] { "Start Game", "Instructions", soundOn ? "Sound Off" : "Sound On", "Top Score", "Global Scorecard", "About Pebblesoft", "Exit" }
                : new String[] { "Continue", "New Game", "Main Menu", "Exit" };
    }

    final void onKey(int key)
    {
        switch (key) {
        case 2:
        case 11:
            // Wraps around: from 0 the selection goes to items.length - 1, for example 6 in the
            // seven-item main list.
            selected = (selected <= 0 ? items.length : selected) - 1;
            break;
        case 8:
        case 12:
            selected = selected >= items.length - 1 ? 0 : selected + 1;
            break;
        case 5:
        case 10:
            applySelection();
            break;
        }
    }

    private void applySelection()
    {
        if (mainMenu)
            switch (selected)
            {
            case 0:
                handler.resetGame();
                return;
            case 1:
                handler.changeScreen(3, 13);
                return;
            case 2:
                soundOn = !soundOn;
                toggleSound(soundOn);
                return;
            case 3:
                handler.changeScreen(3, 27);
                return;
            case 4:
                handler.game.messageBox.setPage(2);
                handler.changeScreen(3, 21);
                return;
            case 5:
                handler.game.messageBox.setPage(1);
                handler.changeScreen(3, 20);
                return;
            case 6:
                handler.exitGame();
                break;
            }
        else {
            switch (selected)
            {
            case 0:
                handler.changeScreen(3, 4);
                return;
            case 1:
                handler.resetGame();
                return;
            case 2:
                // Only swaps in the main list; the screen stays in menu state 3.
                buildItems(true);
                return;
            case 3:
                handler.exitGame();
                break;
            }
        }
    }

    private void toggleSound(boolean on) {
        if (on) {
            // selected is 2 here, so the sound label is replaced in place without rebuilding the
            // list.
            items[selected] = "Sound Off";
            handler.game.playTrack(1);
        } else {
            items[selected] = "Sound On";
            handler.game.stopTrack(1);
        }
    }

}
