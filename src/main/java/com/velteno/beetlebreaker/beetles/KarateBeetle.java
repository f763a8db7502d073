/*
 * Draws a beetle from five atlas regions (legs, closed shell, open shell, back and eyes), and its
 * eyes react to the slingshot pull. setSkin must succeed before draw renders anything; it sizes
 * the actor to the legs region and gives every layer an origin at the legs center. onStateChanged
 * keeps the shared drawClosed flag and eye scale in step with the state. The shell shows open only
 * in INFLY, and entering ANIM_TO_FLY enlarges the eyes by the current slingshot power. drawSkin
 * reads the slingshot power every frame, so the eyes grow while the player aims and shrink back
 * gradually in flight.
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

public class KarateBeetle extends AbstractBeetle {
    //Part of karates
    private TextureRegion eyesRegion;
    private Vector2 eyesOrXY;
    private Vector2 eyesXY;
    private Vector2 eyesWH;
    /**
     * Eye scale used outside live aiming. It is reset to 1 on ACTIVE, raised on ANIM_TO_FLY and
     * lowered during INFLY.
     */
    private float eyesScaleX;
    private float eyesScaleY;
    /**
     * Recomputed each aiming frame as the actor scale plus the power length divided by 500.
     */
    private float eyesScale; // power impact on eye size
    private float powerLen; // len of trajectory

    //Part of karates
    private TextureRegion closedRegion;
    private Vector2 closedOrXY;
    private Vector2 closedXY;
    private Vector2 closedWH;

    //Part of karates
    private TextureRegion openRegion;
    private Vector2 openOrXY;
    private Vector2 openXY;
    private Vector2 openWH;

    //Part of karates
    private TextureRegion legsRegion;
    private Vector2 legsOrXY;
    private Vector2 legsXY;
    private Vector2 legsWH;

    private TextureRegion backRegion;
    private Vector2 backOrXY;
    private Vector2 backXY;
    private Vector2 backWH;

    private final ArrayList<String> name2;
    /**
     * True in every state except INFLY. It selects which shell layers drawSkin paints and whether
     * the eyes track the live slingshot power.
     */
    private boolean drawClosed;
    private boolean enableTextureFilter = false;

    /**
     * Starts closed and asleep and stores the rating directly as type, while the other constructor
     * hands the specs map to AbstractBeetle.init.
     */
    public KarateBeetle(String name, String folderName, int rating, ArrayList<String> name2) {
        super(name, folderName);
        this.drawClosed = true;
        this.type = rating;
        this.name2 = name2;
        this.activeState = BeetleState.SLEEP;
    }

    public KarateBeetle(String name, String folderName, HashMap<String, Integer> beetleSpecs, ArrayList<String> name2) {
        super(name, folderName);
        this.drawClosed = true;
        super.init(beetleSpecs);
        this.name2 = name2;
        this.activeState = BeetleState.SLEEP;
    }

    /**
     * Returns the same list as getNames.
     */
    public ArrayList<String> getName2() {
        return name2;
    }

    @Override
    public void clearSkin() {
        eyesRegion = null;
        closedRegion = null;
        openRegion = null;
        legsRegion = null;
        backRegion = null;
        enableTextureFilter = false;
    }

    @Override
    public void setSkin() {
        try {
            // All five regions come from one atlas path built from folderName. A lookup exception
            // is logged and leaves the layout fields unset.
            this.eyesRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("karate-eyes");
            this.closedRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("karate-closed");
            this.openRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("karate-opened");
            this.legsRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("karate-legs");
            this.backRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("karate-back");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in KarateBeetle");
            return;
        }
        // All five regions are required; if any is null the layout stays unset and draw skips the
        // beetle.
        if (eyesRegion == null || closedRegion == null || openRegion == null || backRegion == null || legsRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in KarateBeetle");
            return;
        }
        // Regular state creation

        backXY = new Vector2(9 * GdxGame.HD_X_RATIO, 26 * GdxGame.HD_Y_RATIO);
        eyesXY = new Vector2(3 * GdxGame.HD_X_RATIO, 10 * GdxGame.HD_Y_RATIO);
        closedXY = new Vector2(5 * GdxGame.HD_X_RATIO, 0);
        openXY = new Vector2(-12 * GdxGame.HD_X_RATIO, 0);
        legsXY = new Vector2(-1 * GdxGame.HD_X_RATIO, 0);

        eyesWH = new Vector2(eyesRegion.getRegionWidth(), eyesRegion.getRegionHeight());
        closedWH = new Vector2(closedRegion.getRegionWidth(), closedRegion.getRegionHeight());
        openWH = new Vector2(openRegion.getRegionWidth(), openRegion.getRegionHeight());
        backWH = new Vector2(backRegion.getRegionWidth(), backRegion.getRegionHeight());
        legsWH = new Vector2(legsRegion.getRegionWidth(), legsRegion.getRegionHeight());
        setWidth(legsWH.x);
        setHeight(legsWH.y);

        legsOrXY = new Vector2(legsWH.x / 2, legsWH.y / 2);
        // Each origin is the legs center minus the layer's offset, so all layers rotate about one
        // point. For example, a 40x50 legs region gives legsOrXY (20, 25), and with ratio 1
        // closedXY (5, 0) yields closedOrXY (15, 25).
        closedOrXY = new Vector2(legsOrXY.x - closedXY.x, legsOrXY.y - closedXY.y);
        openOrXY = new Vector2(legsOrXY.x - openXY.x, legsOrXY.y - openXY.y);
        eyesOrXY = new Vector2(legsOrXY.x - eyesXY.x, legsOrXY.y - eyesXY.y);
        backOrXY = new Vector2(legsOrXY.x - backXY.x, legsOrXY.y - backXY.y);
    }

    @Override
    public void onStateChanged(BeetleState newState) {
        // Entering ACTIVE restores the eyes to normal size.
        if (newState == BeetleState.ACTIVE) {
            eyesScaleX = 1.0f;
            eyesScaleY = 1.0f;
        }
        if (newState == BeetleState.ANIM_TO_FLY) {
            // The power is added to the current value, not assigned. For example, a power vector
            // of length 250 adds 0.5, taking eyes at 1.0 to 1.5.
            eyesScaleX += Slingshot.getSlingshotPower().len() / 500;
            eyesScaleY = eyesScaleX;
        }
        if (newState == BeetleState.INFLY)
            drawClosed = false;
        else
            drawClosed = true;

        // The parent handler runs after the local eye and shell fields are updated.
        super.onStateChanged(newState);
    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        super.drawSkin(batch, parentAlpha);
        batch.setColor(this.getColor());
        batch.draw(legsRegion, getX() + legsXY.x, getY() + legsXY.y, legsOrXY.x, legsOrXY.y, legsWH.x, legsWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        // The closed shell is painted in both branches; in flight the open shell and back are
        // painted over it.
        if (drawClosed) {
            batch.draw(closedRegion, getX() + closedXY.x, getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x, closedWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        }
        else {
            batch.draw(closedRegion, getX() + closedXY.x, getY() + closedXY.y, closedOrXY.x, closedOrXY.y, closedWH.x, closedWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
            batch.draw(openRegion, getX() + openXY.x, getY() + openXY.y, openOrXY.x, openOrXY.y, openWH.x, openWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
            batch.draw(backRegion, getX() + backXY.x, getY() + backXY.y, backOrXY.x, backOrXY.y, backWH.x, backWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
        }
        // If trajectory is exist then eyes are follow with finger
        powerLen = Slingshot.getSlingshotPower().len();
        // A vector length is at least zero, so this branch is chosen by drawClosed and the state:
        // outside INFLY and ANIM_TO_FLY the eyes follow the live power. For example, actor scale 1
        // and power length 100 give eyesScale 1.2.
        if ((powerLen >= 0) && drawClosed && getState() != BeetleState.ANIM_TO_FLY) {
            eyesScale = this.getScaleX() + powerLen / 500;
            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScale, eyesScale, skinAngleDraw);
        }
        else {  // If trajectory not exist then determinate if eye scale down to initial size
            // Only in flight do the eyes shrink, by 0.25 per second of frame time, so from 1.5
            // they reach 1 after about two seconds. The check comes before the subtraction, so the
            // last step can end slightly below 1.
            if (eyesScaleX > 1 && getState() == BeetleState.INFLY) {
                eyesScaleX -= Gdx.graphics.getDeltaTime() * .25f;
                eyesScaleY -= Gdx.graphics.getDeltaTime() * .25f;
            }
            // In ANIM_TO_FLY this shows the enlarged scale fixed by onStateChanged.
            batch.draw(eyesRegion, getX() + eyesXY.x, getY() + eyesXY.y, eyesOrXY.x, eyesOrXY.y, eyesWH.x, eyesWH.y, eyesScaleX, eyesScaleY, skinAngleDraw);
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Any missing region, as after clearSkin or a failed setSkin, skips the whole frame.
        if ((legsRegion == null) || (eyesRegion == null) || (openRegion == null) || (closedRegion == null) || (backRegion == null))
            return;

        // BREAKING becomes EXPLODE only when the beetle manager reports that none of this beetle's
        // eggs are still flying.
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

    @Override
    public ArrayList<String> getNames() {
        return name2;
    }
}
