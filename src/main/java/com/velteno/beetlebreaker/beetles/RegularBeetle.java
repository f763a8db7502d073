/*
 * Draws a beetle made of six atlas regions (legs, back, closed or opened, mus and eyes) whose eyes
 * react to slingshot power. setSkin must run first to fetch the regions and compute each part's
 * offset, size and rotation origin, and draw does nothing while any region is null. onStateChanged
 * sets the eye scale and the drawClosed flag, and drawSkin uses them to choose between the closed
 * and opened regions and to size the eyes. draw uses the current state to decide whether to draw
 * and call fly. getNames returns null.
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

public class RegularBeetle extends AbstractBeetle {

    private TextureRegion legsRegion, musRegion, eyesRegion, openedRegion, closedRegion, backRegion;
    private Vector2 legsXY, musXY, eyesXY, openedXY, closedXY, backXY;            // Positions on screen
    private Vector2 legsWH, musWH, eyesWH, openedWH, closedWH, backWH;            // Region boundaries
    private Vector2 legsOrXY, musOrXY, eyesOrXY, openedOrXY, closedOrXY, backOrXY; // Origin positions
    /**
     * eyesScaleX and eyesScaleY hold the eye scale fixed at takeoff; powerLen and eyesScale are
     * recomputed on every drawSkin call.
     */
    private float eyesScaleX, eyesScaleY, powerLen, eyesScale;
    /**
     * False only while INFLY; drawSkin then draws the opened region in place of the closed one.
     */
    private boolean drawClosed = true;
    private final float musScaleXY = 1.0f;
    private boolean enableTextureFilter = false;

    /**
     * Sets type directly; both constructors start in SLEEP, which draw does not render.
     */
    public RegularBeetle(String name, String resourcesFolder, int Type) {

        super(name, resourcesFolder);
        type = Type;
        skinName = "";
        activeState = BeetleState.SLEEP;
    }

    /**
     * Takes its values from init(map) instead of assigning type here.
     */
    public RegularBeetle(String name, String resourcesFolder, HashMap<String, Integer> map) {

        super(name, resourcesFolder);

        super.init(map);
        skinName = "";

        activeState = BeetleState.SLEEP;
    }

    /**
     * ACTIVE resets the eyes to scale 1. ANIM_TO_FLY adds power length / 500 to the stored scale,
     * so 1.0 with power 250 becomes 1.5; the Y scale copies X. Every state except INFLY sets
     * drawClosed back to true before the base class handles the change.
     */
    @Override
    public void onStateChanged(BeetleState newState) {

        if (newState == BeetleState.ACTIVE) {
            eyesScaleX = 1.0f;
            eyesScaleY = 1.0f;
        }

        if (newState == BeetleState.ANIM_TO_FLY) {
            eyesScaleX = eyesScaleX + (Slingshot.getSlingshotPower().len() / 500f);
            eyesScaleY = eyesScaleX;
        }

        if (newState == BeetleState.INFLY) {
            drawClosed = false;
        } else {
            drawClosed = true;
        }
        super.onStateChanged(newState);

    }

    @Override
    public void clearSkin() {
        legsRegion = null;
        musRegion = null;
        eyesRegion = null;
        openedRegion = null;
        closedRegion = null;
        backRegion = null;

        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {

        // All six lookups use the same atlas path. If the atlas is not loaded, AssetManager.get
        // throws and the method returns before any offsets or sizes are set.
        try {
            legsRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-legs");
            musRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-mus");
            eyesRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-eyes");
            openedRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-opened");
            closedRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-closed");
            backRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("regular-back");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in RegularBeetle");
            return;
        }

        // Any missing region ends setup here, though others may already be assigned. draw checks
        // all six, so a partial skin is never drawn.
        if ((legsRegion == null) || (musRegion == null) || (eyesRegion == null) || (backRegion == null) || (openedRegion == null) || (closedRegion == null)) {
            Gdx.app.log("Skin not found!!! ", "in RegularBeetle");
            return;
        }

        // Get position of legs
        legsXY = new Vector2(0, 0);
        // Get position of mus
        musXY = new Vector2(10f * GdxGame.HD_X_RATIO, 5f * GdxGame.HD_Y_RATIO);
        // Get position of eyes
        eyesXY = new Vector2(13f * GdxGame.HD_X_RATIO, 29f * GdxGame.HD_Y_RATIO);
        // Get position of opened
        openedXY = new Vector2(6f * GdxGame.HD_X_RATIO, -2f * GdxGame.HD_Y_RATIO);
        // Get position of closed
        closedXY = new Vector2(7f * GdxGame.HD_X_RATIO, -2f * GdxGame.HD_Y_RATIO);
        // Get position of back
        backXY = new Vector2(15f * GdxGame.HD_X_RATIO, 28f * GdxGame.HD_Y_RATIO);

        // Get size of legs
        legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
        // Get size of mus
        musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
        // Get size of eyes
        eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
        // Get size of opened
        openedWH = new Vector2(openedRegion.getRegionWidth(), openedRegion.getRegionHeight());
        // Get size of closed
        closedWH = new Vector2(closedRegion.getRegionWidth(), closedRegion.getRegionHeight());
        // Get size of back
        backWH = new Vector2(backRegion.getRegionWidth(), backRegion.getRegionHeight());
        // Bounds come from the legs region at offset (0,0). Every origin computed below is the
        // legs center minus that part's offset, so all parts rotate about one point. For example,
        // 80 by 60 legs give origin (40, 30), and eyes at (13, 29), taking both ratios as 1, get
        // origin (27, 1).
        setWidth(legsWH.x);
        setHeight(legsWH.y);

        // Get origin position of legs
        legsOrXY = new Vector2(legsWH.x / 2f, legsWH.y / 2f);
        // Get origin position of mus
        musOrXY = new Vector2(legsOrXY.x - musXY.x, legsOrXY.y - musXY.y);
        // Get origin position of eyes
        eyesOrXY = new Vector2(legsOrXY.x - eyesXY.x, legsOrXY.y - eyesXY.y);
        // Get origin position of opened
        openedOrXY = new Vector2(legsOrXY.x - openedXY.x, legsOrXY.y - openedXY.y);
        // Get origin position of closed
        closedOrXY = new Vector2(legsOrXY.x - closedXY.x, legsOrXY.y - closedXY.y);
        // Get origin position of back
        backOrXY = new Vector2(legsOrXY.x - backXY.x, legsOrXY.y - backXY.y);

    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {

        super.drawSkin(batch, parentAlpha);

        // Draw legs
        TextureRegion regionLegs = this.legsRegion;
        // One tint is applied to every part, and it stays set on the batch afterwards.
        batch.setColor(this.getColor());
        // Draw order sets the layering: legs, back, closed or opened, mus, then eyes on top.
        batch.draw(regionLegs, this.getX() + legsXY.x, this.getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);

        // Draw back
        TextureRegion regionBack = this.backRegion;
        batch.draw(regionBack, this.getX() + backXY.x, this.getY() + backXY.y, backOrXY.x, backOrXY.y, backWH.x, backWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);

        // Draw opened or closed region
        if (drawClosed) {
            // Only one of the two regions is drawn per frame; they have different offsets, so each
            // keeps its own origin.
            TextureRegion regionClosed = this.closedRegion;
            batch.draw(regionClosed, this.getX() + closedXY.x, this.getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x, closedWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        } else {
            TextureRegion regionOpened = this.openedRegion;
            batch.draw(regionOpened, this.getX() + openedXY.x, this.getY() + openedXY.y, openedOrXY.x, openedOrXY.y, openedWH.x, openedWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        }

        // Draw mus

        TextureRegion regionMus = this.musRegion;
        // Mus always uses the fixed scale 1, not the actor's scale.
        batch.draw(regionMus, this.getX() + musXY.x, this.getY() + musXY.y, musOrXY.x, musOrXY.y, musWH.x, musWH.y, musScaleXY, musScaleXY, skinAngleDraw);

        powerLen = Slingshot.getSlingshotPower().len();
        // Draw eyes
        if ((powerLen >= 0) && drawClosed && (this.getState() != BeetleState.ANIM_TO_FLY)) {
            // A length is never negative, so this branch runs whenever drawClosed is true and the
            // state is not ANIM_TO_FLY. The eyes then follow live power: actor scale 1 and power
            // 100 give 1.2.
            eyesScale = this.getScaleX() + (powerLen / 500f);
            TextureRegion regionEyes = this.eyesRegion;

            batch.draw(regionEyes, this.getX() + eyesXY.x, this.getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScale, eyesScale, skinAngleDraw);
        } else {
            // In flight the stored scale falls by 0.25 per second of frame time while it is above
            // 1.0; from 1.5 this takes about two seconds and can end just below 1.0. In
            // ANIM_TO_FLY the stored value is drawn unchanged.
            if ((eyesScaleX > 1.0f) && (this.getState() == BeetleState.INFLY)) {
                eyesScaleX = eyesScaleX - Gdx.graphics.getDeltaTime() * 0.25f;
                eyesScaleY = eyesScaleY - Gdx.graphics.getDeltaTime() * 0.25f;
            }
            TextureRegion regionEyes = this.eyesRegion;
            batch.draw(regionEyes, this.getX() + eyesXY.x, this.getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScaleX, eyesScaleY, skinAngleDraw);
        }

    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // Also protects drawSkin from offsets that setSkin never computed.
        if ((legsRegion == null) || (musRegion == null) || (eyesRegion == null) || (openedRegion == null) || (closedRegion == null) || (backRegion == null))
            return;

        // BREAKING switches to EXPLODE once bManager reports no eggs in flight for this beetle.
        // EXPLODE is excluded below, so nothing is drawn on that frame.
        if ((this.getState() == BeetleState.BREAKING) && !GameScreen.bManager.isEggsInFly(this)) {
            this.setState(BeetleState.EXPLODE);
        }

        // Particles are drawn before the skin, so they appear beneath it. fly runs only in these
        // drawn states.
        if ((this.getState() != BeetleState.SLEEP) && (this.getState() != BeetleState.EXPLODE) && (this.getState() != BeetleState.BREAKING) && (this.getState() != BeetleState.HIDDEN)) {
            this.drawParticles(batch, parentAlpha);
            this.drawSkin(batch, parentAlpha);
            super.fly();
        }
    }

    /**
     * Returns null, so callers must handle a missing list.
     */
    @Override
    public ArrayList<String> getNames() {
        return null;
    }
}
