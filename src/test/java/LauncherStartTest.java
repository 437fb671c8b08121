/*
 * Checks that Play leads from the launcher at state 0 to the game menu at state 3, with seven
 * items headed by Start Game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherStartTest {

    @Test
    public void playGoesThroughLoadingAndSplashToTheGameMenu() {
        MainCanvas launcher = Phone.start(Phone.JAD);
        assertEquals(0, launcher.getState());
        FightCanvas game = Phone.playToGameMenu(launcher);
        assertEquals(3, game.screenState);
        assertEquals(7, game.menu.items.length);
        assertEquals("Start Game", game.menu.items[0]);
    }
}
