/*
 * Draws a bonus beetle through the superclass and overlays a shade plus one dot for each bonus
 * value, fanned above its center. setSkin loads the shade from the beetle's folder atlas and the
 * dot from the main atlas. The shade needs a setSkin that found both regions, but the dots need
 * only the dot region. playBlick is a no-op.
 */
package com.velteno.beetlebreaker.ghostbeetles;

import com.badlogic.gdx.Gdx;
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

public class MinerGhostBeetle extends AbstractBonusBeetle {
	
	private TextureRegion shadeRegion;
	private Vector2 shadeXY;
	private Vector2 shadeWH, shadeOrXY;
						
	private TextureRegion dotRegion = null;
	/**
	 * Per-draw scratch state for placing dots; the counters are reset at the start of each fan.
	 */
	private float dotX = 0f, dotY = 0f, dotX0 = 0f, dotY0 = 0f, dotAngle = 0f;
	private int evenDotCount = 0, oddDotCount = 0;

	public MinerGhostBeetle(String beetleType, String folderName) {
		super(beetleType, folderName);
	}
	
	@Override
	public void clearSkin() {
		super.clearSkin();
		this.shadeRegion = null;
		this.dotRegion = null;
	}
	
	/**
	 * While paused, super.act is not called, so superclass per-frame updates stop.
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
		
		try {
			// Either lookup throwing GdxRuntimeException is logged and returns before shadeXY is
			// built, which keeps draw from drawing the shade.
			this.shadeRegion = ImageCache.getManager().get("data/atlas/" + this.folderName + "/pack", TextureAtlas.class).findRegion("minner-bonus-shade");
			this.dotRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("bonus-bug-dot");
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in MinerGhostBeetle");
			return;
		}
		
		if (this.shadeRegion != null && this.dotRegion != null) {
			this.shadeXY = new Vector2(0.0f * GdxGame.HD_X_RATIO, 1.0f * GdxGame.HD_Y_RATIO);
			this.shadeWH = new Vector2(this.shadeRegion.getRegionWidth(), this.shadeRegion.getRegionHeight());
			// The shade origin is the beetle origin minus the shade offset, so both rotate about
			// one point; it is captured at setSkin time.
			this.shadeOrXY = new Vector2(this.getOriginX() - this.shadeXY.x, this.getOriginY() - this.shadeXY.y);
			
			// A zero width or height falls back to the dot region's size, which also moves the fan
			// center used in draw.
			if (getWidth() == 0.0f) {
				setWidth(this.dotRegion.getRegionWidth());
			}
			if (getHeight() == 0.0f) {
				setHeight(this.dotRegion.getRegionHeight());
			}
			
		} else {
			Gdx.app.log("Skin not found!!! ", "in MinerGhostBeetle");
		}
	}
	
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (this.shadeRegion != null && this.shadeXY != null) {
			// Opaque white overrides the actor color for the shade and is left on the batch for
			// the dots.
			batch.setColor(1f, 1f, 1f, 1.0f);
			batch.draw(this.shadeRegion, this.getX() + this.shadeXY.x, this.getY() + this.shadeXY.y, this.shadeOrXY.x, this.shadeOrXY.y, this.shadeWH.x, this.shadeWH.y, getScaleX(), getScaleY(), getRotation());
		}	
		
		if (getBonusValueCount() > 0 && this.dotRegion != null) {
			this.dotX = getX() + getWidth()/2;
			this.dotY = getY() + getHeight()/2;
			this.evenDotCount = 1;
			this.oddDotCount = 0;
			
			// Odd i steps clockwise from 90 degrees and even i counter-clockwise from 110, 20
			// degrees apart on a radius-37 circle; a count of 3 gives 90, 110 and 70 degrees.
			for (int i = 1; i <= getBonusValueCount(); i++) {
				if (i % 2 == 0) {
					this.dotAngle = 90 + 20 * this.evenDotCount;
					this.evenDotCount++;
				} else {
					this.dotAngle = 90 - 20 * this.oddDotCount;
					this.oddDotCount++;
				}
				
				this.dotX0 = this.dotX + 37f * MathUtils.cosDeg(this.dotAngle);
				this.dotY0 = this.dotY + 37f * MathUtils.sinDeg(this.dotAngle);
				
				// The dot corner is offset by 5 divided by each HD ratio; the 37 radius stays
				// unscaled.
				batch.draw(this.dotRegion, this.dotX0 - 5f / GdxGame.HD_X_RATIO, this.dotY0 - 5f / GdxGame.HD_Y_RATIO);
			}
		}
	}

	@Override
	public void playBlick() {
	}
	
	@Override
	public boolean isInsideOfTheArmor() {
		return false;
	}
}
