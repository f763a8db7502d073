/*
 * Draws a beetle made of three atlas regions (closed, eyes and mus) whose eyes grow with slingshot
 * power and shrink again in flight. setSkin must run first: it fetches the regions from the
 * folder's atlas and computes each part's offset, size and rotation origin, and draw does nothing
 * while any region is null. onStateChanged sets the eye scale and the drawClosed flag, and
 * drawSkin reads them each frame. draw uses the current state to decide whether to draw and call
 * fly. The list given to a constructor is kept as name2 and returned by both getName2 and
 * getNames.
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

public class MinerBeetle extends AbstractBeetle {

    private TextureRegion musRegion, eyesRegion, closedRegion;
    private Vector2 musXY, eyesXY, closedXY; // Positions on screen
    private Vector2 musWH, eyesWH, closedWH; // Region boundaries
    private Vector2 musOrXY, eyesOrXY, closedOrXY; // Origin positions
    /**
     * eyesScaleX and eyesScaleY hold the eye scale fixed when the beetle starts to fly; powerLen
     * and eyesScale are recomputed on every drawSkin call.
     */
    private float eyesScaleX, eyesScaleY, powerLen, eyesScale;
    /**
     * False only while the state is INFLY, as set in onStateChanged.
     */
    private boolean drawClosed = true;
    private final float musScaleXY = 1.0f;
    private boolean enableTextureFilter = false;

    private final ArrayList<String> name2;

    /**
     * Sets type directly; like the other constructor it starts in SLEEP, which draw skips until
     * the state changes.
     */
    public MinerBeetle(String name, String resourcesFolder, int Type, ArrayList<String> name1) {

        super(name, resourcesFolder);
        type = Type;
        name2 = name1;
        skinName = "";
        activeState = BeetleState.SLEEP;
    }

    /**
     * Takes its values from init(map) instead of assigning type here.
     */
    public MinerBeetle(String name, String resourcesFolder, HashMap<String, Integer> map, ArrayList<String> str) {

        super(name, resourcesFolder);

        super.init(map);
        name2 = str;
        skinName = "";

        activeState = BeetleState.SLEEP;
    }

    public ArrayList<String> getName2() {
        return name2;
    }

    @Override
    public void clearSkin() {
        musRegion = null;
        eyesRegion = null;
        closedRegion = null;

        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {

        // AssetManager.get throws GdxRuntimeException when the atlas is not loaded; the catch then
        // returns with no offsets or sizes computed.
        try {
            musRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("miner-mus");
            eyesRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("miner-eyes");
            closedRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion("miner-closed");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in MinerBeetle");
            return;
        }

        // findRegion returns null for a missing name, and earlier regions may already be set; draw
        // checks the same three regions, so a partial skin is never drawn.
        if (musRegion == null || eyesRegion == null || closedRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in MinerBeetle");
            return;
        }

        // Get position of mus
        musXY = new Vector2(1.0f * GdxGame.HD_X_RATIO, 35f * GdxGame.HD_Y_RATIO);
        // Get position of eyes
        eyesXY = new Vector2(2f * GdxGame.HD_X_RATIO, 39f * GdxGame.HD_Y_RATIO);
        // Get position of closed
        closedXY = new Vector2(0, 0);

        // Get size of mus
        musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
        // Get size of eyes
        eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
        // Get size of closed
        closedWH = new Vector2(closedRegion.getRegionWidth(), closedRegion.getRegionHeight());
        // Bounds come from the closed region, drawn at offset (0,0). Each origin computed below is
        // the closed region's center minus that part's offset, so all parts rotate about one
        // point. For example, a 100 by 80 closed region has origin (50, 40), and mus at (1, 35),
        // taking both ratios as 1, gets origin (49, 5).
        setWidth(closedWH.x);
        setHeight(closedWH.y);

        // Get origin position of closed
        closedOrXY = new Vector2(closedWH.x / 2.0f, closedWH.y / 2.0f);
        // Get origin position of mus
        musOrXY = new Vector2(closedOrXY.x - musXY.x, closedOrXY.y - musXY.y);
        // Get origin position of eyes
        eyesOrXY = new Vector2(closedOrXY.x - eyesXY.x, closedOrXY.y - eyesXY.y);

    }

    /**
     * ACTIVE resets the eye scale to 1. ANIM_TO_FLY adds the current power length / 500 to the
     * stored value: from 1.0 with power 250 it becomes 1.5. That value stays fixed until flight
     * shrinks it.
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
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {

        super.drawSkin(batch, parentAlpha);

        // Draw closed region
        TextureRegion regionClosed = this.closedRegion;
        // This tint applies to every draw below and stays set on the batch after this method
        // returns.
        batch.setColor(this.getColor());

        // Drawn first, so the eyes and mus appear on top of it.
        batch.draw(regionClosed, this.getX() + closedXY.x, this.getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x, closedWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);

        powerLen = Slingshot.getSlingshotPower().len();
        // Draw eyes
        if ((powerLen >= 0) && drawClosed && (this.getState() != BeetleState.ANIM_TO_FLY)) {
            eyesScale = this.getScaleX() + (powerLen / 500f);
            TextureRegion regionEyes = this.eyesRegion;

            batch.draw(regionEyes, this.getX() + eyesXY.x, this.getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScale, eyesScale, skinAngleDraw);
        } else {
            // In flight the stored scale drops by 0.25 per second of frame time while it is above
            // 1.0, so 1.5 takes about two seconds. The last step can end slightly below 1.0. In
            // ANIM_TO_FLY the stored value is drawn unchanged.
            if ((eyesScaleX > 1.0f) && (this.getState() == BeetleState.INFLY)) {
                eyesScaleX = eyesScaleX - Gdx.graphics.getDeltaTime() * 0.25f;
                eyesScaleY = eyesScaleY - Gdx.graphics.getDeltaTime() * 0.25f;
            }
            TextureRegion regionEyes = this.eyesRegion;
            batch.draw(regionEyes, this.getX() + eyesXY.x, this.getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScaleX, eyesScaleY, skinAngleDraw);
        }

        // Draw mus

        TextureRegion regionMus = this.musRegion;
        // Mus always uses the fixed scale 1, not the actor's scale.
        batch.draw(regionMus, this.getX() + musXY.x, this.getY() + musXY.y, musOrXY.x, musOrXY.y, musWH.x, musWH.y, musScaleXY, musScaleXY, skinAngleDraw);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        if ((musRegion == null) || (eyesRegion == null) || (closedRegion == null))
            return;

        // BREAKING becomes EXPLODE once bManager reports no eggs in flight for this beetle.
        // Nothing is drawn on that frame, because EXPLODE is excluded below.
        if ((this.getState() == BeetleState.BREAKING) && !GameScreen.bManager.isEggsInFly(this)) {
            this.setState(BeetleState.EXPLODE);
        }

        // fly is called only in the states that are drawn, once per draw call.
        if ((this.getState() != BeetleState.SLEEP) && (this.getState() != BeetleState.EXPLODE) && (this.getState() != BeetleState.BREAKING) && (this.getState() != BeetleState.HIDDEN)) {
            this.drawParticles(batch, parentAlpha);
            this.drawSkin(batch, parentAlpha);
            super.fly();
        }
    }

    /**
     * Returns the same list as getName2.
     */
    @Override
    public ArrayList<String> getNames() {
        return name2;
    }
}
