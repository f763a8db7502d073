/*
 * Egg beetle that, once ARMED or EXPLODING, is drawn orbiting a point on
 * GameScreen.objectToDestroy, turned by as much as that object has rotated since arming.
 * onStateChanged clears the cached pivot on arming. The next drawSkin captures the pivot and the
 * object's rotation, and every later draw rotates the actor's own position about that pivot into
 * xRotated and yRotated. getCenter reads those drawn coordinates while ARMED, so it reflects the
 * last frame drawn.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmedEggMovable extends AbstractBeetle {

	public ArmedEggMovable(String name, String folder, HashMap<String, Integer> params) {
		super(name, folder);

		super.init(params);
		activeState = BeetleState.SLEEP;
	}

	public ArmedEggMovable(String name, String folder, int type) {
		super(name, folder);
		super.type = type;

		activeState = BeetleState.SLEEP;
	}

	@Override
	public void explode(float objX, float objY) {
		super.explode(objX, objY);
	}

	/**
	 * Pivot, base rotation and last drawn position, shared by onStateChanged, drawSkin and
	 * getCenter; a pivot of (0,0) means it has not yet been captured.
	 */
	private float originXRotated;
	private float originYRotated;
	private float xRotated;
	private float yRotated;
	private float sin;
	private float cos;
	private float baseRotation;

	@Override
	public void onStateChanged(BeetleState newState) {
		if(newState == BeetleState.ARMED){
			originXRotated = 0;
			originYRotated = 0;
		}
		super.onStateChanged(newState);
	}
	
	@Override
	public Vector2 getCenter(){
		if(getState() != BeetleState.ARMED){
			return new Vector2(getX() + getWidth() / 2, getY() + getHeight() / 2);
		} else {
			return new Vector2(xRotated + getWidth() / 2, yRotated + getHeight() / 2);
		}
	}
	
	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
		batch.setColor(this.getColor());

		if (getState() != BeetleState.ARMED && getState() != BeetleState.EXPLODING) {
			xRotated = getX();
			yRotated = getY();
		} else {
			if (originXRotated == 0 && originYRotated == 0) {
				// The pivot is the target's position plus its origin, less half this actor's size,
				// so an egg placed there is centred on that point. The egg's own rotation is eased
				// to zero in 0.05 seconds.
				originXRotated = GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX()
						- this.getWidth() / 2;
				originYRotated = GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY()
						- this.getHeight() / 2;
				baseRotation = GameScreen.objectToDestroy.getRotation();
				RotateToAction r2 = Actions.rotateTo(0f, 0.05f);
				this.addAction(r2);
			}
			sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation() - baseRotation);
			cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation() - baseRotation);

			// Plain 2D rotation about the pivot: with pivot (100,100), position (110,100) and a 90
			// degree turn, cos 0 and sin 1 give (100,110).
			xRotated = originXRotated + (getX() - originXRotated) * cos - (getY() - originYRotated) * sin;
			yRotated = originYRotated + (getY() - originYRotated) * cos + (getX() - originXRotated) * sin;
		}

		super.drawSkin(batch, parentAlpha);

		batch.draw(skinRegion, xRotated, yRotated, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
				getScaleY(), skinAngleDraw);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Particles are drawn before the skin so the skin covers them; HIDDEN also skips drawing
		// and fly here.
		if (getState() != BeetleState.SLEEP && getState() != BeetleState.EXPLODE && getState() != BeetleState.BREAKING
				&& getState() != BeetleState.HIDDEN) {
			this.drawParticles(batch, parentAlpha);
			this.drawSkin(batch, parentAlpha);
			super.fly();
		}
	}

	@Override
	public ArrayList<String> getNames() {
		return null;
	}

}
