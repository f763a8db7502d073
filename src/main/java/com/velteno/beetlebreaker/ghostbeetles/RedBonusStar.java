/*
 * A bonus actor that draws its skin region and, after playBlick, a short flash of four overlay
 * regions shown one after another with additive blending. setSkin loads the regions and derives
 * their offsets, sizes and pivots, and it must run before draw shows anything. When the actor is
 * not static and is in the BONUS, ACTIVATING or DEACTIVATING state, draw calls recalcCoordinates
 * on each frame. That rotates the actor's position about a pivot taken from
 * GameScreen.objectToDestroy, and getCenter, getPositionX and getPositionY then report the rotated
 * values. While the game is paused, act and playBlick do nothing.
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

public class RedBonusStar extends AbstractBonusBeetle {
	/**
	 * draw returns without drawing anything while any of these four overlay regions is null.
	 */
	private TextureRegion blick0Region;
	private TextureRegion blick1Region;
	private TextureRegion blick2Region;
	private TextureRegion blick3Region;
	
	/** Blick start coords in HD coordinate system for 4 regions */
	private Vector2 blick0XY;
	private Vector2 blick1XY;
	private Vector2 blick2XY;
	private Vector2 blick3XY;
	
	/** Width & Height coords for all blick regions */
	private Vector2 blick0WH;
	private Vector2 blick1WH;
	private Vector2 blick2WH;
	private Vector2 blick3WH;
	
	/**
	 * Pivot for each overlay: the actor's origin minus that overlay's offset, so each overlay
	 * turns about the same point as the skin; origin (20,20) with offset (3,-5) gives (17,25).
	 */
	private Vector2 blick0OrXY;
	private Vector2 blick1OrXY;
	private Vector2 blick2OrXY;
	private Vector2 blick3OrXY;
	
	/**
	 * Only calcNextBlickFrame sets these flags, and at most one of them is true after any of its
	 * calls.
	 */
	private boolean blick0Visible = false;
	private boolean blick1Visible = false;
	private boolean blick2Visible = false;
	private boolean blick3Visible = false;
	
	/**
	 * Seconds since the last playBlick, advanced only by calcNextBlickFrame.
	 */
	private float blickTimer = 0f;
	private boolean isAnimationActive = false;
	/**
	 * Set only when recalcCoordinates computes the pivot.
	 */
	private boolean isInsideOfArmor = false;
	
	private boolean enableTextureFilter = false;
	
	/**
	 * Cached by recalcCoordinates; xRotated and yRotated hold the actor position as of the last
	 * call.
	 */
	private float cos;
	private float sin;
	private float xRotated;
	private float yRotated;
	/**
	 * A pivot of (0,0) counts as not yet computed, so recalcCoordinates computes it again on every
	 * call while it stays there.
	 */
	private float originXRotated;
	private float originYRotated;
	
	public RedBonusStar(String name, String skinName) {
		super(name, skinName);
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#clearSkin()
	 */
	@Override
	public void clearSkin() {
		// With the overlay regions null, draw returns early until setSkin runs again.
		super.clearSkin();
		blick0Region = null;
		blick1Region = null;
		blick2Region = null;
		blick3Region = null;
		enableTextureFilter = false;
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#act(float)
	 */
	@Override
	public void act(float delta) {
		// Skipping super.act while paused stops the actor's actions from advancing.
		if (!GameScreen.isGamePaused()) {
			super.act(delta);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#setSkin()
	 */
	@Override
	public void setSkin() {
		super.setSkin();
		
		try {
		// AssetManager.get throws GdxRuntimeException if the atlas isn't loaded; findRegion
		// returns null for a missing name, and the null check below handles that.
		blick0Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block0");
		blick1Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block1");
		blick2Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block2");
		blick3Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block3");
		
		} catch (GdxRuntimeException ex) {
			ex.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in RedBonusStar");
			// Returning here leaves the offsets from any earlier setSkin, or null.
			return;
		}
		
		// Offsets, sizes and pivots are only rebuilt when all four regions exist.
		if (blick0Region != null && blick1Region != null
				&& blick2Region != null && blick3Region != null) {
			
			// Blick XY coords (relative to the bonus)
			blick0XY = new Vector2(0f * GdxGame.HD_X_RATIO, 4f * GdxGame.HD_Y_RATIO);
			// Offsets are scaled by the HD ratios, while the sizes below use raw region pixels.
			blick1XY = new Vector2(3f * GdxGame.HD_X_RATIO, -5f * GdxGame.HD_Y_RATIO);
			blick2XY = new Vector2(2f * GdxGame.HD_X_RATIO, -3f * GdxGame.HD_Y_RATIO);
			blick3XY = new Vector2(18f * GdxGame.HD_X_RATIO, 3f * GdxGame.HD_Y_RATIO);
			
			// Widths and heights are padded by zero to two pixels for each region.
			blick0WH = new Vector2(blick0Region.getRegionWidth() + 1, blick0Region.getRegionHeight());
			blick1WH = new Vector2(blick1Region.getRegionWidth() + 1, blick1Region.getRegionHeight() + 2);
			blick2WH = new Vector2(blick2Region.getRegionWidth() + 1, blick2Region.getRegionHeight() + 1);
			blick3WH = new Vector2(blick3Region.getRegionWidth(), blick3Region.getRegionHeight());
			
			// Uses the origin as it is at setSkin time; a later origin change does not move these
			// pivots.
			blick0OrXY = new Vector2(getOriginX() - blick0XY.x, getOriginY() - blick0XY.y);
			blick1OrXY = new Vector2(getOriginX() - blick1XY.x, getOriginY() - blick1XY.y);
			blick2OrXY = new Vector2(getOriginX() - blick2XY.x, getOriginY() - blick2XY.y);
			blick3OrXY = new Vector2(getOriginX() - blick3XY.x, getOriginY() - blick3XY.y);
			
		} else {
			Gdx.app.log("Skin not found!!! ", "in RedBonusStar");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#getCenter()
	 */
	@Override
	public Vector2 getCenter() {
		// The rotated values are only as fresh as the last recalcCoordinates call, which draw
		// makes.
		return isStatic() ? 
				new Vector2((getX() + getWidth() / 2f), (getY() + getHeight() / 2f))
				:
				new Vector2((xRotated + getWidth() / 2f), (yRotated + getHeight() / 2f));
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#getPositionX()
	 */
	@Override
	public float getPositionX() {
		return isStatic() ? getX() : xRotated;
	}

	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#getPositionY()
	 */
	@Override
	public float getPositionY() {
		return isStatic() ? getY() : yRotated;
	}
	
	/**
	 * Calculates the next frame which has to be drawn
	 */
	private void calcNextBlickFrame() {
		// Uses the frame delta, not act's delta, and draw calls it even when paused, so a flash
		// already started keeps running. Example: at 0.15s only blick1 is visible; at 0.4s or
		// later all four flags are false and the animation ends.
		if (isAnimationActive) {
			blickTimer += Gdx.graphics.getDeltaTime();
			
			blick0Visible = blickTimer < 0.1f ? true : false;
			blick1Visible = blickTimer >= 0.1f && blickTimer < 0.2f ? true : false;
			blick2Visible = blickTimer >= 0.2f && blickTimer < 0.3f ? true : false;
			blick3Visible = blickTimer >= 0.3f && blickTimer < 0.4f ? true : false;
			
			if (blickTimer >= 0.4f) { 
				isAnimationActive = false; 
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#playBlick()
	 */
	@Override
	public void playBlick() {
		if (!GameScreen.isGamePaused()) {
			// Resetting the timer means a call during a flash restarts it from the first overlay.
			isBlickTimerActive = true;
			isAnimationActive = true;
			blickTimer = 0f;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#isInsideOfTheArmor()
	 */
	@Override
	public boolean isInsideOfTheArmor() {
		return isInsideOfArmor;
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#recalcCoordinates()
	 */
	@Override
	public void recalcCoordinates() {
		// The pivot is the world position of objectToDestroy's origin minus half this actor's
		// size, so the actor's centre lines up on it. Example: position (200,300), origin (50,50)
		// and size 40x40 give (230,330).
		if (originXRotated == 0f && originYRotated == 0f) {
			originXRotated = (GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX()) - (getWidth() / 2f);
			originYRotated = (GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY()) - (getHeight() / 2f);
			float angle = GameScreen.objectToDestroy.getRotation();
			
			// Tests the unrotated position once, when the pivot is computed.
			isInsideOfArmor = GameScreen.objectToDestroy.checkPointCollisionWithPolygons(new Vector2(getX(), getY()));
		}
		
		// The angle is read fresh on every call, so the actor follows objectToDestroy as it turns.
		sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation());
		cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation());
		
		// Standard 2D rotation about the pivot. Example: pivot (100,100), point (110,100), 90
		// degrees gives cos 0 and sin 1, so the point moves to (100,110).
		xRotated = originXRotated + (getX() - originXRotated) * cos - (getY() - originYRotated) * sin;
		yRotated = originYRotated + (getY() - originYRotated) * cos + (getX() - originXRotated) * sin;
		
		// While DEACTIVATING, the actor keeps its last rotation but its position still orbits the
		// pivot.
		if (getActiveState() != BonusBeetleState.DEACTIVATING) {
			this.setRotation(GameScreen.objectToDestroy.getRotation());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#draw(com.badlogic.gdx.graphics.g2d.SpriteBatch, float)
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (!isVisible() || (blick0Region == null || blick1Region == null || blick2Region == null || blick3Region == null))
			return;
		
		// The actor colour is left on the batch after draw returns.
		batch.setColor(getColor());
		
		if (!isStatic() && (getActiveState() == BonusBeetleState.BONUS || 
				getActiveState() == BonusBeetleState.DEACTIVATING || 
				getActiveState() == BonusBeetleState.ACTIVATING)) {
			
			// Must run before drawing so that xRotated and yRotated match this frame.
			recalcCoordinates();
			batch.draw(
					skinRegion, 
					xRotated,
					yRotated, 
					getOriginX(), 
					getOriginY(), 
					getWidth(), 
					getHeight(),
					getScaleX(), 
					getScaleY(), 
					getRotation());
			
			if (isAnimationActive) {
				calcNextBlickFrame();
				
				// Additive blending brightens the overlays onto what is under them; the blend is
				// set back to normal alpha blending after the overlays.
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				
				// Offsets are added without rotation, and each overlay then turns about its own
				// pivot by the actor's rotation.
				if (blick0Visible) {
					batch.draw(
							blick0Region, 
							xRotated + blick0XY.x, 
							yRotated + blick0XY.y,
							blick0OrXY.x, 
							blick0OrXY.y,
							blick0WH.x, 
							blick0WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick1Visible) {
					batch.draw(
							blick1Region, 
							xRotated + blick1XY.x, 
							yRotated + blick1XY.y,
							blick1OrXY.x, 
							blick1OrXY.y,
							blick1WH.x, 
							blick1WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick2Visible) {
					batch.draw(
							blick2Region, 
							xRotated + blick2XY.x,
							yRotated + blick2XY.y,
							blick2OrXY.x,
							blick2OrXY.y,
							blick2WH.x,
							blick2WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick3Visible) {
					batch.draw(
							blick3Region, 
							xRotated + blick3XY.x,
							yRotated + blick3XY.y,
							blick3OrXY.x,
							blick3OrXY.y,
							blick3WH.x,
							blick3WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
		} else {
			// Static actors and other states draw at the plain actor position, without calling
			// recalcCoordinates.
			batch.draw(
					skinRegion, 
					getX(), 
					getY(), 
					getOriginX(), 
					getOriginY(),
					getWidth(), 
					getHeight(), 
					getScaleX(),
					getScaleY(),
					getRotation());
			
			if (isAnimationActive) {
				// The timer advances only while draw reaches one of these branches.
				calcNextBlickFrame();
				
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
				
				if (blick0Visible) {
					batch.draw(
							blick0Region, 
							getX() + blick0XY.x, 
							getY() + blick0XY.y,
							blick0OrXY.x, 
							blick0OrXY.y,
							blick0WH.x, 
							blick0WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick1Visible) {
					batch.draw(
							blick1Region, 
							getX() + blick1XY.x, 
							getY() + blick1XY.y,
							blick1OrXY.x, 
							blick1OrXY.y,
							blick1WH.x, 
							blick1WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick2Visible) {
					batch.draw(
							blick2Region, 
							getX() + blick2XY.x,
							getY() + blick2XY.y,
							blick2OrXY.x,
							blick2OrXY.y,
							new Float(blick2WH.x).floatValue(),
							blick2WH.y,
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				if (blick3Visible) {
					batch.draw(
							blick3Region, 
							getX() + blick3XY.x,
							getY() + blick3XY.y,
							blick3OrXY.x,
							blick3OrXY.y,
							blick3WH.x,
							blick3WH.y, 
							getScaleX(), 
							getScaleY(), 
							getRotation());
				}
				
				// Restores normal alpha blending for later batch draws.
				batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}
}
