package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.velteno.beetlebreaker.screens.AchievementScreen;

/**
 * Background of the achievement list. A vertical fling or pan scrolls the list one page through
 * the screen: a swipe up shows the rows below, a swipe down the rows above. A pan scrolls at most
 * once, after it has covered the height of one row.
 */
public class AchievementBackground extends GameObject implements GestureDetector.GestureListener {

	/**
	 * A pan scrolls once its summed vertical movement reaches this many units.
	 */
	private static final float PAN_DISTANCE = 125f;

	private final AchievementScreen screen;
	private float panDeltaY = 0;
	private boolean panScrolled = false;

	public AchievementBackground(String name, boolean addToRoot, boolean setBlending, AchievementScreen screen) {
		super(name, addToRoot, setBlending);
		this.screen = screen;
	}

	/** Screen y grows downwards, so a negative amount is a swipe up. */
	private void scroll(float screenDeltaY) {
		// An amount of exactly zero scrolls nothing.
		if (screenDeltaY < 0) {
			screen.moveBundleDown();
		} else if (screenDeltaY > 0) {
			screen.moveBundleUp();
		}
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		// Each new touch starts a fresh pan, so one gesture scrolls at most one page.
		panDeltaY = 0;
		panScrolled = false;
		// Returning false lets the touch also reach other listeners.
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Skipped after a pan has scrolled, so a swipe that both pans and flings moves only one
		// page. Mostly horizontal flings are ignored.
		if (!panScrolled && Math.abs(velocityY) > Math.abs(velocityX)) {
			scroll(velocityY);
			return true;
		}
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		panDeltaY += deltaY;
		// For example, deltas of -60 and -70 sum to -130, which reaches 125 and scrolls once.
		// Further movement in that gesture does nothing.
		if (!panScrolled && Math.abs(panDeltaY) >= PAN_DISTANCE) {
			panScrolled = true;
			scroll(panDeltaY);
			return true;
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}
}
