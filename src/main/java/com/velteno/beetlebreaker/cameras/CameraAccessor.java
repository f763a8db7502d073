package com.velteno.beetlebreaker.cameras;

import aurelienribon.tweenengine.TweenAccessor;

import com.velteno.beetlebreaker.GdxGame;

/**
 * The game's camera, and the tween accessor registered for ParallaxCamera. Tween types follow
 * GameObjectAccessor: 1 moves x, 2 moves y, 3 moves x and y together. The game's camera is built
 * by GdxGame with its virtual viewport.
 */
public class CameraAccessor extends ParallaxCamera implements TweenAccessor<ParallaxCamera> {

	public static final int POSITION_X = 1;
	public static final int POSITION_Y = 2;
	public static final int POSITION_XY = 3;

	public CameraAccessor() {
		super();
	}

	public CameraAccessor(GdxGame game, int viewportWidth, int viewportHeight) {
		super(viewportWidth, viewportHeight);
	}

	@Override
	public int getValues(ParallaxCamera target, int tweenType, float[] returnValues) {
		switch (tweenType) {
			case POSITION_X: returnValues[0] = target.position.x; return 1;
			case POSITION_Y: returnValues[0] = target.position.y; return 1;
			case POSITION_XY:
				returnValues[0] = target.position.x;
				returnValues[1] = target.position.y;
				return 2;
			default: return -1;
		}
	}

	@Override
	public void setValues(ParallaxCamera target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POSITION_X: target.position.x = newValues[0]; break;
			case POSITION_Y: target.position.y = newValues[0]; break;
			case POSITION_XY:
				target.position.x = newValues[0];
				target.position.y = newValues[1];
				break;
			default: break;
		}
	}
}
