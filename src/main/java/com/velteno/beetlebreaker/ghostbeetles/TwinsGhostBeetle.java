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

/**
 * Class that represents the twins bonus beetle
 * 
 * @see AbstractBonusBeetle
 */
public class TwinsGhostBeetle extends AbstractBonusBeetle {
	private TextureRegion shadeRegion;
	
	/**	Start coords in HD coord. system for the shade region */
	private Vector2 shadeXY;
	
	/**	Width & Height of the shade region */
	private Vector2 shadeWH;
	
	/** Origin coordinates of the shade region for the bonus beetle */
	private Vector2 shadeOrXY;
	
	/**	Region of the bonus bug dot */
	private TextureRegion dotRegion = null;
	
	/** Temporary variables for dot coordinates */
	private float dotX = 0f;
	private float dotY = 0f;
	private float dotX0 = 0f;
	private float dotY0 = 0f;
	private float dotAngle = 0f;
	private int evenDotIndex = 0;
	private int oddDotIndex = 0;
	
	/**
	 * Constructor for the Twins type of beetle
	 * 
	 * @see TextureAtlas
	 */
	public TwinsGhostBeetle(String assetName, String folderName) {
		super(assetName, folderName);
	}

	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#clearSkin()
	 */
	@Override
	public void clearSkin() {
		super.clearSkin();
		
		// Now clear the shade and dot regions
		shadeRegion = null;
		dotRegion = null;
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#act(float)
	 */
	@Override
	public void act(float delta) {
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
			shadeRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
																			.findRegion("twins-bonus-shade");
			
			dotRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class)
																			.findRegion("bonus-bug-dot");
		} catch (GdxRuntimeException ex) {
			ex.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in TwinsGhostBeetle");
			
			return;
		}
		
		// If either region is missing, the shade offsets stay unset, and draw skips the shade until
		// they are set.
		if (shadeRegion != null && dotRegion != null) {
			shadeXY = new Vector2(0f * GdxGame.HD_X_RATIO, 1f * GdxGame.HD_Y_RATIO);
			shadeWH = new Vector2(shadeRegion.getRegionWidth(), shadeRegion.getRegionHeight());
			shadeOrXY = new Vector2(getOriginX() - shadeXY.x, getOriginY() - shadeXY.y);
			
			// Size comes from the dot region only when none was set, so a size given earlier is
			// kept.
			if (this.getWidth() == 0f) this.setWidth(dotRegion.getRegionWidth());
			if (this.getHeight() == 0f) this.setHeight(dotRegion.getRegionHeight());
		} else {
			Gdx.app.log("Skin not found!!! ", "in TwinsGhostBeetle");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#playBlick()
	 */
	@Override
	public void playBlick() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#isInsideOfTheArmor()
	 */
	@Override
	public boolean isInsideOfTheArmor() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.velteno.beetlebreaker.interfaces.AbstractBonusBeetle#draw(com.badlogic.gdx.graphics.g2d.SpriteBatch, float)
	 */
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		// Draw bonus shade
		if (shadeRegion != null && shadeXY != null) {
			// Shade is drawn at full opacity whatever the actor colour, and the colour is left
			// white for later draws.
			batch.setColor(1f, 1f, 1f, 1f);
			batch.draw(shadeRegion, 
					getX() + shadeXY.x, 	 getY() + shadeXY.y,
					shadeOrXY.x, 			 shadeOrXY.y,
					shadeWH.x, 				 shadeWH.y,
					getScaleX(), 			 getScaleY(), 
					getRotation());
			
		}
		
		// Dots fan out above the centre, alternating sides: count 1 gives 90 degrees, 2 adds 110,
		// 3 adds 70, 4 adds 130, so they spread 20 degrees apart.
		if (getBonusValueCount() > 0 && dotRegion != null) {
			dotX = (getX() + (getWidth() / 2f));
			dotY = (getY() + (getHeight() / 2f));
			
			evenDotIndex = 1;
			oddDotIndex = 0;
			
			for (int i = 1; i <= getBonusValueCount(); i++) {
				if (i % 2 == 0) { // even
					dotAngle = 90 + (evenDotIndex * 20);
					evenDotIndex += 1;
				} else { // odd
					dotAngle = 90 - (oddDotIndex * 20);
					oddDotIndex += 1;
				}
				
				// Radius is a fixed 37 units and is not scaled by the HD ratios.
				dotX0 = dotX + (37f * MathUtils.cosDeg(dotAngle));
				dotY0 = dotY + (37f * MathUtils.sinDeg(dotAngle));
				
				batch.draw(
						dotRegion, 
						(dotX0 - (5f / GdxGame.HD_X_RATIO)),
						(dotY0 - (5f / GdxGame.HD_Y_RATIO)));
			}
		}
	}
}
