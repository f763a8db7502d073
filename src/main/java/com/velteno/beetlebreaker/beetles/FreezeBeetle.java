/*
 * Draws a two-part beetle, a closed body and eyes that grow with slingshot pull. setSkin loads
 * both regions from the skin atlas and precomputes offsets, sizes and rotation origins, and draw
 * does nothing until both exist. On each drawn frame, BREAKING is turned straight into EXPLODE,
 * and outside the SLEEP, EXPLODE, BREAKING and HIDDEN states draw renders particles and the skin
 * and then advances flight. State changes pass to the base class unchanged, and getNames supplies
 * no list.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Beetle class with fly logic
 */
public class FreezeBeetle extends AbstractBeetle {

    /**
     * The body uses the freeze-closed region; both parts rotate about the body's centre.
     */
    private TextureRegion legsRegion;
    private TextureRegion eyesRegion;

    private Vector2 legsXY;
    private Vector2 eyesXY;

    private Vector2 legsWH;
    private Vector2 eyesWH;

    private Vector2 legsOrXY;
    private Vector2 eyesOrXY;

    private int eyesScaleX;
    private float eyesScaleY;
    private float eyesScale;
    private boolean enableTextureFilter = false;

    private float powerLen;

    /**
     * The base class init reads the settings from params, and the beetle starts asleep, so nothing
     * is drawn until its state changes.
     */
    public FreezeBeetle(String gameSkin, String skinName, HashMap<String, Integer> params) {
        super(gameSkin, skinName);
        super.init(params);
        this.skinName = "";
        this.activeState = BeetleState.SLEEP;
    }

    @Override
    public ArrayList<String> getNames() {
        // No name list exists for this beetle, so callers get null.
        return null;
    }

    @Override
    public void onStateChanged(BeetleState newState) {
        super.onStateChanged(newState);
    }

    // releasing skin regions
    @Override
    public void clearSkin() {

        legsRegion = null;
        eyesRegion = null;
        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {

        // If the atlas lookup throws, the error is logged and no geometry is built, so draw stays
        // blank.
        try {

            legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("freeze-closed");
            eyesRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class)
                    .findRegion("freeze-eyes");


        } catch (GdxRuntimeException e) {

            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in FreezeBeetle");

            return;
        }

        if (legsRegion != null && eyesRegion != null) {
            legsXY = new Vector2(0, 0);
            // The eye offset is in HD-scaled units relative to the body's lower left corner.
            eyesXY = new Vector2(14*GdxGame.HD_X_RATIO, 29 * GdxGame.HD_Y_RATIO);
            legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
            eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
            setWidth(legsWH.x);
            setHeight(legsWH.y);
            // The eye origin is the body centre minus the eye offset: with a 60x80 body and ratios
            // of 1, eyes at (14,29) get origin (16,11).
            legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);
            eyesOrXY = new Vector2(legsOrXY.x - eyesXY.x, legsOrXY.y - eyesXY.y);
        } else Gdx.app.log("Skin not found!!! ", "in FreezeBeetle");
    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        super.drawSkin(batch, parentAlpha);
        batch.setColor(getColor());

        //drawing legs
        batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y,
                getScaleX(), getScaleY(), this.skinAngleDraw
        );


        // scaling eyes according to shot power
        powerLen = Slingshot.getSlingshotPower().len();
        // A slingshot length is never negative, so the pull-driven size applies in every state
        // except ANIM_TO_FLY: scale 1 with pull 300 gives 1.6.
        if (powerLen >= 0 && getState() != BeetleState.ANIM_TO_FLY) {

            eyesScale = getScaleX()+(powerLen) / 500f;

            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
                    eyesScale, eyesScale, this.skinAngleDraw
            );

            //else - shrink eyes back while flying
        } else {

            if (eyesScaleX > 1 && getState() == BeetleState.INFLY) {

                eyesScaleX -= Gdx.graphics.getDeltaTime() * 0.25f;
                eyesScaleY -= Gdx.graphics.getDeltaTime() * 0.25f;
            }


            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y,
                    eyesScaleX, eyesScaleY, this.skinAngleDraw
            );

        }
    }

    //check states of beetle
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // BREAKING becomes EXPLODE on the first frame drawn, without checking for eggs in flight.
        if (legsRegion != null && eyesRegion != null) {
//checking beetle state inside draw
            if(getState() == BeetleState.BREAKING)
            {
                //setting state to EXPLODE
                setState(BeetleState.EXPLODE);
            }
            // The empty branch means these states neither draw nor advance flight.
            if (getState() == BeetleState.SLEEP || getState() == BeetleState.EXPLODE
                    || getState() == BeetleState.BREAKING || getState() == BeetleState.HIDDEN) {
            }else {
                drawParticles(batch, parentAlpha);
                drawSkin(batch, parentAlpha);
                // Flight moves on once per drawn frame, after rendering.
                super.fly();
            }
        }
    }
}
