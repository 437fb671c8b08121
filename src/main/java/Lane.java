/**
 * Stan zawodnika na torze: pozycja, faza i klatka animacji, zdrowie.
 **/

public final class Lane {
    /**
     * Back-reference used for movement, knockdowns, pause, menu, sound and stats. It must be set
     * before update or any key method runs.
     */
    KeyHandler controller;
    /**
     * Ring position, kept within 0..322 and at least 40 between the players by
     * KeyHandler.moveLane.
     */
    int ringX;
    int screenX;
    /**
     * Phase 0 is idle. Phases 1 and 2 step -4 and +4 per update, 3 to 6 are timed punches, 7 and 8
     * are held poses, 9 is hit and 10 is fall.
     */
    int phase;
    int frame;
    /**
     * Last pressed key; onRelease acts only when the released key matches it.
     */
    int lastKey;
    int health;

    int lane = 1;
    int tick;
    boolean knockedDown = false;
    /**
     * Knockdowns this match, 0 to 2; checkHealth uses it to pick which health threshold to test
     * next.
     */
    int knockdowns = 0;

    Lane(int lane) {
        this.lane = lane;
        health = 200;
        reset();
    }

    /**
     * Lane 1 starts at ringX 50 and lane 2 at 190. Any other lane value keeps ringX. Health and
     * knockdowns are left untouched.
     */
    final void reset() {
        switch (lane) {
        case 1:
            ringX = 50;
            break;
        case 2:
            ringX = 190;
        }
        tick = 0;
        frame = 1;
        phase = 0;
    }

    /**
     * Tick is incremented before use, so a sequence begun at tick 0 shows its first step at tick
     * 1. Timed phases index by tick >> 1, holding each step for two updates.
     */
    final void update() {
        tick++;
        // Klatka animacji wg bieżącej fazy; fazy 1 i 2 przesuwają zawodnika.
        switch (phase) {
        case 0:
            // Precedence makes this (tick >> 2) & 1, so the idle frame alternates between 0 and 1
            // every four updates. Walking alternates every two.
            frame = tick >> 2 & 1;
            break;
        case 1:
            frame = tick >> 1 & 1;
            controller.moveLane(lane, -4);
            break;
        case 2:
            frame = tick >> 1 & 1;
            controller.moveLane(lane, 4);
            break;
        case 3:
            // Punch trace: tick 1 shows frame 2, ticks 2 to 5 frame 3, 6 and 7 frame 2, 8 and 9
            // frame 1, and tick 10 returns to idle.
            switch (tick >> 1) {
            case 0:
                frame = 2;
                break;
            case 1:
                frame = 3;
                break;
            case 2:
                frame = 3;
                break;
            case 3:
                frame = 2;
                break;
            case 4:
                frame = 1;
                break;
            case 5:
                phase = 0;
            }
            break;
        case 4:
            switch (tick >> 1) {
            case 0:
                frame = 1;
                break;
            case 1:
                frame = 4;
                break;
            case 2:
                frame = 4;
                break;
            case 3:
                frame = 1;
                break;
            case 4:
                phase = 0;
            }
            break;
        case 5:
            switch (tick >> 1) {
            case 0:
                frame = 5;
                break;
            case 1:
                frame = 5;
                break;
            case 2:
                frame = 6;
                break;
            case 3:
                frame = 6;
                break;
            case 4:
                frame = 5;
                break;
            case 5:
                frame = 1;
                break;
            case 6:
                phase = 0;
            }
            break;
        case 6:
            switch (tick >> 1) {
            case 0:
                frame = 7;
                break;
            case 1:
                frame = 8;
                break;
            case 2:
                frame = 8;
                break;
            case 3:
                frame = 7;
                break;
            case 4:
                frame = 1;
                break;
            case 5:
                phase = 0;
            }
            break;
        case 7:
            // After frame 1, phases 7 and 8 reach frame 9 or 10 and then no case matches. The pose
            // is held until a key press or a release of 7 or 9 clears it.
            switch (tick >> 1) {
            case 0:
                frame = 1;
                break;
            case 1:
                frame = 9;
            }
            break;
        case 8:
            switch (tick >> 1) {
            case 0:
                frame = 1;
                break;
            case 1:
                frame = 10;
            }
            break;
        // Hit and fall run four steps, then return to idle. startHit and startFall enter them from
        // any phase.
        case 9:
            switch (tick >> 1) {
            case 0:
                frame = 11;
                break;
            case 1:
                frame = 12;
                break;
            case 2:
                frame = 11;
                break;
            case 3:
                frame = 1;
                break;
            case 4:
                phase = 0;
            }
            break;
        case 10:
            switch (tick >> 1) {
            case 0:
                frame = 13;
                break;
            case 1:
                frame = 14;
                break;
            case 2:
                frame = 13;
                break;
            case 3:
                frame = 1;
                break;
            case 4:
                phase = 0;
            }
        }
        checkHealth();
    }

    /**
     * Begin methods start only from idle or walking, restarting tick so the sequence begins at its
     * first step. In any other phase the key does nothing.
     */
    private void beginPunch() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 3;
            tick = 0;
        }
    }

    private void beginShortPunch() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 4;
            tick = 0;
        }
    }

    private void beginKnockdownPunch() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 5;
            tick = 0;
        }
    }

    private void beginLongPunch() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 6;
            tick = 0;
        }
    }

    private void beginLeftGuard() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 8;
            tick = 0;
        }
    }

    private void beginRightGuard() {
        switch (phase) {
        case 0:
        case 1:
        case 2:
            frame = 1;
            phase = 7;
            tick = 0;
        }
    }

    final void clearState() {
        phase = 0;
        frame = 1;
    }

    final void startHit()
    {
        frame = 11;
        phase = 9;
        tick = 0;
        controller.game.playTrack(2);
    }

    final void startFall()
    {
        frame = 13;
        phase = 10;
        tick = 0;
        controller.game.playTrack(2);
    }

    /**
     * While phase is 7 or 8, any press only cancels the pose to idle. lastKey is still recorded
     * first.
     */
    public final void onKey(int key)
    {
        lastKey = key;
        if (phase != 7 && phase != 8)
        {
            switch (key) {
            case 1:
                beginKnockdownPunch();
                return;
            case 2:
                beginShortPunch();
                return;
            case 3:
                beginLongPunch();
                return;
            case 4:
            // 4 or 13 starts walking by -4 from idle or the opposite walk. During an attack the
            // key is ignored.
            case 13:
                switch (phase)
                {
                case 0:
                case 2:
                    phase = 1;
                }
                return;
            case 5:
                beginPunch();
                return;
            case 6:
            case 14:
                switch (phase)
                {
                case 0:
                case 1:
                    phase = 2;
                }
                return;
            case 7:
                beginLeftGuard();
                return;
            case 9:
                beginRightGuard();
                return;
            case 16:
            case 18:
                controller.togglePause();
                return;
            }
        } else {
            phase = 0;
            frame = 1;
        }
    }

    /**
     * Only the most recent key's release counts, so releasing an earlier-held key after pressing
     * another leaves the phase running.
     */
    public final void onRelease(int key)
    {
        if (lastKey == key)
            switch (key) {
            case 4:
            case 6:
            case 13:
            case 14:
                switch (phase)
                {
                case 0:
                case 1:
                case 2:
                    phase = 0;
                }
                return;
            case 7:
                switch (phase)
                {
                case 7:
                case 8:
                    phase = 0;
                    frame = 1;
                }
                return;
            case 9:
                switch (phase)
                {
                case 7:
                case 8:
                    phase = 0;
                    frame = 1;
                }
                break;
            case 15:
            case 17:
                if (!controller.game.paused)
                    controller.openMenu(false);
                break;
            }
    }

    // Progi zdrowia 100 i 50 oraz koniec rundy przy zdrowiu <= 0.
    private void checkHealth() {
        // Stage one fires under 100 health and stage two under 50. Each raises loop.threshold and
        // starts this lane's knockdown screen, and the switch lets at most one stage fire per
        // update.
        switch (knockdowns)
        {
        case 0:
            if (health < 100)
            {
                knockedDown = true;
                knockdowns = 1;
                controller.loop.threshold = 2000;
                controller.startKnockdown(lane);
            }
            break;
        case 1:
            if (health < 50)
            {
                knockedDown = true;
                knockdowns = 2;
                controller.loop.threshold = 7000;
                controller.startKnockdown(lane);
            }
        }
        // Tested apart from the stages. For example, health falling from 120 to -5 in one update
        // fires stage one and round end together, leaving threshold at 8000.
        if (health <= 0)
        {
            // With redFirst set, lane 1 reaching zero sets showWon and counts a win; without it,
            // lane 2 does. Every round end adds to played.
            if (controller.loop.redFirst)
                if (lane != 1)
                {
                    controller.game.showWon = false;
                } else {
                    controller.game.showWon = true;
                    controller.game.stats.won++;
                }
            else if (lane == 1)
            {
                controller.game.showWon = false;
            } else {
                controller.game.showWon = true;
                controller.game.stats.won++;
            }
            controller.game.stats.played++;
            controller.loop.threshold = 8000;
            controller.startKnockdown(lane);
        }
    }

    /**
     * Only a player flagged by a knockdown returns to health 200. knockdowns is kept, so the next
     * threshold still applies.
     */
    final void recover() {
        if (knockedDown)
        {
            health = 200;
            knockedDown = false;
        }
    }

}
