/*
 * Keeps four slots at fixed start positions. Each refreshSlots call advances every slot's counter,
 * and once a counter reaches 6 that slot moves to a random spot and restarts.
 */
import java.util.Random;

public final class Spawner {
    Slot[] slots;
    Random random;

    Spawner() {
        slots = new Slot[4];
        
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(this, i + 3);
        }
        
        random = new Random();
        slots[0].x = 19;
        slots[0].y = 121;
        slots[1].x = 44;
        slots[1].y = 97;
        slots[2].x = 85;
        slots[2].y = 101;
        slots[3].x = 59;
        slots[3].y = 134;
    }

    public final void refreshSlots() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].counter >= 6) {

                // nextInt() % 110 ranges over -109..109, so x falls in 11..229 and y in 136..204.
                slots[i].x = 120 + random.nextInt() % 110;
                slots[i].y = 170 + random.nextInt() % 35;
                slots[i].counter = 0;
                
                continue;
            }
            slots[i].counter++;
        }
    }
}
