/*
 * Runs one HUD button per beetle type, showing how many of that type remain and playing an idle
 * animation. The animation is an occasional closed-eyes blink and a "mus" overlay that sometimes
 * swings. setSkin chooses regions, offsets and a rest angle by the button's name. Each unpaused
 * draw advances the blink timer and the swing through rotateMustache, then draws the base skin and
 * overlays only while the count is above zero. The "x<count>" label is always drawn afterwards,
 * made transparent once the count is 0. restart and setBeetleTypeTotal refill the count from the
 * total.
 */
package com.velteno.beetlebreaker.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.gameobjects.AnimatedTextGameObject;
import com.velteno.beetlebreaker.gameobjects.GameObject;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

public class BeetleButton extends GameObject {

    private final float musScaleXY = 1f;
    private final AnimatedTextGameObject beetleCountText;
    /**
     * beetleTypeTotal is the allotment and beetleTypeCount what remains; restart and
     * setBeetleTypeTotal both copy the total into the count.
     */
    public int beetleTypeTotal = 0;
    public int beetleTypeCount = 0;
    public GameScreen gameScreen;
    public int beetleType = 0;
    public boolean useShopBeetles = false;
    public boolean useBonusBeetles = false;
    /**
     * musRegionAdditional is loaded only for the twins button; the eyes region stays null for
     * twins and karate, so those never blink.
     */
    private TextureRegion eyesClosedRegion, musRegion, musRegionAdditional;
    private Vector2 eyesClosedOrXY, eyesClosedWH, eyesClosedXY, musWH, musOrXY, musXY, musAdditionalXY, musAdditionalWH, musOrAdditionalXY;
    /**
     * startMusRotation is the rest angle in degrees for this button; musRotation is the drawn
     * angle, the rest angle plus the swing offset while a swing runs.
     */
    private float startMusRotation, musRotation;
    /**
     * musAngle is the swing position, turned back at -0.35 and 0.35 and converted to degrees with
     * asin; musRotationFlag true means it is moving downward.
     */
    private float musAngle = 0;
    private boolean musRotationFlag = false;
    private boolean rotationStarted = false;
    private int rotationCycles = 0;
    private double rotationStartRandom;
    /**
     * deltaTimeSum times the 0.3 s wait between swing rolls; deltaTimeEyesSum times the blink
     * cycle in draw.
     */
    private float deltaTimeSum = 0, deltaTimeEyesSum = 0;
    private boolean inRage = false;

    public BeetleButton(String name, String folderName, int beetleType, GameScreen gameScreen) {
        super(name, folderName, false);
        this.beetleType = beetleType;
        beetleCountText = new AnimatedTextGameObject("beetleCountText", true, "tutorial", 30);
        beetleCountText.clearActions();
        beetleCountText.setColor(1, 1, 1, 0);
        // beetleTypeCount is still 0 here, so the label always starts transparent; draw resets the
        // alpha every frame after that.
        if (beetleTypeCount == 0)
            beetleCountText.getColor().a = 0.f;
        else
            beetleCountText.getColor().a = 1.f;
    }

    /**
     * Refills the count and clears rage and shop use; useBonusBeetles is left as it was.
     */
    public void restart() {
        beetleTypeCount = beetleTypeTotal;
        setInRage(false);
        useShopBeetles = false;
    }

    @Override
    public void clearSkin() {
        super.clearSkin();
        musRegion = null;
        musRegionAdditional = null;
        eyesClosedRegion = null;
    }

    public void setBeetleTypeTotal(int beetleNumber) {
        beetleTypeTotal = beetleNumber;
        beetleTypeCount = beetleTypeTotal;

    }

    /**
     * Called once per unpaused frame from draw. While idle it adds up frame time and every 0.3 s
     * rolls Math.random(), starting a swing on 0.65 or more, about a 35 percent chance per roll.
     */
    private void rotateMustache() {
        if (!rotationStarted && deltaTimeSum > 0.3f) {
            deltaTimeSum = 0;
            rotationStartRandom = Math.random();
            if (rotationStartRandom >= .65f) {
                rotationStarted = true;
                rotationCycles = 0;
            }
        } else if (!rotationStarted && deltaTimeSum <= 0.3f)
            deltaTimeSum += Gdx.graphics.getDeltaTime();
        // musAngle moves 12 units per second, so one pass from -0.35 to 0.35 takes about 0.058 s;
        // on passing a bound it is clamped, its direction flips and rotationCycles goes up.
        if (rotationStarted) {

            if (musAngle > 0.35f) {
                musRotationFlag = true;
                musAngle = 0.35f;
                rotationCycles++;
            } else if (musAngle < -0.35f) {
                musRotationFlag = false;
                musAngle = -0.35f;
                rotationCycles++;
            }

            if (!musRotationFlag) {
                musAngle += Gdx.graphics.getDeltaTime() * 12;
            } else {
                musAngle -= Gdx.graphics.getDeltaTime() * 12;
            }

            // Example: musAngle 0.35 gives asin of about 0.358 rad, roughly 20.5 degrees, so with
            // startMusRotation 25 the overlay is drawn near 45.5 degrees.
            musRotation = (float) Math.toDegrees(Math.asin(musAngle)) + startMusRotation;

            // After four bound hits the swing ends on the first frame with a positive angle and
            // snaps back to the rest angle; musAngle keeps its value for the next swing.
            if (rotationCycles >= 4 && musAngle > 0.0f) {
                rotationStarted = false;
                musRotation = startMusRotation;
            }
        }
    }

    @Override
    public void setSkin() {
        super.setSkin();

        // Each named branch loads its two regions from the main atlas and sets offsets scaled by
        // the HD ratios; an unmatched name loads nothing extra and only resets musRotation below.
        if (getName().equals("regular_beetle-button")) {
            try {
                eyesClosedRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("regular-eyes-closed");
                musRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("regular-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            if (eyesClosedRegion == null || musRegion == null) {
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }

            eyesClosedXY = new Vector2(18 * GdxGame.HD_X_RATIO, 39 * GdxGame.HD_Y_RATIO);
            eyesClosedWH = new Vector2(eyesClosedRegion.getRegionWidth(), eyesClosedRegion.getRegionHeight());
            eyesClosedOrXY = new Vector2(eyesClosedWH.x / 2f, eyesClosedWH.y / 2f);

            musXY = new Vector2(17 * GdxGame.HD_X_RATIO, 15 * GdxGame.HD_Y_RATIO);

            startMusRotation = 25f;

            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());

            // The regular overlay rotates about a fixed scaled point, while the miner overlay uses
            // its region's centre.
            musOrXY = new Vector2(17 * GdxGame.HD_X_RATIO, 22f * GdxGame.HD_Y_RATIO);

        } else if (getName().equals("miner_beetle-button")) {
            try {
                eyesClosedRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("miner-eyes-closed");
                musRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("miner-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            if (eyesClosedRegion == null || musRegion == null) {
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }

            eyesClosedXY = new Vector2(21 * GdxGame.HD_X_RATIO, 41 * GdxGame.HD_Y_RATIO);
            eyesClosedWH = new Vector2(eyesClosedRegion.getRegionWidth(), eyesClosedRegion.getRegionHeight());
            eyesClosedOrXY = new Vector2(eyesClosedWH.x / 2f, eyesClosedWH.y / 2f);

            musXY = new Vector2(13 * GdxGame.HD_X_RATIO, 34 * GdxGame.HD_Y_RATIO);

            startMusRotation = -32;

            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());

            musOrXY = new Vector2(musWH.x / 2f, musWH.y / 2f);

        } else if (getName().equals("fan_beetle-button")) {
            try {
                eyesClosedRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("fan-eyes-closed");
                musRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("fan-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            if (eyesClosedRegion == null || musRegion == null) {
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }

            eyesClosedXY = new Vector2(29 * GdxGame.HD_X_RATIO, 41 * GdxGame.HD_Y_RATIO);
            eyesClosedWH = new Vector2(eyesClosedRegion.getRegionWidth(), eyesClosedRegion.getRegionHeight());
            eyesClosedOrXY = new Vector2(eyesClosedWH.x / 2f, eyesClosedWH.y / 2f);

            musXY = new Vector2(24 * GdxGame.HD_X_RATIO, 34 * GdxGame.HD_Y_RATIO);

            startMusRotation = -32;

            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());

            musOrXY = new Vector2(15 * GdxGame.HD_X_RATIO, 9 * GdxGame.HD_Y_RATIO);

        } else if (getName().equals("boom_beetle-button")) {
            try {
                eyesClosedRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("boom-eyes-closed");
                musRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("boom-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            if (eyesClosedRegion == null || musRegion == null) {
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }

            eyesClosedXY = new Vector2(13 * GdxGame.HD_X_RATIO, 36 * GdxGame.HD_Y_RATIO);
            eyesClosedWH = new Vector2(eyesClosedRegion.getRegionWidth(), eyesClosedRegion.getRegionHeight());
            eyesClosedOrXY = new Vector2(eyesClosedWH.x / 2f, eyesClosedWH.y / 2f);

            musXY = new Vector2(14 * GdxGame.HD_X_RATIO, 31 * GdxGame.HD_Y_RATIO);

            startMusRotation = 32;

            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());

            musOrXY = new Vector2(15 * GdxGame.HD_X_RATIO, 9 * GdxGame.HD_Y_RATIO);

        } else if (getName().equals("karate_beetle-button")) {
            // Karate only sets a rest angle and returns: no regions are loaded, so just the base
            // skin is drawn and musRotation is not reset here.
            startMusRotation = 25f;
            return;
        } else if (getName().equals("twins_beetle-button")) {
            try {
                musRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("tween1-mus");
                musRegionAdditional = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("tween2-mus");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            if (musRegionAdditional == null || musRegion == null) {
                Gdx.app.log("Skin not found!!! ", "in BeetleButton");
                return;
            }
            // Twins use a rest angle of 0 and return before the reset below; musRotation is 0
            // before any swing and goes back to 0 when one ends.
            startMusRotation = 0f;

            musXY = new Vector2(2 * GdxGame.HD_X_RATIO, 32 * GdxGame.HD_Y_RATIO);
            musWH = new Vector2(musRegion.getRegionWidth(), musRegion.getRegionHeight());
            musOrXY = new Vector2(20 * GdxGame.HD_X_RATIO, 9 * GdxGame.HD_Y_RATIO);

            musAdditionalXY = new Vector2(29 * GdxGame.HD_X_RATIO, 45 * GdxGame.HD_Y_RATIO);
            musAdditionalWH = new Vector2(musRegionAdditional.getRegionWidth(), musRegionAdditional.getRegionHeight());
            musOrAdditionalXY = new Vector2(13 * GdxGame.HD_X_RATIO, 3 * GdxGame.HD_Y_RATIO);
            return;
        }
        // Reached only after a successful regular, miner, fan or boom load, or for an unmatched
        // name, so the overlay starts at its rest angle.
        musRotation = startMusRotation;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // Timers and the swing move only while the game runs; a paused frame keeps the last blink
        // state and angle.
        if (!GameScreen.isGamePaused()) {
            deltaTimeEyesSum += Gdx.graphics.getDeltaTime();
            rotateMustache();
        }


        // With none left, the base skin, eyes and overlays are skipped and only the transparent
        // label is drawn.
        if (beetleTypeCount > 0) {
            super.draw(batch, parentAlpha);
            // Eyes show closed once deltaTimeEyesSum passes 2 s; past 2.3 s it is reset to a
            // random value in [0, 2), so a blink lasts about 0.3 s. Example: a reset to 1.5 starts
            // the next blink 0.5 s later.
            if ((eyesClosedRegion != null) && deltaTimeEyesSum > 2.f) {
                // The closed eyes turn by the fixed rest angle, not by the swinging musRotation.
                batch.draw(eyesClosedRegion, eyesClosedXY.x + getX(), eyesClosedXY.y + getY(),
                        eyesClosedOrXY.x, eyesClosedOrXY.y, eyesClosedWH.x, eyesClosedWH.y, 1f, 1f,
                        startMusRotation);

                if (deltaTimeEyesSum > 2.3) deltaTimeEyesSum = (float) Math.random() * 2.f;

            }

            if ((musRegion != null) && !getName().equals("twins_beetle-button"))
                batch.draw(musRegion, musXY.x + getX(), musXY.y + getY(), musOrXY.x, musOrXY.y,
                        musWH.x, musWH.y, musScaleXY, musScaleXY, musRotation);

            // The twins button draws both overlays with the same musRotation, each about its own
            // origin.
            if ((musRegion != null) && getName().equals("twins_beetle-button")) {
                batch.draw(musRegion, musXY.x + getX(), musXY.y + getY(), musOrXY.x, musOrXY.y,
                        musWH.x, musWH.y, musScaleXY, musScaleXY, musRotation);
                batch.draw(musRegionAdditional, musAdditionalXY.x + getX(), musAdditionalXY.y
                                + getY(), musOrAdditionalXY.x, musOrAdditionalXY.y,
                        musAdditionalWH.x, musAdditionalWH.y, musScaleXY, musScaleXY, musRotation);
            }

        }

        // The label sits 15 units right of and 35 up from the button centre and is drawn with the
        // beetle stage's batch, not the batch passed in.
        beetleCountText.setTextCenteredOnPosition("x" + String.valueOf(beetleTypeCount), getX() + getWidth() / 2 + 15, getY() + getHeight() / 2 + 35, 420, false);

        beetleCountText.act(Gdx.graphics.getDeltaTime());
        beetleCountText.draw(GdxGame.beetleStage.getSpriteBatch(), parentAlpha);

        // Alpha is set after drawing, so a count reaching 0 hides the label from the next frame
        // on.
        if (beetleTypeCount == 0)
            beetleCountText.getColor().a = 0.f;
        else
            beetleCountText.getColor().a = 1.f;
    }

    public boolean isInRage() {
        return inRage;
    }

    public void setInRage(boolean value) {
        inRage = value;
    }
}
