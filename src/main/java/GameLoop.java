/*
 * Runs the fight on a background thread. Every 80 ms, unless the canvas is paused, it advances the
 * canvas counter stateTick for the current screenState and moves between screens through
 * changeScreen. During a bout (screen 4) it updates both fighters, picks random keys for one of
 * them, turns landed punches into damage plus hit and blood effects, and counts down the round
 * timer. The round count, the timer and the effect indices are shared with the canvas, so reset or
 * resetRound must run before a match or round reuses them.
 */
import java.util.Random;

public final class GameLoop extends Thread {
	FightCanvas game;

	/**
	 * Checked once per tick; clearing it ends run after the current sleep.
	 */
	boolean running = true;

	Random random = new Random();

	/**
	 * Selects whether pickRedMove (keys for player1) or pickBlueMove (keys for player2) runs on
	 * each bout tick.
	 */
	boolean redFirst = true;

	int roundCount = 0;

	/**
	 * Each bout tick subtracts 60, so a full 60000 lasts 1000 ticks.
	 */
	int timer = 60000;

	/**
	 * Target for screen 16's count-up in steps of 90; at 0 the first tick already moves on to
	 * screen 17.
	 */
	int threshold = 0;

	/**
	 * Restarts match-wide counters and hides both effects; fighter state is not touched here.
	 */
	final void reset() {
		roundCount = 0;
		timer = 60000;
		threshold = 0;
		game.hitIndex = -1;
		game.bloodIndex = -1;
	}

	public final void run() {
		if (game != null) {
			// While paused, ticks skip all state work but still sleep, so play resumes from the
			// same stateTick.
			while (running) {
				if (!game.paused) {
					switch (game.screenState) {
					case 11:
						// Steps of 10 stop at 10000, the first value not below 9999.
						if (game.stateTick < 9999) {
							game.stateTick += 10;
						}
						break;
					// Once stateTick reaches 240, nextRound decides between another round and
					// screen 11.
					case 9:
						if (game.stateTick < 240) {
							game.stateTick += 10;
						} else {
							nextRound();
						}
						break;
					case 6:
						game.stateTick++;
						break;
					case 1:
						game.stateTick++;
						if (game.stateTick == 20) {
							game.stateTick = 0;
							setState(1, 2);
						}
						break;
					// Effects are advanced before applyPunch, so an effect set on this tick is
					// shown as set and only advances on the next tick. When both punches land, the
					// second call's hit and blood positions overwrite the first.
					case 4:
						if (timer > 0) {
							game.player1.update();
							game.player2.update();
							if (redFirst) {
								pickRedMove();
							} else {
								pickBlueMove();
							}
							advanceHitEffect();
							advanceBlood();
							applyPunch(game.player1, game.player2);
							applyPunch(game.player2, game.player1);
							game.effects.refreshSlots();
							timer -= 60;
						} else {
							game.playTrack(3);
							endRound();
						}
						break;
					// Stepping by 5 from a multiple of 5 lands on 185 exactly once, so track 3
					// plays once. From the -120 set by nextRound, 185 comes on tick 61 and 240 on
					// tick 72; the next tick switches to screen 4.
					case 10:
						if (game.stateTick < 240) {
							game.stateTick += 5;
							if (game.stateTick > 180 && game.stateTick <= 185) {
								game.playTrack(3);
							}
						} else {
							game.stateTick = 0;
							game.changeScreen(10, 4);
						}
						break;
					// Equal health goes to moveLeft.
					case 22:
						game.stateTick = 0;
						if (game.player1.health > game.player2.health) {
							moveRight();
						} else {
							moveLeft();
						}
						break;
					// After the count-up, a fighter at or below zero health ends the bout on
					// screen 11. Otherwise both fighters are reset and recovered, and play resumes
					// through screen 18.
					case 17:
						if (game.stateTick < 240) {
							game.stateTick += 10;
						} else {
							game.stateTick = 0;
							if (game.player1.health <= 0) {
								game.changeScreen(17, 11);
							} else if (game.player2.health <= 0) {
								game.changeScreen(17, 11);
							} else {
								game.player2.reset();
								game.player1.reset();
								game.player1.recover();
								game.player2.recover();
								game.changeScreen(17, 18);
							}
						}
						break;
					case 18:
						if (game.stateTick < 240) {
							game.stateTick += 10;
						} else {
							game.stateTick = 0;
							game.changeScreen(18, 4);
						}
						break;
					case 16:
						if (game.stateTick < threshold) {
							game.stateTick += 90;
						} else {
							game.changeScreen(16, 17);
							game.stateTick = 0;
						}
						break;
					// Works like screen 10, but both fighters keep animating. Starting from 0, the
					// sound plays on tick 37 and 240 is reached on tick 48.
					case 8:
						game.player1.update();
						game.player2.update();

						if (game.stateTick < 240) {
							game.stateTick += 5;
							if (game.stateTick > 180 && game.stateTick <= 185) {
								game.playTrack(3);
							}
						} else {
							game.stateTick = 0;
							game.changeScreen(8, 4);
						}
						break;
					// Animates player1 on screen 15 and player2 on screen 14, along with the
					// effects, for 6 counted ticks; the 7th tick calls changeScreen(14, 16) for
					// either screen.
					case 14:
					case 15:
						Lane fighter;
						if (game.screenState == 15) {
							fighter = game.player1;
						} else {
							fighter = game.player2;
						}
						fighter.update();
						advanceHitEffect();
						advanceBlood();
						game.effects.refreshSlots();
						if (game.stateTick < 6) {
							game.stateTick += 1;
						} else {
							game.changeScreen(14, 16);
							game.stateTick = 0;
						}
						break;
					case 25:
						if (game.stateTick < 240) {
							game.stateTick += 10;
						} else {
							game.stateTick = 0;
							game.changeScreen(25, 26);
						}
					}
				}
				// An interrupt only prints the trace and the loop keeps going, so only running
				// stops it.
				try {
					sleep(80L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}

	private void setState(int oldScreen, int newScreen) {
		game.changeScreen(oldScreen, newScreen);
	}

	/**
	 * Sends one of the key codes 5, 1, 2 or 3, each with equal chance.
	 */
	private void choosePunch(Lane fighter) {
		switch (randomInt(4)) {
		case 0:
			fighter.onKey(5);
			break;
		case 1:
			fighter.onKey(1);
			break;
		case 2:
			fighter.onKey(2);
			break;
		case 3:
			fighter.onKey(3);
		}
	}

	/**
	 * Sends key code 7 or 9, each with equal chance.
	 */
	private void chooseGuard(Lane fighter) {
		switch (randomInt(2)) {
		case 0:
			fighter.onKey(7);
			break;
		case 1:
			fighter.onKey(9);
		}
	}

	// Clears the second fighter's state when it is in phase 7 or 8 while the first is in phase 0-2.
	private static void tryCounter(Lane p1, Lane p2) {
		if ((p2.phase == 7 || p2.phase == 8)
				&& (p1.phase == 0 || p1.phase == 1 || p1.phase == 2)) {
			p2.clearState();
		}
	}

	/**
	 * Picks player1's input only while player2 is in phase 0-2, after tryCounter has had a chance
	 * to clear player1. At bucket 1 or 2 it picks equally among choosePunch, key 4, chooseGuard
	 * and key 6. At bucket 3 or 4 it always sends key 6. At bucket 0 it drops key 6 and picks
	 * among the other three.
	 */
	private void pickRedMove() {
		tryCounter(game.player2, game.player1);
		switch (game.player2.phase) {
		case 2:
		case 1:
		case 0:
			switch (classifyDistance()) {
			case 2:
			case 1:
				switch (randomInt(4)) {
				case 0:
					choosePunch(game.player1);
					break;
				case 1:
					game.player1.onKey(4);
					break;
				case 2:
					chooseGuard(game.player1);
					break;
				case 3:
					game.player1.onKey(6);
				}
				break;
			case 3:
			case 4:
				game.player1.onKey(6);
				break;
			case 0:
				switch (randomInt(3)) {
				case 0:
					choosePunch(game.player1);
					break;
				case 1:
					game.player1.onKey(4);
					break;
				case 2:
					chooseGuard(game.player1);
				}
				break;
			default:
				return;
			}
			break;
		}
	}

	/**
	 * Mirrors pickRedMove for player2, reacting to player1's phase, with keys 4 and 6 swapped; at
	 * bucket 3 or 4 it sends key 4.
	 */
	private void pickBlueMove() {
		tryCounter(game.player1, game.player2);
		switch (game.player1.phase) {
		case 2:
		case 1:
		case 0:
			switch (classifyDistance()) {
			case 2:
			case 1:
				switch (randomInt(4)) {
				case 0:
					choosePunch(game.player2);
					break;
				case 1:
					game.player2.onKey(6);
					break;
				case 2:
					chooseGuard(game.player2);
					break;
				case 3:
					game.player2.onKey(4);
				}
				break;
			case 3:
			case 4:
				game.player2.onKey(4);
				break;
			case 0:
				switch (randomInt(3)) {
				case 0:
					choosePunch(game.player2);
					break;
				case 1:
					game.player2.onKey(6);
					break;
				case 2:
					chooseGuard(game.player2);
				}
				break;
			default:
				return;
			}
			break;
		}
	}

	// Buckets the distance between both fighters into 0 (close) .. 4 (far).
	private int classifyDistance() {
		// Example: ringX 100 and 210 give diff 110, which is bucket 2; a diff of 151 or more gives
		// 4.
		int diff = Math.abs(game.player1.ringX - game.player2.ringX);
		int dist = -1;
		if (diff <= 60) {
			dist = 0;
		} else if (diff <= 100) {
			dist = 1;
		} else if (diff <= 120) {
			dist = 2;
		} else if (diff <= 150) {
			dist = 3;
		} else if (diff <= 150) {
			return dist;
		} else {
			dist = 4;
		}
		return dist;
	}

	private int randomInt(int maxValue) {
		// Maps nextInt into 0..maxValue-1 by absolute value and remainder; maxValue must be
		// positive.
		return Math.abs(random.nextInt()) % maxValue;
	}

	// Applies damage and hit effects when the attacker's move reaches the target.
	private void applyPunch(Lane attacker, Lane target) {
		// Only attacker frames 3, 8, 4 and 6 can land, with reach 78, 80, 64 and 78 and damage 7,
		// 8, 5 and 10. Health is not clamped and can go below zero. Frame 6 skips a target in
		// phase 10 instead of 9, starts a fall and sets no blood.
		switch (attacker.frame) {
		case 3:
			if (Math.abs(target.ringX - attacker.ringX) <= 78 && target.phase != 9) {
				target.startHit();
				target.health -= 7;
				// Lane 1 places the hit right of the attacker and the blood 7 px left of the
				// target; lane 2 mirrors both. Any other lane only updates the Y values.
				switch (attacker.lane) {
				case 1:
					game.hitX = attacker.screenX + 65;
					game.hitIndex = 1;
					game.bloodX = target.screenX - 7;
					game.bloodIndex = 2;
					break;
				case 2:
					game.hitX = attacker.screenX - 65;
					game.hitIndex = 0;
					game.bloodX = target.screenX + 7;
					game.bloodIndex = 0;
				}
				game.hitY = 220;
				game.bloodY = 222;
			}
			break;
		case 8:
			if (Math.abs(target.ringX - attacker.ringX) <= 80 && target.phase != 9) {
				target.startHit();
				target.health -= 8;
				switch (attacker.lane) {
				case 1:
					game.hitX = attacker.screenX + 65;
					game.hitIndex = 1;
					game.bloodX = target.screenX - 7;
					game.bloodIndex = 2;
					break;
				case 2:
					game.hitX = attacker.screenX - 65;
					game.hitIndex = 0;
					game.bloodX = target.screenX + 7;
					game.bloodIndex = 0;
				}
				game.hitY = 230;
				game.bloodY = 222;
			}
			break;
		case 4:
			if (Math.abs(target.ringX - attacker.ringX) <= 64 && target.phase != 9) {
				target.startHit();
				target.health -= 5;
				switch (attacker.lane) {
				case 1:
					game.hitX = attacker.screenX + 47;
					game.hitIndex = 1;
					game.bloodX = target.screenX - 7;
					game.bloodIndex = 2;
					break;
				case 2:
					game.hitX = attacker.screenX - 47;
					game.hitIndex = 0;
					game.bloodX = target.screenX + 7;
					game.bloodIndex = 0;
				}
				game.hitY = 231;
				game.bloodY = 222;
			}
			break;
		case 6:
			if (Math.abs(target.ringX - attacker.ringX) <= 78 && target.phase != 10) {
				target.startFall();
				target.health -= 10;
				switch (attacker.lane) {
				case 1:
					game.hitX = attacker.screenX + 70;
					game.hitIndex = 1;
					break;
				case 2:
					game.hitX = attacker.screenX - 70;
					game.hitIndex = 0;
				}
				game.hitY = 260;
			}
		}
	}

	private void advanceHitEffect() {
		// Index 0 or 1 from applyPunch becomes 2 on the next tick, then -1 hides it.
		switch (game.hitIndex) {
		case 0:
		case 1:
			game.hitIndex = 2;
			break;
		case 2:
			game.hitIndex = -1;
		}
	}

	private void advanceBlood() {
		// Two sequences, 0 then 1 and 2 then 3, each ending at -1; -1 stays put.
		switch (game.bloodIndex) {
		case 0:
			game.bloodIndex = 1;
			break;
		case 1:
		case 3:
			game.bloodIndex = -1;
			break;
		case 2:
			game.bloodIndex = 3;
		}
	}

	private void endRound() {
		game.changeScreen(4, 9);
	}

	private void nextRound() {
		// The first eight calls start a new round, raising roundCount from 1 to 8; the ninth goes
		// to screen 11. stateTick is set to -120 after resetRound zeroes it, which gives screen 10
		// a longer count-up.
		if (roundCount < 8) {
			roundCount++;
			resetRound();
			game.changeScreen(9, 10);
			game.stateTick = -120;
		} else {
			game.stateTick = 0;
			game.changeScreen(9, 11);
		}
	}

	private void resetRound() {
		game.player2.reset();
		game.player1.reset();
		game.player1.health = 200;
		game.player2.health = 200;
		game.bloodIndex = -1;
		game.hitIndex = -1;
		timer = 60000;
		game.stateTick = 0;
	}

	private void moveLeft() {
		// Shifts the background by player1's screen position less 120, then clamps it to -82..0.
		// Example: offset 0 and p1ScreenX 50 give -170, which clamps to -82. moveRight does the
		// same with player2 and goes to screen 24.
		game.bgOffsetX = game.bgOffsetX - game.p1ScreenX - 120;
		if (game.bgOffsetX < -82) {
			game.bgOffsetX = -82;
		}
		if (game.bgOffsetX > 0) {
			game.bgOffsetX = 0;
		}
		game.changeScreen(22, 23);
	}

	private void moveRight() {
		game.bgOffsetX = game.bgOffsetX - game.p2ScreenX - 120;
		if (game.bgOffsetX < -82) {
			game.bgOffsetX = -82;
		}
		if (game.bgOffsetX > 0) {
			game.bgOffsetX = 0;
		}
		game.changeScreen(22, 24);
	}
}
