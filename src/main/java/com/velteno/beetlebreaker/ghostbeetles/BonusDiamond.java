/*
 * Draws a diamond bonus with a four-frame sparkle overlay. When the bonus is not static and is in
 * an active state, it keeps the bonus turning around the target held in
 * GameScreen.objectToDestroy. setSkin loads the sprite and the four sparkle regions and
 * precomputes their offsets, sizes and pivots. playBlick restarts the sparkle timer, and each draw
 * call advances it and picks the frame to show. recalcCoordinates turns the unrotated actor
 * position into xRotated and yRotated, which draw, getCenter and the position getters share; its
 * pivot is cached on first use and recomputed only after resetOrigin clears it.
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

public class BonusDiamond extends AbstractBonusBeetle {

    /**
     * Sparkle geometry per frame: XY is the offset from the sprite's drawn position, WH the drawn
     * size, and OrXY the rotation origin relative to that offset. All are built in setSkin and
     * stay null if any region is missing.
     */
    private Vector2 blick0XY, blick1XY, blick2XY, blick3XY;
    private Vector2 blick0WH, blick1WH, blick2WH, blick3WH;
    private TextureRegion blick0Region, blick1Region, blick2Region, blick3Region;
    private Vector2 blick0OrXY, blick1OrXY, blick2OrXY, blick3OrXY;
    /**
     * Flags for which sparkle frame the current draw shows; calcNextBlickFrame's time windows do
     * not overlap, so at most one is true at a time.
     */
    private boolean blick0Visible = false;
    private boolean blick1Visible = false;
    private boolean blick2Visible = false;
    private boolean blick3Visible = false;

    /**
     * Seconds since playBlick started the sparkle; it advances only while isAnimationActive, which
     * switches off once the timer reaches 0.4.
     */
    private float blickTimer = 0f;
    private boolean isAnimationActive = false;
    /**
     * Set by recalcCoordinates only when it computes a new pivot, from a point-in-polygon test
     * against the target.
     */
    private boolean isInsideOfArmor = false;


    /**
     * Cached rotation pivot, where (0, 0) means not yet computed, so a pivot that really lands on
     * (0, 0) is recomputed on every call.
     */
    private float originXRotated, originYRotated;
    /**
     * Rotated draw position written by recalcCoordinates and read by draw, getCenter and the
     * position getters when the bonus is not static.
     */
    private float xRotated, yRotated;
    private float cos, sin;


    private boolean enableTextureFilter = false;    // texture filter is disabled


    public BonusDiamond(String name, String skinName) {
        super(name, skinName);
    }


    @Override
    public void clearSkin() {
        // Dropping the sparkle regions makes draw return before drawing anything, the main sprite
        // included, until setSkin loads them again.
        super.clearSkin();

        blick0Region = null;
        blick1Region = null;
        blick2Region = null;
        blick3Region = null;


        enableTextureFilter = false;
    }


    @Override
    public void act(float delta) {
        if (!GameScreen.isGamePaused()) {       // skip updates while the game is paused
            super.act(delta);
        }
    }


    @Override
    public void setSkin() {
        super.setSkin();        // set main skin

        // try to load requests assets
        try {
            // All four lookups hit the same atlas. If one throws, the regions found before it stay
            // set, but draw still skips the bonus because it needs all four.
            blick0Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block0");
            blick1Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block1");
            blick2Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block2");
            blick3Region = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("star-block3");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in BonusDiamond");
            return;
        }

        // findRegion yields null for a name missing from a loaded atlas, which the catch cannot
        // see. The offsets (scaled by the HD ratios), sizes (raw region pixels, with a pixel or
        // two of padding on some frames) and origins are built only when all four regions exist.
        // Each origin is the beetle's origin minus the frame offset, so every sparkle rotates
        // about the same world point as the main sprite. The origin is read once here, so later
        // origin changes are not picked up.
        if (blick0Region == null || blick1Region == null || blick2Region == null || blick3Region == null) {
            Gdx.app.log("Skin not found!!! ", "in BonusDiamond");
        } else {
            // set up blick0XY
            blick0XY = new Vector2(0 * GdxGame.HD_X_RATIO, 4f * GdxGame.HD_Y_RATIO);

            //set up blick1XY
            blick1XY = new Vector2(3 * GdxGame.HD_X_RATIO, -5f * GdxGame.HD_Y_RATIO);

            //set up blick2XY
            blick2XY = new Vector2(2 * GdxGame.HD_X_RATIO, -3f * GdxGame.HD_Y_RATIO);

            //set up blick3XY
            blick3XY = new Vector2(18 * GdxGame.HD_X_RATIO, 3f * GdxGame.HD_Y_RATIO);

            // set up blick0WH
            blick0WH = new Vector2(blick0Region.getRegionWidth() + 1, (float) blick0Region.getRegionHeight());

            // set up blick1WH
            blick1WH = new Vector2(blick1Region.getRegionWidth() + 1, (float) blick1Region.getRegionHeight() + 2);

            //  set up blick2WH
            blick2WH = new Vector2(blick2Region.getRegionWidth() + 1, (float) blick2Region.getRegionHeight() + 1);

            // set up blick3WH
            blick3WH = new Vector2(blick3Region.getRegionWidth(), (float) blick3Region.getRegionHeight());


            // set up blick0OrXY
            blick0OrXY = new Vector2(this.getOriginX() - blick0XY.x, this.getOriginY() - blick0XY.y);

            // set up blick1OrXY
            blick1OrXY = new Vector2(this.getOriginX() - blick1XY.x, this.getOriginY() - blick1XY.y);

            // set up blick2OrXY
            blick2OrXY = new Vector2(this.getOriginX() - blick2XY.x, this.getOriginY() - blick2XY.y);

            // set up blick3OrXY
            blick3OrXY = new Vector2(this.getOriginX() - blick3XY.x, this.getOriginY() - blick3XY.y);
        }
    }


    @Override
    public Vector2 getCenter() {
        // Returns a new Vector2 on each call; the non-static branch uses xRotated and yRotated
        // from the most recent recalcCoordinates.
        if (isStatic()) {   // static bonus: return plain values
            return new Vector2(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2);
        } else {    // otherwise the bonus rotates with the target, so return rotated values
            return new Vector2(xRotated + this.getWidth() / 2, yRotated + this.getHeight() / 2);
        }
    }


    @Override
    public float getPositionX() {
        return isStatic() ? this.getX() : xRotated;          // static bonus returns plain getX() value
    }


    @Override
    public float getPositionY() {
        return isStatic() ? this.getY() : yRotated;          // static bonus returns plain getY() value
    }


    /**
     * Advances by the graphics frame delta, not the act delta, so the sparkle moves only while
     * draw calls it. Frames occupy consecutive 0.1 s windows; for example, a timer of 0.25 leaves
     * only blick2Visible true. At 0.4 or more, all four flags are false and the animation stops.
     */
    private void calcNextBlickFrame() {
        if (isAnimationActive) {
            blickTimer = blickTimer + Gdx.graphics.getDeltaTime();       // animation timer
            if (blickTimer < 0.1f) {
                blick0Visible = true;
            } else {
                blick0Visible = false;
            }
            if (blickTimer >= 0.1f && blickTimer < 0.2f) {
                blick1Visible = true;
            } else {
                blick1Visible = false;
            }
            if (blickTimer >= 0.2f && blickTimer < 0.3f) {
                blick2Visible = true;
            } else {
                blick2Visible = false;
            }
            if (blickTimer >= 0.3f && blickTimer < 0.4f) {
                blick3Visible = true;
            } else {
                blick3Visible = false;
            }
            if (blickTimer >= 0.4f) {
                isAnimationActive = false;
            }
        }
    }


    @Override
    public void playBlick() {   // plays blick animation
        if (!GameScreen.isGamePaused()) {            // dont run animation if the game is paused
            // Calling this while a sparkle is running rewinds it to the first frame;
            // isBlickTimerActive is inherited state raised alongside the local flag.
            isBlickTimerActive = true;
            isAnimationActive = true;
            blickTimer = 0f;
        }
    }


    @Override
    public boolean isInsideOfTheArmor() {
        return isInsideOfArmor;
    }


    /**
     * Clears the cached pivot, so the next recalcCoordinates recomputes it from the target's
     * current position and runs the armor test again.
     */
    public void resetOrigin() {
        originXRotated = 0;
        originYRotated = 0;
    }


    @Override
    public void recalcCoordinates() {   // recalculates rotated coordinates for Diamond Bonus
        // calculate origin coordinates x,y, if they weren't calculate yet
        if (originXRotated == 0 && originYRotated == 0) {
            // The pivot is the target's origin in world space, shifted by half this bonus's size.
            // Rotating the bonus's lower-left corner about it is then the same as rotating the
            // bonus's centre about the target origin.
            originXRotated = GameScreen.objectToDestroy.getPositionX() + GameScreen.objectToDestroy.getOriginX() - this.getWidth() / 2;
            originYRotated = GameScreen.objectToDestroy.getPositionY() + GameScreen.objectToDestroy.getOriginY() - this.getHeight() / 2;
            GameScreen.objectToDestroy.getRotation();
            // The armor test uses the unrotated corner and runs only when the pivot is being
            // computed.
            isInsideOfArmor = GameScreen.objectToDestroy.checkPointCollisionWithPolygons(new Vector2(this.getX(), this.getY()));
        }

        // This is a standard 2D rotation of the unrotated corner about the pivot by the target's
        // angle in degrees. For example, pivot (100, 200), corner (110, 200) and 90° give sin 1
        // and cos 0, so xRotated is 100 and yRotated is 210.
        sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation());
        cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation());
        xRotated = originXRotated + (this.getX() - originXRotated) * cos - (this.getY() - originYRotated) * sin;
        yRotated = originYRotated + (this.getY() - originYRotated) * cos + (this.getX() - originXRotated) * sin;

        // While deactivating, the bonus keeps its own rotation instead of copying the target's,
        // though its position still follows the target.
        if (getActiveState() != BonusBeetleState.DEACTIVATING) {
            this.setRotation(GameScreen.objectToDestroy.getRotation());
        }
    }


    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // All four sparkle regions are required before anything is drawn.
        if (!this.isVisible()
                || this.blick0Region == null || this.blick1Region == null
                || this.blick2Region == null || this.blick3Region == null) return;

        batch.setColor(getColor());
        // Only a non-static bonus in one of these three states follows the target; a static bonus
        // or any other state is drawn at the plain actor position.
        if (!isStatic() && (getActiveState() == BonusBeetleState.BONUS
                || getActiveState() == BonusBeetleState.DEACTIVATING
                || getActiveState() == BonusBeetleState.ACTIVATING)) {

            // Recomputing on each draw keeps the sprite in step with the target's current
            // rotation.
            recalcCoordinates();

            batch.draw(skinRegion, xRotated, yRotated, this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());   //Rotated
            if (isAnimationActive) {
                // Sparkles are placed at the rotated position plus each frame's offset, with
                // origins chosen so they turn together with the sprite.
                calcNextBlickFrame();
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);   // additive blending for the sparkle
                if (blick0Visible) {
                    batch.draw(blick0Region, xRotated + blick0XY.x, yRotated + blick0XY.y, blick0OrXY.x, blick0OrXY.y, blick0WH.x, blick0WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());   //Rotated
                }
                if (blick1Visible) {
                    batch.draw(blick1Region, xRotated + blick1XY.x, yRotated + blick1XY.y, blick1OrXY.x, blick1OrXY.y, blick1WH.x, blick1WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                if (blick2Visible) {
                    batch.draw(blick2Region, xRotated + blick2XY.x, yRotated + blick2XY.y, blick2OrXY.x, blick2OrXY.y, blick2WH.x, blick2WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                if (blick3Visible) {
                    batch.draw(blick3Region, xRotated + blick3XY.x, yRotated + blick3XY.y, blick3OrXY.x, blick3OrXY.y, blick3WH.x, blick3WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);   // back to normal
            }

        } else {
            batch.draw(skinRegion, this.getX(), this.getY(), this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
            if (isAnimationActive) {
                calcNextBlickFrame();
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);   // additive blending for the sparkle
                if (blick0Visible) {
                    batch.draw(blick0Region, this.getX() + blick0XY.x, this.getY() + blick0XY.y, blick0OrXY.x, blick0OrXY.y, blick0WH.x, blick0WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                if (blick1Visible) {
                    batch.draw(blick1Region, this.getX() + blick1XY.x, this.getY() + blick1XY.y, blick1OrXY.x, blick1OrXY.y, blick1WH.x, blick1WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                if (blick2Visible) {
                    batch.draw(blick2Region, this.getX() + blick2XY.x, this.getY() + blick2XY.y, blick2OrXY.x, blick2OrXY.y, blick2WH.x, blick2WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                if (blick3Visible) {
                    batch.draw(blick3Region, this.getX() + blick3XY.x, this.getY() + blick3XY.y, blick3OrXY.x, blick3OrXY.y, blick3WH.x, blick3WH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
                }
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);   // back to normal
            }

        }

        // Particles are drawn last, so they appear over the sprite and the sparkles.
        drawParticles(batch, parentAlpha);
    }


}
