import javax.microedition.io.ConnectionNotFoundException;

// Bout statistics; the phone's browser opens the score server (Score-URL).
final class Updatable {
    KeyHandler owner;
    int played;
    int won;
    int request;

    // 0: Global Scorecard, 2: submit the score, 3: submit nothing.
    final void update(int request) {
        this.request = request;
        // Only requests 0 and 2 open the browser. Request 3 only rebuilds the menu and changes
        // screen.
        if (request == 0 || request == 2) {
            new UpdateThread(this).start();
        }
        owner.game.menu.buildItems(true);
        owner.game.changeScreen(request == 0 ? 21 : 19, 3);
    }

    final void update() {
        String url = owner.screen.getProperty("Score-URL");
        if (request == 2) {
            // With played 5 and won 2, a URL without '?' gets "?played=5&won=2", and one that has
            // a query gets "&played=5&won=2".
            url += (url.indexOf('?') < 0 ? "?" : "&") + "played=" + played + "&won=" + won;
        }
        try {
            owner.screen.openUrl(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
