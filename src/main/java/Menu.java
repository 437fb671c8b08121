final class Menu {
    boolean mainMenu;
    String[] items;
    KeyHandler game;

    boolean soundOn;
    int selected;

    Menu() {
        mainMenu = true;
        soundOn = true;
        buildItems(true);
    }

    final void buildItems(boolean soundOn)
    {
        mainMenu = soundOn;
        selected = 0;
        items = soundOn ? new String[] { "Start Game", "Instructions", this.soundOn ? "Sound Off" : "Sound On", "Top Score", "Global Scorecard", "About Pebblesoft", "Exit" }
                : new String[] { "Continue", "New Game", "Main Menu", "Exit" };
    }

    final void onKey(int key)
    {
        switch (key) {
        case 2:
        case 11:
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
                game.resetGame();
                return;
            case 1:
                game.moveCursor(3, 13);
                return;
            case 2:
                soundOn = !soundOn;
                toggleSound(soundOn);
                return;
            case 3:
                game.moveCursor(3, 27);
                return;
            case 4:
                game.game.messageBox.setPage(2);
                game.moveCursor(3, 21);
                return;
            case 5:
                game.game.messageBox.setPage(1);
                game.moveCursor(3, 20);
                return;
            case 6:
                game.startNewGame();
                break;
            }
        else {
            switch (selected)
            {
            case 0:
                game.moveCursor(3, 4);
                return;
            case 1:
                game.resetGame();
                return;
            case 2:
                buildItems(true);
                return;
            case 3:
                game.startNewGame();
                break;
            }
        }
    }

    private void toggleSound(boolean on) {
        if (on) {
            items[selected] = "Sound Off";
            game.game.playTrack(1);
        } else {
            items[selected] = "Sound On";
            game.game.stopTrack(1);
        }
    }

}
