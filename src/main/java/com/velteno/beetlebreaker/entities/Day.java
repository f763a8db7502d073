package com.velteno.beetlebreaker.entities;

/**
 * Time of day that picks the level backgrounds; its period is compared with GdxGame.dayMinutes.
 */
public enum Day {
	/**
	 * MORNING is the only value, so every period compared with dayMinutes is 0.
	 */
	MORNING(0);

	private final int period;

	Day(int period) {
		this.period = period;
	}

	public int getPeriod() {
		return period;
	}
}
