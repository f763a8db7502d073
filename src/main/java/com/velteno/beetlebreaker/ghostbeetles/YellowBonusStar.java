/*
 * Draws a bonus star actor from its skin region and overlays a four-frame glint that plays for 0.4
 * seconds after playBlick, using additive blending. setSkin must run before draw shows anything,
 * because draw returns early while any glint region is null, and clearSkin nulls them again. When
 * the star is not static and is in the BONUS, ACTIVATING or DEACTIVATING state, draw calls
 * recalcCoordinates to orbit it about the origin of GameScreen.objectToDestroy by that object's
 * rotation. getCenter and the position getters then report the rotated coordinates. The glint
 * timer advances in draw, not in act.
 */
package com.velteno.beetlebreaker.ghostbeetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

public class YellowBonusStar extends AbstractBonusBeetle {

	/**
	 * Glint frames, one per 0.1 s window; all four must be non-null for draw to render anything at
	 * all.
	 */
	private TextureRegion blick0Region;
	private TextureRegion blick1Region;
	private TextureRegion blick2Region;
	private TextureRegion blick3Region;

	private boolean blick0Visible = false;
	private boolean blick1Visible = false;
	private boolean blick2Visible = false;
	private boolean blick3Visible = false;

	private float blickTimer = 0f;
	private boolean isAnimationActive = false;

	/**
	 * Offsets of each glint from the star's drawn corner, scaled by the HD ratios in setSkin.
	 */
	private Vector2 blick0XY;
	private Vector2 blick1XY;
	private Vector2 blick2XY;
	private Vector2 blick3XY;

	/**
	 * Draw sizes come from the region pixel sizes without HD scaling, and two of them are enlarged
	 * slightly in setSkin.
	 */
	private Vector2 blick0WH;
	private Vector2 blick1WH;
	private Vector2 blick2WH;
	private Vector2 blick3WH;

	/**
	 * Rotation origins, each relative to its glint's own corner, set so that every glint turns
	 * about the star's origin point.
	 */
	private Vector2 blick0OrXY;
	private Vector2 blick1OrXY;
	private Vector2 blick2OrXY;
	private Vector2 blick3OrXY;

	/**
	 * Set once, together with the cached pivot, by testing the unrotated corner against the
	 * target's polygons.
	 */
	private boolean isInsideOfArmor = false;

	private boolean enableTextureFilter = false;

	/**
	 * Rotated draw position, rewritten on each draw in the rotating states; outside those states
	 * it keeps its last value.
	 */
	private float xRotated;
	private float yRotated;
	/**
	 * Orbit pivot; both being zero marks it as not yet computed.
	 */
	private float originXRotated;
	private float originYRotated;
	private float sin, cos;

	public YellowBonusStar (String name, String skinName) {
		super(name, skinName);
	}

	public void clearSkin() {
		super.clearSkin();

		blick0Region = null;
		blick1Region = null;
		blick2Region = null;
		blick3Region = null;

		enableTextureFilter = false;
	}

	/**
	 * Actions and other superclass updates stop while the game is paused, but drawing continues.
	 */
	public void act (float delta) {
		if (!GameScreen.isGamePaused()) {
			super.act(delta);
		}
	}

	public void setSkin() {

		super.setSkin();

		try {

			// A missing atlas throws and a missing region gives null; either case returns before
			// the offsets are built.
			blick0Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block0");
			blick1Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block1");
			blick2Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block2");
			blick3Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block3");

		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in YellowBonusStar");
			return;
		}
		
		if (blick0Region == null || blick1Region == null || blick2Region == null || blick3Region == null) {
			Gdx.app.log("Skin not found!!! ", "in YellowBonusStar");
			return;
		}

			blick0XY = new Vector2 (0 * GdxGame.HD_X_RATIO, 4 * GdxGame.HD_Y_RATIO);
			blick1XY = new Vector2 (3 * GdxGame.HD_X_RATIO, -5 * GdxGame.HD_Y_RATIO);
			blick2XY = new Vector2 (2 * GdxGame.HD_X_RATIO, -3 * GdxGame.HD_Y_RATIO);
			blick3XY = new Vector2 (18 * GdxGame.HD_X_RATIO, 3 * GdxGame.HD_Y_RATIO);

			blick0WH = new Vector2(blick0Region.getRegionWidth(), blick0Region.getRegionHeight());
			blick1WH = new Vector2(blick1Region.getRegionWidth() + 1, blick1Region.getRegionHeight() + 2);
			blick2WH = new Vector2(blick2Region.getRegionWidth() + 1, blick2Region.getRegionHeight() + 1);
			blick3WH = new Vector2(blick3Region.getRegionWidth(), blick3Region.getRegionHeight());

			// Subtracting the offset from the origin makes the glint rotate about the star's
			// origin; with ratios of 1, an origin of (20,20) and an offset of (18,3) give (2,17).
			// These values are fixed at this call.
			blick0OrXY = new Vector2(getOriginX() - blick0XY.x, getOriginY() - blick0XY.y);
			blick1OrXY = new Vector2(getOriginX() - blick1XY.x, getOriginY() - blick1XY.y);
			blick2OrXY = new Vector2(getOriginX() - blick2XY.x, getOriginY() - blick2XY.y);
			blick3OrXY = new Vector2(getOriginX() - blick3XY.x, getOriginY() - blick3XY.y);
	}

	/**
	 * Static stars report their actor position; the others report what recalcCoordinates last
	 * wrote.
	 */
	public Vector2 getCenter() {
		return isStatic() ? 
				new Vector2(getX() + getWidth() / 2, getY() + getHeight() / 2) : 
					new Vector2(xRotated + getWidth() / 2, yRotated + getHeight() / 2);
	}

	public float getPositionX() {
		return isStatic() ? getX() : xRotated;
	}

	public float getPositionY() {
		return isStatic() ? getY() : yRotated;
	}

	/**
	 * Exactly one frame is visible in each 0.1 s window, so a timer of 0.25 shows only frame 2. At
	 * 0.4 every flag is false and the animation stops, so that call draws no glint.
	 */
	private void calcNextBlickFrame() {
		if (isAnimationActive) {
			// Uses the Gdx.graphics delta because it is called from draw, which gets no delta and
			// keeps running during a pause.
			blickTimer += Gdx.graphics.getDeltaTime();

			if (blickTimer < 0.1f) {
				blick0Visible = true;
			} else {
				blick0Visible = false;
			}

			if (blickTimer >= 0.1f && blickTimer < 0.2f) {
				blick1Visible = true;
			} else {
				blick1Visible = false;
			}

			if (blickTimer >= 0.2f && blickTimer < 0.3f) {
				blick2Visible = true;
			} else {
				blick2Visible = false;
			}

			if (blickTimer >= 0.3f && blickTimer < 0.4f) {
				blick3Visible = true;
			} else {
				blick3Visible = false;
			}

			if (blickTimer >= 0.4f) {
				isAnimationActive = false;
			}
		}
	}

	/**
	 * Ignored while paused; calling it during a running glint restarts from the first frame.
	 */
	public void playBlick() {
		if (!GameScreen.isGamePaused()) {
			isBlickTimerActive = true;
			isAnimationActive = true;
			blickTimer = 0f;
		}
	}
	
	public boolean isInsideOfTheArmor() {
		return isInsideOfArmor;
	}

	public void recalcCoordinates() {
		// The pivot and isInsideOfArmor are computed only on the first call, so later movement of
		// the target does not change them.
		if (originXRotated == 0f && originYRotated == 0f) {
			// The target's world origin minus half this actor's size, so rotating the corner about
			// it turns the star's centre about the target's origin.
			originXRotated = GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX() - getWidth() / 2;
			originYRotated = GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY() - getHeight() / 2;
			float rotation = GameScreen.objectToDestroy.getRotation();
			isInsideOfArmor = GameScreen.objectToDestroy.checkPointCollisionWithPolygons(new Vector2(getX(), getY()));
		}

		sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation());
		cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation());

		// Rotates the unrotated corner about the pivot by the target's angle; for example, pivot
		// (100,100), corner (110,100) and 90° give sin 1, cos 0 and the point (100,110).
		xRotated = originXRotated + (getX() - originXRotated) * cos - (getY() - originYRotated) * sin;
		yRotated = originYRotated + (getY() - originYRotated) * cos + (getX() - originXRotated) * sin;

		// While deactivating, the star keeps its last angle, but its position still follows the
		// target.
		if (getActiveState() != BonusBeetleState.DEACTIVATING) {
			setRotation(GameScreen.objectToDestroy.getRotation());
		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {

		if (!isVisible()) {
			return;
		}

		// The base skin is skipped too when any glint region is missing.
		if (blick0Region == null || blick1Region == null || blick2Region == null || blick3Region == null) {
			return;
		}

		batch.setColor(getColor());

		// Static stars, and stars in any other state, draw at their own position and angle.
		if (isStatic() || (getActiveState() != BonusBeetleState.BONUS && 
				getActiveState() != BonusBeetleState.DEACTIVATING &&
				getActiveState() != BonusBeetleState.ACTIVATING)) {

			batch.draw(skinRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

			if (isAnimationActive) {
				calcNextBlickFrame();
				// Additive blending for the glints; the standard blend is restored below, or every
				// later draw in the batch would stay additive.
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

				if (blick0Visible) {
					batch.draw(blick0Region, getX() + blick0XY.x, getY() + blick0XY.y, blick0OrXY.x, blick0OrXY.y, blick0WH.x, blick0WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick1Visible) {
					batch.draw(blick1Region, getX() + blick1XY.x, getY() + blick1XY.y, blick1OrXY.x, blick1OrXY.y, blick1WH.x, blick1WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick2Visible) {
					batch.draw(blick2Region, getX() + blick2XY.x, getY() + blick2XY.y, blick2OrXY.x, blick2OrXY.y, blick2WH.x, blick2WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick3Visible) {
					batch.draw(blick3Region, getX() + blick3XY.x, getY() + blick3XY.y, blick3OrXY.x, blick3OrXY.y, blick3WH.x, blick3WH.y, getScaleX(), getScaleY(), getRotation());
				}

				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}

		} else {
			// Must run first so that xRotated and yRotated match this frame's target rotation.
			recalcCoordinates();

			batch.draw(skinRegion, xRotated, yRotated, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());

			if (isAnimationActive) {
				calcNextBlickFrame();
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

				if (blick0Visible) {
					batch.draw(blick0Region, xRotated + blick0XY.x, yRotated + blick0XY.y, blick0OrXY.x, blick0OrXY.y, blick0WH.x, blick0WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick1Visible) {
					batch.draw(blick1Region, xRotated + blick1XY.x, yRotated + blick1XY.y, blick1OrXY.x, blick1OrXY.y, blick1WH.x, blick1WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick2Visible) {
					batch.draw(blick2Region, xRotated + blick2XY.x, yRotated + blick2XY.y, blick2OrXY.x, blick2OrXY.y, blick2WH.x, blick2WH.y, getScaleX(), getScaleY(), getRotation());
				}

				if (blick3Visible) {
					batch.draw(blick3Region, xRotated + blick3XY.x, yRotated + blick3XY.y, blick3OrXY.x, blick3OrXY.y, blick3WH.x, blick3WH.y, getScaleX(), getScaleY(), getRotation());
				}

				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}
}
