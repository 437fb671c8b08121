/**
 * Calls the owner's update once on its own thread, then ends.
 */
final class UpdateThread extends Thread {

    private final Updatable owner;

    UpdateThread(Updatable o) {
        owner = o;
    }

    public final void run() {
        owner.update();
    }
}
