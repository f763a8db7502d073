/*
 * Beetle drawn from five atlas regions layered as legs, jaw, eyes and mus, with the jaw shown open
 * only in flight. setSkin fetches the regions and derives every offset, size and origin, and draw
 * does nothing until all five are present. The eyes grow with the slingshot pull while the beetle
 * waits, keep the scale reached when the launch starts, and shrink back during flight. A BREAKING
 * beetle switches to EXPLODE once the beetle manager reports none of its eggs in flight.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class BoomBeetle extends AbstractBeetle {

	private TextureRegion musRegion;
	private TextureRegion eyesRegion;
	private TextureRegion closedRegion;
	private TextureRegion openRegion;
	private TextureRegion legsRegion;
	private float powerLen;

	private Vector2 musXY;
	private Vector2 eyesXY;
	private Vector2 closedXY;
	private Vector2 openXY;
	private Vector2 legsXY;

	private float eyesScale;

	private boolean drawClosed = true;

	private Vector2 musWH;
	private Vector2 eyesWH;
	private Vector2 closedWH;
	private Vector2 openWH;
	private Vector2 legsWH;

	private Vector2 musOrXY;
	private Vector2 eyesOrXY;
	private Vector2 closedOrXY;
	private Vector2 openOrXY;
	private Vector2 legsOrXY;

	private final float musScaleXY = 1f;

	private boolean enableTextureFilter = false;

	private float eyesScaleX;
	private float eyesScaleY;

	/**
	 * Both constructors start in SLEEP; this one sets the type directly, while the other passes a
	 * parameter map to init.
	 */
	public BoomBeetle(String name, String folder, int type) {
		super(name, folder);
		super.type = type;

		activeState = BeetleState.SLEEP;
	}

	public BoomBeetle(String name, String folder, HashMap<String, Integer> params) {
		super(name, folder);

		super.init(params);
		activeState = BeetleState.SLEEP;
	}

	@Override
	public void clearSkin() {
		musRegion = null;
		eyesRegion = null;
		closedRegion = null;
		openRegion = null;
		legsRegion = null;
		enableTextureFilter = false;
	}

	@Override
	public void setSkin() {
		try {
			musRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
					.findRegion("boom-mus");
			eyesRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
					.findRegion("boom-eyes");
			closedRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
					.findRegion("boom-closed");
			openRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
					.findRegion("boom-open");
			legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
					.findRegion("boom-legs");
		} catch (GdxRuntimeException e) {
			e.printStackTrace();
			Gdx.app.log("Skin not found!!! ", "in BoomBeetle");
			return;
		}

		if (musRegion == null || eyesRegion == null || closedRegion == null || openRegion == null
				|| legsRegion == null) {
			Gdx.app.log("Skin not found!!! ", "in BoomBeetle");
		} else {
			musXY = new Vector2(18 * GdxGame.HD_X_RATIO, 20 * GdxGame.HD_Y_RATIO);
			eyesXY = new Vector2(20 * GdxGame.HD_X_RATIO, 27 * GdxGame.HD_Y_RATIO);
			closedXY = new Vector2(10, 0);
			openXY = new Vector2(-3 * GdxGame.HD_X_RATIO, 0f);
			legsXY = new Vector2(0 * GdxGame.HD_X_RATIO, 0f);

			musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
			eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
			closedWH = new Vector2(closedRegion.getRegionWidth(), closedRegion.getRegionHeight());
			openWH = new Vector2(openRegion.getRegionWidth(), openRegion.getRegionHeight());
			legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());

			// The actor takes the legs region's size, and the legs and both jaws rotate about
			// their own centres.
			setWidth(legsWH.x);
			setHeight(legsWH.y);

			closedOrXY = new Vector2(closedWH.x / 2, closedWH.y / 2);
			openOrXY = new Vector2(openWH.x / 2, openWH.y / 2);
			legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);

			// Mus and eyes get origins measured from their offsets so they rotate about the legs'
			// centre: with 60x40 legs and ratios of 1, mus at (18,20) gets origin (12,0).
			musOrXY = new Vector2(legsOrXY.x - musXY.x, legsOrXY.y - musXY.y);
			eyesOrXY = new Vector2(legsOrXY.x - eyesXY.x, legsOrXY.y - eyesXY.y);
		}
	}

	@Override
	public void onStateChanged(BeetleState newState) {
		if (newState == BeetleState.ACTIVE) {
			eyesScaleX = 1f;
			eyesScaleY = 1f;
		}

		if (newState == BeetleState.ANIM_TO_FLY) {
			// The launch-time eye scale is the current value plus pull length over 500, so a pull
			// of 250 after the ACTIVE reset to 1 gives 1.5.
			eyesScaleX = eyesScaleX + (Slingshot.getSlingshotPower().len() / 500);
			eyesScaleY = eyesScaleX;
		}

		if (newState == BeetleState.INFLY)
			drawClosed = false;
		else
			drawClosed = true;
		super.onStateChanged(newState);
	}

	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
		super.drawSkin(batch, parentAlpha);

		batch.setColor(this.getColor());

		// Draw legs
		batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y,
				getScaleX(), getScaleY(), skinAngleDraw);

		// Draw jaw-down..."closed" || jaw-up..."open"
		if (drawClosed) {
			batch.draw(closedRegion, getX() + closedXY.x, getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x,
					closedWH.y, getScaleX(), getScaleY(), skinAngleDraw);
		} else {
			batch.draw(openRegion, getX() + openXY.x, getY() + openXY.y, openOrXY.x, openOrXY.y, openWH.x, openWH.y,
					getScaleX(), getScaleY(), skinAngleDraw);
		}

		// Draw eyes
		powerLen = Slingshot.getSlingshotPower().len();

		// Pull length is never negative, so this branch depends on the jaw being closed and the
		// state not being ANIM_TO_FLY. The scale is then recomputed every frame from the actor's x
		// scale and the live pull.
		if (powerLen >= 0 && drawClosed && getState() != BeetleState.ANIM_TO_FLY) {
			eyesScale = getScaleX() + (powerLen / 500);
			batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
					eyesScale, eyesScale, skinAngleDraw);
		} else {
			// In flight the stored scale shrinks by 0.25 per second, so 1.5 returns to about 1
			// after two seconds. It stops once it is no longer above 1 and may end slightly below.
			if (eyesScaleX > 1f && getState() == BeetleState.INFLY) {
				eyesScaleX = eyesScaleX - (Gdx.graphics.getDeltaTime() * 0.25f);
				eyesScaleY = eyesScaleY - (Gdx.graphics.getDeltaTime() * 0.25f);
			}

			batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
					eyesScaleX, eyesScaleY, skinAngleDraw);
		}

		// Draw Mus
		batch.draw(musRegion, getX() + musXY.x, getY() + musXY.y, musOrXY.x, musOrXY.y, musWH.x, musWH.y, musScaleXY,
				musScaleXY, skinAngleDraw);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// This early return also blocks the BREAKING-to-EXPLODE switch below while any region is
		// missing.
		if (musRegion == null || eyesRegion == null || closedRegion == null || openRegion == null
				|| legsRegion == null)
			return;

		// isEggsInFly is asked about this beetle each frame; only once it returns false does the
		// state move on, after which nothing is drawn.
		if (getState() == BeetleState.BREAKING && !GameScreen.bManager.isEggsInFly(this)) {
			setState(BeetleState.EXPLODE);
		}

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
