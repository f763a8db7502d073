/*
 * Draws one of two twin beetle variants from a pair of atlas regions, a legs region and a "mus"
 * overlay, picked once by tweenType. setSkin loads both regions from the beetle folder's pack
 * atlas and sets the actor size from the legs region. It also works out origins so both parts turn
 * about the centre of the legs. draw renders nothing until setSkin has found both regions, or
 * while the beetle is asleep, hidden, breaking or exploding. It switches BREAKING to EXPLODE once
 * GameScreen.bManager reports none of this beetle's eggs in flight.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class TwinBeetle extends AbstractBeetle {
    /**
     * Fixed at construction: 1 selects the "tween1" and "tween1-mus" regions in setSkin, and any
     * other value selects the "tween2" pair.
     */
    private final int tweenType;
    private final float musScaleXY = 1f;
    private boolean enableTextureFilter = false;
    private TextureRegion legsRegion, musRegion;
    /**
     * Offsets, sizes and rotation origins for the two regions; setSkin fills them only after both
     * regions are found, and drawSkin reads them without null checks.
     */
    private Vector2 legsWH, musWH, legsXY, legsOrXY, musXY, musOrXY;

    public TwinBeetle(String beetleName, String skinsRootFolderName, HashMap<String, Integer> parameters, int tweenNumber) {
        super(beetleName, skinsRootFolderName);
        super.init(parameters);
        this.tweenType = tweenNumber;
        skinName = "";
        // Starts in SLEEP, a state in which draw renders nothing.
        activeState = BeetleState.SLEEP;
    }

    public TwinBeetle(String beetleName, String skinsRootFolderName, int attrPauseTime, int tweenType2) {
        super(beetleName, skinsRootFolderName);
        this.type = attrPauseTime;
        this.tweenType = tweenType2;
        skinName = "";
        activeState = BeetleState.SLEEP;
    }

    @Override
    public ArrayList<String> getNames() {
        return null;
    }

    @Override
    public void onStateChanged(BeetleState state) {
        super.onStateChanged(state);
    }

    @Override
    public void clearSkin() {
        legsRegion = null;
        musRegion = null;
        enableTextureFilter = false;

    }

    @Override
    public void setSkin() {
        if (tweenType == 1) {
            try {
                legsRegion = ImageCache.getManager()
                        .get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tween1");
                musRegion = ImageCache.getManager()
                        .get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tween1-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in TwinBeetle");
                return;
            }
            // findRegion returns null for an unknown name instead of throwing, so a missing region
            // is caught here and the offsets stay unset.
            if ((legsRegion == null) || (musRegion == null)) {
                Gdx.app.log("Skin not found!!! ", "in TwinBeetle");
                return;
            }
            legsXY = new Vector2(0f, 0f);
            musXY = new Vector2(-2f * GdxGame.HD_X_RATIO, 25f * GdxGame.HD_Y_RATIO);
        } else {
            try {
                legsRegion = ImageCache.getManager()
                        .get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tween2");
                musRegion = ImageCache.getManager()
                        .get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tween2-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in TwinBeetle");
                return;
            }
            if ((legsRegion == null) || (musRegion == null)) {
                Gdx.app.log("Skin not found!!! ", "in TwinBeetle");
                return;
            }
            legsXY = new Vector2(0f, 0f);
            // The tween2 overlay sits 36 scaled units up against 25 for tween1; both variants
            // shift it 2 units left.
            musXY = new Vector2(-2f * GdxGame.HD_X_RATIO, 36f * GdxGame.HD_Y_RATIO);
        }

        legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
        musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
        // Actor width and height come from the legs region alone.
        setWidth(legsWH.x);
        setHeight(legsWH.y);

        legsOrXY = new Vector2(legsWH.x / 2f, legsWH.y / 2f);

        // The overlay origin is the legs centre expressed relative to the overlay's own corner, so
        // both parts rotate about one point; e.g. an 80x60 legs region gives legsOrXY (40, 30),
        // and with both HD ratios at 1 and tween1's musXY (-2, 25) this yields (42, 5).
        musOrXY = new Vector2(legsOrXY.x - musXY.x, legsOrXY.y - musXY.y);
    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        super.drawSkin(batch, parentAlpha);

        batch.setColor(getColor());

        // Legs use the actor's scale, while the overlay keeps the fixed musScaleXY, so scaling the
        // actor resizes only the legs; both use skinAngleDraw.
        batch.draw(legsRegion, legsXY.x + getX(), legsXY.y + getY(), legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y, getScaleX(), getScaleY(),
                skinAngleDraw);

        batch.draw(musRegion, musXY.x + getX(), musXY.y + getY(), musOrXY.x, musOrXY.y, musWH.x, musWH.y, musScaleXY, musScaleXY,
                skinAngleDraw);

    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Regions are null before setSkin succeeds and after clearSkin, so this check also keeps
        // drawSkin from reading unset vectors.
        if (legsRegion == null || musRegion == null) return;

        // A breaking twin becomes EXPLODE only once none of its eggs are still in flight; until
        // then it stays BREAKING and is skipped below.
        if (getState() == BeetleState.BREAKING && !GameScreen.bManager.isEggsInFly(this)) {

            setState(BeetleState.EXPLODE);
        }

        if (getState() == BeetleState.SLEEP || getState() == BeetleState.EXPLODE || getState() == BeetleState.BREAKING || getState() == BeetleState.HIDDEN) {

            return;
        }
        drawParticles(batch, parentAlpha);

        drawSkin(batch, parentAlpha);

        // fly() runs only on frames where the beetle was actually drawn, after its skin.
        super.fly();
    }
}
