/*
 * Draws a bonus-beetle skin with four glint frames that flash in turn over it. When the beetle is
 * not static and is in the BONUS, ACTIVATING or DEACTIVATING state, it also turns its position and
 * rotation with GameScreen.objectToDestroy. setSkin loads the glint regions and builds their
 * offsets, sizes and pivots from the current origin. draw then calls recalcCoordinates, which
 * refreshes the rotated position that getCenter and the position getters report, and steps the
 * glint timer that playBlick starts. act is skipped while the game is paused, but draw keeps
 * advancing the glint timer.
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

public class GreenBonusStar extends AbstractBonusBeetle {

	/**
	 * Glint frames from the beetle's folder atlas; draw renders nothing at all, not even the skin,
	 * unless all four are non-null.
	 */
	private TextureRegion blick0Region, blick1Region, blick2Region, blick3Region;
	/**
	 * Glint offsets from the beetle's lower-left corner, multiplied by the HD ratios.
	 */
	private Vector2 blick0XY, blick1XY, blick2XY, blick3XY;
	private Vector2 blick0WH, blick1WH, blick2WH, blick3WH;
	/**
	 * Glint rotation origins are the beetle origin minus the glint offset, so each glint pivots
	 * about the same point as the skin; with origin (20, 20) and blick3 offset (18, 3) at ratio 1,
	 * blick3 pivots at (2, 17) from its own corner.
	 */
	private Vector2 blick0OrXY, blick1OrXY, blick2OrXY, blick3OrXY;
	
	/**
	 * Hold the results of the last recalcCoordinates call; xRotated and yRotated stay 0 until the
	 * first rotating draw, so a non-static beetle reports position 0 before then.
	 */
	private float cos, sin, xRotated, yRotated, originXRotated, originYRotated;
	
	private boolean blick0Visible = false;
	private boolean blick1Visible = false;
	private boolean blick2Visible = false;
	private boolean blick3Visible = false;
	/**
	 * Seconds since the last playBlick, advanced in calcNextBlickFrame.
	 */
	private float blickTimer = 0f;
	
	private boolean isAnimationActive = false;
	
	/**
	 * Set only on the first recalcCoordinates call, from whether the beetle's lower-left corner
	 * lies inside one of objectToDestroy's polygons.
	 */
	private boolean isInsideOfArmor = false;
	// Texture settings
	private boolean enableTextureFilter = false;
	
	public GreenBonusStar(String beetleType, String folderName) {
		super(beetleType, folderName);
	}
	
	@Override
	public void clearSkin() {
		super.clearSkin();
		blick0Region = null;
		blick1Region = null;
		blick2Region = null;
		blick3Region = null;
		enableTextureFilter = false;
	}
	
	/**
	 * Skipping super.act while paused stops all per-frame superclass work during a pause.
	 */
	@Override
	public void act(float delta) {
		if (!GameScreen.isGamePaused()) {
			super.act(delta);
		}
	}

	@Override
	public void setSkin() {
		super.setSkin();
		// If an atlas lookup throws GdxRuntimeException, it is logged and setSkin returns before
		// any offsets are built.
		try {
			this.blick0Region = ImageCache.getManager().get("data/atlas/" + this.folderName + "/pack", TextureAtlas.class).findRegion("star-block0");
			this.blick1Region = ImageCache.getManager().get("data/atlas/" + this.folderName + "/pack", TextureAtlas.class).findRegion("star-block1");
			this.blick2Region = ImageCache.getManager().get("data/atlas/" + this.folderName + "/pack", TextureAtlas.class).findRegion("star-block2");
			this.blick3Region = ImageCache.getManager().get("data/atlas/" + this.folderName + "/pack", TextureAtlas.class).findRegion("star-block3");
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in GreenBonusStar");
			return;
		}
		// findRegion returns null for a missing region name, so any missing glint leaves the
		// offsets unbuilt.
		if (this.blick0Region != null && this.blick1Region != null && this.blick2Region != null && this.blick3Region != null) {
			this.blick0XY = new Vector2(0f * GdxGame.HD_X_RATIO, 4f * GdxGame.HD_Y_RATIO);
			this.blick1XY = new Vector2(3f * GdxGame.HD_X_RATIO, -5f * GdxGame.HD_Y_RATIO);
			this.blick2XY = new Vector2(2f * GdxGame.HD_X_RATIO, -3f * GdxGame.HD_Y_RATIO);
			this.blick3XY = new Vector2(18f * GdxGame.HD_X_RATIO, 3f * GdxGame.HD_Y_RATIO);
			
			this.blick0WH = new Vector2(this.blick0Region.getRegionWidth(), this.blick0Region.getRegionHeight());
			// blick1 and blick2 are stretched one pixel wider than their regions, and blick1 two
			// pixels taller.
			this.blick1WH = new Vector2(this.blick1Region.getRegionWidth()+1, this.blick1Region.getRegionHeight()+2);
			this.blick2WH = new Vector2(this.blick2Region.getRegionWidth()+1, this.blick2Region.getRegionHeight()+1);
			this.blick3WH = new Vector2(this.blick3Region.getRegionWidth(), this.blick3Region.getRegionHeight());
			
			// Uses the origin as it is when setSkin runs, so the origin must be set first; a later
			// origin change does not move the glint pivots.
			this.blick0OrXY = new Vector2(getOriginX() - this.blick0XY.x, getOriginY() - this.blick0XY.y);
			this.blick1OrXY = new Vector2(getOriginX() - this.blick1XY.x, getOriginY() - this.blick1XY.y);
			this.blick2OrXY = new Vector2(getOriginX() - this.blick2XY.x, getOriginY() - this.blick2XY.y);
			this.blick3OrXY = new Vector2(getOriginX() - this.blick3XY.x, getOriginY() - this.blick3XY.y);
		} else {
			Gdx.app.log("Skin not found!!! ", "in GreenBonusStar");
		}
	}

	/**
	 * When not static, reports the center of the rotated drawing position from the last
	 * recalcCoordinates call, not the actor's own coordinates.
	 */
	@Override
	public Vector2 getCenter() {
		return this.isStatic() ? new Vector2(getX() + getWidth() / 2, getY() + getHeight() / 2) : new Vector2(this.xRotated + getWidth() / 2, this.yRotated + getHeight() / 2);
	}
	
	
	@Override
	public float getPositionX() {
		return this.isStatic() ? getX() : this.xRotated;
	}
	
	
	@Override
	public float getPositionY() {
		return this.isStatic() ? getY() : this.yRotated;
	}
	
	@Override
	public boolean isInsideOfTheArmor() {
		return this.isInsideOfArmor;
	}
	
	/**
	 * Rotates the position and rotation of the bonus bug along with the object to destroy.
	 */
	@Override
	public void recalcCoordinates() {
		
		// Zero in both fields marks an uncomputed pivot. Nothing in this class resets them, so the
		// pivot and armor flag are fixed after the first call, and a pivot that truly works out to
		// (0, 0) is recomputed on every call.
		if (this.originXRotated == 0 && this.originYRotated == 0) {
			// The pivot is objectToDestroy's world-space origin minus half this beetle's size;
			// rotating the lower-left corner about it equals rotating the beetle's center about
			// that origin and then stepping back half the size.
			this.originXRotated = (GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX() - (getWidth() / 2));
			this.originYRotated = (GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY() - (getHeight() / 2));
			GameScreen.objectToDestroy.getRotation();
			this.isInsideOfArmor = GameScreen.objectToDestroy.checkPointCollisionWithPolygons(new Vector2(getX(), getY()));
		}
		
		this.sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation());
		this.cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation());

		// Counter-clockwise rotation of (getX, getY) about the pivot by objectToDestroy's angle in
		// degrees; pivot (100, 100), position (110, 100) and 90 degrees give (100, 110). The
		// actor's own x and y stay unchanged.
		this.xRotated = this.originXRotated + (getX() - this.originXRotated) * this.cos - (getY() - this.originYRotated) * this.sin;
		this.yRotated = this.originYRotated + (getY() - this.originYRotated) * this.cos + (getX() - this.originXRotated) * this.sin;
		// While deactivating, the rotation is no longer tied to objectToDestroy, so a rotation set
		// by anything else in that state is kept.
		if (this.getActiveState() != BonusBeetleState.DEACTIVATING) {
			this.setRotation(GameScreen.objectToDestroy.getRotation());
		}
	}
	
	/**
	 * Turns on exactly one glint in each 0.1-second window of blickTimer, from blick0 to blick3;
	 * at 0.25 s only blick2 shows, and from 0.4 s all are off and the animation stops.
	 */
	private void calcNextBlickFrame() {
		if (this.isAnimationActive) {
			// Uses the graphics frame delta and is called only from draw, so the timer advances
			// with each rendered frame even while act is skipped for a pause.
			this.blickTimer += Gdx.graphics.getDeltaTime();
		
			if (this.blickTimer < 0.1f) {
				this.blick0Visible = true;
			} else {
				this.blick0Visible = false;
			}
			
			if (this.blickTimer >= 0.1f && this.blickTimer < 0.2f) {
				this.blick1Visible = true;
			} else {
				this.blick1Visible = false;
			}
			
			if (this.blickTimer >= 0.2f && this.blickTimer < 0.3f) {
				this.blick2Visible = true;
			} else {
				this.blick2Visible = false;
			}
			
			if (this.blickTimer >= 0.3f && this.blickTimer < 0.4f) {
				this.blick3Visible = true;
			} else {
				this.blick3Visible = false;
			}
			
			// The frame that ends the animation draws no glint, because all four flags are already
			// false when draw reaches the glint checks.
			if (this.blickTimer >= 0.4f) {
				this.isAnimationActive = false;
			}
		} 
	}
	
	/**
	 * Restarts the sequence from blick0 even when one is already running, and also sets the
	 * inherited isBlickTimerActive flag; calls made while paused are ignored.
	 */
	@Override
	public void playBlick() {
		if (!GameScreen.isGamePaused()) {
			this.isBlickTimerActive = true;
			this.isAnimationActive = true;
			this.blickTimer = 0f;
		}
	}
	
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (this.isVisible() && this.blick0Region != null && this.blick1Region != null && this.blick2Region != null && this.blick3Region != null) {
			// The actor color, alpha included, tints both the skin and the glints, and it stays
			// set on the batch after draw returns.
			batch.setColor(getColor());
			// recalcCoordinates runs only on this path, so the rotated position is refreshed once
			// per draw and never in act.
			if (!isStatic() && (getActiveState() == AbstractBonusBeetle.BonusBeetleState.BONUS || getActiveState() == AbstractBonusBeetle.BonusBeetleState.DEACTIVATING || getActiveState() == AbstractBonusBeetle.BonusBeetleState.ACTIVATING)) {
				recalcCoordinates();	
				batch.draw(this.skinRegion, this.xRotated, this.yRotated, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				if (this.isAnimationActive) {
					calcNextBlickFrame();
					// Additive blending brightens what lies under the glints; the usual
					// source-alpha blend is restored after them so later batch draws are
					// unaffected.
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					if (this.blick0Visible) {
						batch.draw(this.blick0Region, this.xRotated + this.blick0XY.x, this.yRotated + this.blick0XY.y, this.blick0OrXY.x, this.blick0OrXY.y, this.blick0WH.x, this.blick0WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick1Visible) {
						batch.draw(this.blick1Region, this.xRotated + this.blick1XY.x, this.yRotated + this.blick1XY.y, this.blick1OrXY.x, this.blick1OrXY.y, this.blick1WH.x, this.blick1WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick2Visible) {
						batch.draw(this.blick2Region, this.xRotated + this.blick2XY.x, this.yRotated + this.blick2XY.y, this.blick2OrXY.x, this.blick2OrXY.y, this.blick2WH.x, this.blick2WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick3Visible) {
						batch.draw(this.blick3Region, this.xRotated + this.blick3XY.x, this.yRotated + this.blick3XY.y, this.blick3OrXY.x, this.blick3OrXY.y, this.blick3WH.x, this.blick3WH.y, getScaleX(), getScaleY(), getRotation());
					}
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}
			} else {
				// Static beetles, and non-static ones in any other state, draw at the actor's own
				// position with no link to objectToDestroy.
				batch.draw(this.skinRegion, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				
				if (this.isAnimationActive) {
					calcNextBlickFrame();
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					
					if (this.blick0Visible) {
						batch.draw(this.blick0Region, getX() + this.blick0XY.x, getY() + this.blick0XY.y, this.blick0OrXY.x, this.blick0OrXY.y, this.blick0WH.x, this.blick0WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick1Visible) {
						batch.draw(this.blick1Region, getX() + this.blick1XY.x, getY() + this.blick1XY.y, this.blick1OrXY.x, this.blick1OrXY.y, this.blick1WH.x, this.blick1WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick2Visible) {
						batch.draw(this.blick2Region, getX() + this.blick2XY.x, getY() + this.blick2XY.y, this.blick2OrXY.x, this.blick2OrXY.y, this.blick2WH.x, this.blick2WH.y, getScaleX(), getScaleY(), getRotation());
					}
					
					if (this.blick3Visible) {
						batch.draw(this.blick3Region, getX() + this.blick3XY.x, getY() + this.blick3XY.y, this.blick3OrXY.x, this.blick3OrXY.y, this.blick3WH.x, this.blick3WH.y, getScaleX(), getScaleY(), getRotation());
					}
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}
			}
		}
	}
}
