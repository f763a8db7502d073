/*
 * Draws a beetle built from two atlas regions on top of the shared state and flight handling in
 * AbstractBeetle: a legs body and a second "tweens-mus" layer placed above it. setSkin must
 * succeed before draw renders anything. It looks up both regions in the folder's atlas, sizes the
 * actor to the legs region and gives both layers a pivot at the legs center, and clearSkin drops
 * the regions again. On each draw, BREAKING becomes EXPLODE once the beetle manager reports none
 * of this beetle's eggs still flying. In every other visible state, draw paints particles and the
 * skin, then advances flight.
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

public class FullTwinBeetle extends AbstractBeetle {
    // Part of twins
    private TextureRegion legsRegion;
    /**
     * Rotation and scale origin for the legs, which is the center of the legs region, set in
     * setSkin.
     */
    private Vector2 legsOrXY;
    private Vector2 legsXY;
    private Vector2 legsWH;

    // Part of twins
    private TextureRegion musRegion;
    /**
     * The second layer is always drawn at scale 1, so it does not follow the actor's scale the way
     * the legs layer does.
     */
    private final float musScaleXY = 1.0f;
    /**
     * Origin for the second layer: the legs center measured from this layer's own offset, so both
     * layers pivot on the same point.
     */
    private Vector2 musOrXY;
    private Vector2 musXY;
    private Vector2 musWH;

    private final ArrayList<String> names;
    private boolean enableTextureFilter = false;

    /**
     * Stores the rating directly as type, while the other constructor passes the specs map to
     * AbstractBeetle.init instead. Both start in SLEEP with an empty skin name.
     */
    public FullTwinBeetle(String name, String folderName, int rating, ArrayList<String> name2) {
        super(name, folderName);
        this.type = rating;
        this.names = name2;
        this.skinName = "";
        this.activeState = BeetleState.SLEEP;
    }

    public FullTwinBeetle(String name, String folderName, HashMap<String, Integer> beetleSpecs, ArrayList<String> name2) {
        super(name, folderName);
        super.init(beetleSpecs);
        this.names = name2;
        this.skinName = "";
        this.activeState = BeetleState.SLEEP;
    }

    @Override
    public ArrayList<String> getNames() {
        return names;
    }

    @Override
    public void onStateChanged(BeetleState newState) {
        super.onStateChanged(newState);
    }

    @Override
    public void clearSkin() {
        this.legsRegion = null;
        this.musRegion = null;
        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {
        try {
            // Both regions come from the same atlas path built from folderName. A
            // GdxRuntimeException from the lookup is logged and leaves every layout field unset.
            legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tweens");
            musRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("tweens-mus");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in FullTwinBeetle");
            return;
        }
        // findRegion gives null for a missing region name, so the method returns early and draw
        // keeps skipping this beetle.
        if (legsRegion == null || musRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in FullTwinBeetle");
            return;
        }
        // Regular state creation
        legsXY = new Vector2(0, 0);
        // The second layer sits 32 base units above the legs, scaled by the HD ratio, with no
        // horizontal offset.
        musXY = new Vector2(0 * GdxGame.HD_X_RATIO, 32 * GdxGame.HD_Y_RATIO);

        legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
        musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
        setWidth(legsWH.x);
        setHeight(legsWH.y);

        legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);
        // Example: a 64x64 legs region with HD_Y_RATIO 1 gives legsOrXY (32, 32) and musXY (0,
        // 32). That yields musOrXY (32, 0), which is the legs center as seen from the second
        // layer's corner.
        musOrXY = new Vector2(legsOrXY.x - musXY.x, legsOrXY.y - musXY.y);
    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        super.drawSkin(batch, parentAlpha);
        batch.setColor(this.getColor());
        // Legs are painted first, so the second layer covers them, and both rotate by the same
        // skinAngleDraw.
        batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        batch.draw(musRegion, getX() + musXY.x, getY() + musXY.y, musOrXY.x, musOrXY.y, musWH.x, musWH.y, musScaleXY, musScaleXY, skinAngleDraw);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        if ((legsRegion == null) || (musRegion == null))
            return;

        // A breaking beetle switches to EXPLODE only when the beetle manager reports that none of
        // its eggs are still flying.
        if (this.getState() == BeetleState.BREAKING && !GameScreen.bManager.isEggsInFly(this))
            this.setState(BeetleState.EXPLODE);

        // In SLEEP, EXPLODE, BREAKING and HIDDEN nothing is drawn and fly is not called.
        if (this.getState() != BeetleState.SLEEP &&
                this.getState() != BeetleState.EXPLODE &&
                this.getState() != BeetleState.BREAKING &&
                this.getState() != BeetleState.HIDDEN) {
            drawParticles(batch, parentAlpha);

            drawSkin(batch, parentAlpha);

            super.fly();
        }
    }
}
