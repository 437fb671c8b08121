// A camera flash in the crowd; lit while its counter is 0..2.
final class Slot {
    int x;
    int y;
    int counter;

    Slot(Spawner spawner, int counter) {
        this.counter = counter;
    }
}
