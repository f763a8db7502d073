/*
 * Egg-shaped beetle that carries two child wing actors flapping without end, and is not drawn
 * while asleep, exploding or breaking. Both constructors start it in SLEEP and build the same
 * wings; they differ only in taking a parameter map through init or a bare type. Switching to
 * ARMED starts a slow one-unit vertical bob, while any other state clears the actor's own actions.
 * Wing textures are applied separately through setWingsSkins.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmedEgg extends AbstractBeetle {

	private Color objectColor;
	private final GameObject leftWing;
	private final GameObject rightWing;

	public ArmedEgg(String name, String folder, HashMap<String, Integer> params) {
		super(name, folder);

		super.init(params);

		activeState = BeetleState.SLEEP;

		leftWing = new GameObject("left-wing-egg", false, true);
		leftWing.setPositionXY(-16f, 2);
		leftWing.setOrigin(17, 10);
		leftWing.folderName = "main";
		addActor(leftWing);
		// Each wing swings 12 degrees and back every 0.07 seconds, forever, about its origin. The
		// left wing pivots at x=17 and the right at x=0, and the right wing turns the opposite way
		// so the pair mirrors.
		RotateByAction a10 = Actions.rotateBy(12, 0.035f);
		RotateByAction a20 = Actions.rotateBy(-12, 0.035f);
		leftWing.addAction(Actions.forever(Actions.sequence(a10, a20)));

		rightWing = new GameObject("right-wing-egg", false, true);
		rightWing.setPositionXY(18f, 2);
		rightWing.setOrigin(0f, 10f);
		rightWing.folderName = "main";
		addActor(rightWing);
		a10 = Actions.rotateBy(-12, 0.035f);
		a20 = Actions.rotateBy(12, 0.035f);
		rightWing.addAction(Actions.forever(Actions.sequence(a10, a20)));
	}

	/**
	 * Same wing setup as the map constructor, but the type is assigned directly instead of going
	 * through init.
	 */
	public ArmedEgg(String name, String folder, int type) {
		super(name, folder);
		super.type = type;

		activeState = BeetleState.SLEEP;

		leftWing = new GameObject("left-wing-egg", false, true);
		leftWing.setPositionXY(-16f, 2);
		leftWing.setOrigin(17, 10);
		leftWing.folderName = "main";
		addActor(leftWing);
		RotateByAction a10 = Actions.rotateBy(12, 0.035f);
		RotateByAction a20 = Actions.rotateBy(-12, 0.035f);
		leftWing.addAction(Actions.forever(Actions.sequence(a10, a20)));

		rightWing = new GameObject("right-wing-egg", false, true);
		rightWing.setPositionXY(18f, 2);
		rightWing.setOrigin(0f, 10f);
		rightWing.folderName = "main";
		addActor(rightWing);
		a10 = Actions.rotateBy(-12, 0.035f);
		a20 = Actions.rotateBy(12, 0.035f);
		rightWing.addAction(Actions.forever(Actions.sequence(a10, a20)));
	}

	@Override
	public void setState(BeetleState newState) {
		// The bob targets are fixed from the position at the moment of the call: at y=100 the egg
		// moves to 99, then to 101, one second each, with sine easing.
		if (newState == BeetleState.ARMED) {
			MoveToAction a1 = Actions.moveTo(getX(), getY() - 1, 1f);
			MoveToAction a2 = Actions.moveTo(getX(), getY() + 1, 1f);
			a1.setInterpolation(Interpolation.sine);
			a2.setInterpolation(Interpolation.sine);
			super.addAction(Actions.forever(Actions.sequence(a1, a2)));
		} else {
			clearActions();
		}
		super.setState(newState);
	}

	@Override
	public void explode(float objX, float objY) {
		super.explode(objX, objY);
	}

	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
		if (skinRegion != null) {
			if (filter) {
				filter = false;
			}
			// The actor's tint is used with its alpha scaled by parentAlpha, so alpha 0.8 inside a
			// parent at 0.5 draws at 0.4; a zero parentAlpha skips the draw entirely.
			objectColor = getColor();
			if (parentAlpha != 0) {
				batch.setColor(objectColor.r, objectColor.g, objectColor.b, objectColor.a * parentAlpha);
				batch.draw(skinRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
						getScaleX(), getScaleY(), getRotation());
			}
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// fly runs inside the same check, so in SLEEP, EXPLODE and BREAKING the egg neither draws
		// nor advances its flight.
		if (getState() != BeetleState.SLEEP && getState() != BeetleState.EXPLODE && getState() != BeetleState.BREAKING) {
			super.draw(batch, parentAlpha);
			super.fly();
		}
	}

	public void setWingsSkins() {
		rightWing.setSkin();
		leftWing.setSkin();
	}

	@Override
	public ArrayList<String> getNames() {
		return null;
	}

}
