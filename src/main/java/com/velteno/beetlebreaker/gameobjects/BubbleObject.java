/*
 * Models a rotating bubble target whose outline carries vulnerability marks, each drawn at its own
 * angle offset around the bubble. A level is loaded by setVulnerabilities, which first calls
 * addVulnerSpeeds to read the rotation type and angle list, then reads the mark offsets and sizes
 * the per-mark arrays. setSkin then fills those arrays from the texture atlas, so it has to run
 * after setVulnerabilities. Each draw call advances either a continuous spin or a pendulum swing,
 * then draws the bubble and every mark with the shared rotation. Hits and bursts run scene2d scale
 * and fade actions that return to the start scale stored by setRadius.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

public class BubbleObject extends GameObject {
    private int centerX;
    private int centerY;
    /**
     * A value of -1 marks the bubble as unused on the level; setActivationTurn keeps
     * isActiveOnLevel in step with it.
     */
    private int activationTurn = 1;
    private boolean isDestroyed = false;
    private float startScaleY;
    private float radius;
    private float startScaleX;
    /**
     * The per-mark arrays below are allocated with one slot per offset in setVulnerabilities and
     * filled in setSkin; index i refers to the same mark in each of them.
     */
    private Vector2 bubbleWH;
    private Vector2 bubbleOrXY;
    private Vector2 vulnerabilityWH[];
    private Vector2 vulnerabilityOrXY[];
    private Vector2 vulnerabilityXY[];
    /**
     * Angle offsets in degrees read from the level file. The buffer has 100 slots, and
     * setVulnerabilities returns the real count.
     */
    private float vulnurRotation[];
    /**
     * Holds up to ten integers from the speed file; maxAngleIndex is the index of the last one
     * read.
     */
    public int rotationAngles[] = new int[10];
    public int prevAngleIndex;
    public int currAngleIndex;
    public int maxAngleIndex;
    public float currRotationSpeed;
    /**
     * Phase in degrees fed to sinDeg in pendulum mode; it keeps growing, and the periodic sine
     * maps it back into one swing.
     */
    private float pendulumAngle;
    /**
     * 0 selects continuous spin and any other value the pendulum swing; it is set from the first
     * number of the speed file.
     */
    private int rotationType = 0;
    private boolean isActiveOnLevel = false;
    private TextureRegion bubble;
    private TextureRegion[] vulnerability;

    public BubbleObject(String name, String skinName) {
        super(name, skinName, false);
        this.skinName = "";
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#clearSkin()
     */
    @Override
    public void clearSkin() {
        // Dropping the bubble region makes the next drawSkin call setSkin again, which reloads the
        // marks as well.
        this.bubble = null;
        if (this.vulnerability != null) {
            for (int i = 0; i < this.vulnerability.length; i++) {
                this.vulnerability[i] = null;
            }
        }
    }

    public boolean isActiveOnLevel() {
        return isActiveOnLevel;
    }

    public void setActivationTurn(int aT) {
        activationTurn = aT;
        // -1 is the only value that deactivates; any other turn, including 0, marks the bubble
        // active.
        if (aT == -1) {
            isActiveOnLevel = false;
        } else {
            isActiveOnLevel = true;
        }
    }

    public int getActivationTurn() {
        return activationTurn;
    }

    public void setDestruction(boolean d) {
        isDestroyed = d;
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#setSkin()
     */
    @Override
    public void setSkin() {
        // The atlas lookup throws when the pack is not loaded and returns null when the pack lacks
        // the region. Both cases log, leave the sizes unset and stop.
        try {
            this.bubble = ImageCache.getManager().get("data/atlas/" + folderName + "/pack",
                    TextureAtlas.class).findRegion("bubble");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in BubbleObject");
            return;
        }
        if (this.bubble == null) {
            Gdx.app.log("Skin not found!!! ", "in BubbleObject");
            return;
        }
        bubbleWH = new Vector2(this.bubble.getRegionWidth(), this.bubble.getRegionHeight());
        // Putting the origin at the region centre makes scale and rotation act about the bubble's
        // middle.
        bubbleOrXY = new Vector2(bubbleWH.x / 2f, bubbleWH.y / 2f);


        for (int i = 0; i < vulnerability.length; i++) {
            // Every mark sits 50 units (times HD_Y_RATIO) above the bubble's draw position; the
            // per-mark angle is applied only at draw time.
            vulnerabilityXY[i] = new Vector2(0, 50f * GdxGame.HD_Y_RATIO);

            try {
                // All marks share the same atlas region; only their angle offsets differ.
                this.vulnerability[i] = ImageCache.getManager().get("data/atlas/" + folderName + "/pack",
                        TextureAtlas.class).findRegion("vulnerability");
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", "in BubbleObject");
                return;
            }
            if (this.vulnerability[i] == null) {
                Gdx.app.log("Skin not found!!! ", "in BubbleObject");
                return;
            }
            vulnerabilityWH[i] = new Vector2(this.vulnerability[i].getRegionWidth(), this.vulnerability[i].getRegionHeight());
            // The mark's origin is the bubble centre expressed relative to the mark's own
            // position, so rotating the mark swings it around the bubble centre. Example: a
            // 375x375 bubble has origin (187.5, 187.5); with offset (0, 50) the mark's origin is
            // (187.5, 137.5).
            vulnerabilityOrXY[i] = new Vector2(bubbleOrXY.x - vulnerabilityXY[i].x
                    , bubbleOrXY.y - vulnerabilityXY[i].y);
        }
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#drawSkin(com.badlogic.gdx.graphics.g2d.SpriteBatch, float)
     */
    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {
        batch.setColor(this.getColor());

        // This reloads the skin lazily after clearSkin.
        if (this.bubble == null) {
            setSkin();
        }
        batch.draw(this.bubble,       //  TextureRegion
                this.getX(),           // float x
                this.getY(),           // float y
                bubbleOrXY.x,
                bubbleOrXY.y,
                bubbleWH.x,            // float width
                bubbleWH.y,            // float height
                this.getScaleX(),          // float scaleX
                this.getScaleY(),          // float scaleY
                this.getRotation());

        // Each mark uses the bubble's scale and rotation plus its own offset, so it stays fixed at
        // its place on the rotating outline.
        for (int i = 0; i < vulnerability.length; i++) {
            batch.draw(this.vulnerability[i],       //  TextureRegion
                    this.getX() + vulnerabilityXY[i].x,           // float x
                    this.getY() + vulnerabilityXY[i].y,           // float y
                    vulnerabilityOrXY[i].x,
                    vulnerabilityOrXY[i].y,
                    vulnerabilityWH[i].x,            // float width
                    vulnerabilityWH[i].y,            // float height
                    this.getScaleX(),          // float scaleX
                    this.getScaleY(),          // float scaleY
                    this.getRotation() + vulnurRotation[i]);
        }

    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // When the game is paused or the bubble is fully transparent, rotation and particles stop
        // advancing, but the skin is still drawn below.
        if (!GameScreen.isGamePaused() && this.getColor().a != 0) {

            if (rotationType == 0) {
                // The spin advances by currRotationSpeed degrees per second; reaching 360 snaps
                // back to 0 and drops any overshoot.
                this.setRotation(this.getRotation() + currRotationSpeed * Gdx.graphics.getDeltaTime());
                if (this.getRotation() >= 360) {
                    this.setRotation(0);
                }
            } else {
                if (currRotationSpeed != 0) {
                    pendulumAngle += currRotationSpeed * Gdx.graphics.getDeltaTime();
                    // The pendulum amplitude switches formula at width 308 (1.4 * 220). Width 208
                    // gives 15 + 100 * 0.04 = 19 degrees; width 400 gives 400 * 0.04 = 16 degrees.
                    if (this.getWidth() < 1.4f * 220f) {
                        this.setRotation(
                                MathUtils.sinDeg(pendulumAngle)
                                        * (15 + (1.4f * 220f - this.getWidth()) * 0.04f));
                    } else {
                        this.setRotation(
                                MathUtils.sinDeg(pendulumAngle)
                                        * (this.getWidth() * 0.04f));
                    }
                }

            }
            drawParticles(batch, parentAlpha);
        }
        drawSkin(batch, parentAlpha);
    }

    public void setCenterPosition(int x, int y) {
        // Converts a centre to the draw corner by subtracting radius / scale. While the scale is
        // still the one setRadius set, that quotient is 187.5, so centre (400, 300) puts the
        // corner at (212.5, 112.5) whatever the radius.
        setPositionXY(
                x - (this.radius / this.getScaleX()),
                y - (this.radius / this.getScaleY()));
        this.centerX = x;
        this.centerY = y;
    }

    public float getCenterPositionX() {
        return this.centerX;
    }

    public float getCenterPositionY() {
        return this.centerY;
    }

    public void setRadius(float radius) {

        // Scale maps the radius against 187.5, so radius 93.75 gives scale 0.5. The same value is
        // kept as the start scale that the animations return to.
        this.setScaleX(radius / 187.5f);
        this.setScaleY(radius / 187.5f);

        this.setScaleXStart(radius / 187.5f);
        this.setScaleYStart(radius / 187.5f);

        this.radius = radius;
    }

    private void setScaleYStart(float scaleY) {
        this.setScaleY(scaleY);
        this.startScaleY = scaleY;
    }

    private void setScaleXStart(float scaleX) {
        this.setScaleX(scaleX);
        this.startScaleX = scaleX;
    }

    public float getRadius() {
        return this.radius;
    }

    public Vector2 getVulnerabilityXY(int i) {
        // The point lies on the circle of the given radius around the stored centre, at angle
        // rotation + 210 + offset. With centre (400, 300), radius 100 and both angles 0, the
        // 210-degree angle gives (313.4, 250).
        float newX = getCenterPositionX()
                + getRadius() * MathUtils.cosDeg(getRotation() + 210 + vulnurRotation[i]);
        float newY = getCenterPositionY()
                + getRadius() * MathUtils.sinDeg(getRotation() + 210 + vulnurRotation[i]);
        return new Vector2(newX, newY);
    }

    public float getVulnerabilityWidth(int i) {
        // The region size is returned unscaled for scales up to 1 and multiplied only above that,
        // so a shrunken bubble still reports full-size marks.
        if (this.getScaleX() <= 1)
            return this.vulnerability[i].getRegionWidth();
        else
            return (this.vulnerability[i].getRegionWidth() * this.getScaleX());
    }

    public float getVulnerabilityHeight(int i) {
        if (this.getScaleY() <= 1)
            return this.vulnerability[i].getRegionHeight();
        else
            return (this.vulnerability[i].getRegionHeight() * this.getScaleY());
    }

    public void playConcussionAnimation(Vector2 hitVector) {
        AudioPlayer.playSound("squash_1");

        // Scales the caller's vector in place by 0.05.
        hitVector.mul(0.05f);
        // Clearing first keeps a running hit or burst action from competing with the new one.
        this.clearActions();
        // Squashes 0.02 below the start scale, overshoots 0.03 above it, then settles back, for
        // 0.325 s in total.
        SequenceAction mSequenceAction = Actions.sequence(
                Actions.scaleTo(this.startScaleX - 0.02f,
                        this.startScaleY - 0.02f,
                        0.075f),
                Actions.scaleTo(this.startScaleX + 0.03f,
                        this.startScaleY + 0.03f,
                        0.1f),
                Actions.scaleTo(
                        this.startScaleX,
                        this.startScaleY,
                        0.15f));

        this.addAction(mSequenceAction);
    }

    public void playBurstingAnimation() {
        AudioPlayer.playSound("squash_3");
        this.clearActions();

        // The growth of 0.1 runs for 0.2 s, while the fade waits 0.1 s and lasts 0.1 s, so both
        // end together at 0.2 s.
        ParallelAction myParallelAction = Actions.parallel(
                Actions.scaleTo(this.startScaleX + 0.1f,
                        this.startScaleY + 0.1f,
                        0.2f),
                Actions.delay(0.1f, Actions.fadeOut(0.1f))
        );
        // The explosion effect is one shared object on GameScreen; its alpha is restored before
        // its bubble emitter starts.
        GameScreen.bubble_explosion.getColor().a = 1;
        GameScreen.bubble_explosion.particleStack.get("bubble").start();
        this.addAction(myParallelAction);
        // The bubble is flagged as destroyed at once, before the animation finishes.
        this.setDestruction(true);
    }

    public void restartBubble() {
        this.clearActions();
        // Reapplying the radius resets both the scale and the start scale, which undoes any burst
        // or hit scaling.
        this.setRadius(this.getRadius());
        this.setDestruction(false);
        this.setRotation(0);
    }

    public int setVulnerabilities(int level) {
        // Speed data is read first because it also sets the rotation origin.
        addVulnerSpeeds(level);
        String n = "vulner";
        String vulner = null;

        try {
            vulner = GdxGame.files.getScenario(n, "level" + (level));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Each space-separated token becomes one angle offset, and the resulting count sizes the
        // per-mark arrays that setSkin fills.
        CustomScanner s1 = new CustomScanner(vulner);
        s1.useDelimiter(" ");
        vulnurRotation = new float[100];
        int count = 0;
        while (s1.hasNext()) {
            vulnurRotation[count] = Float.valueOf(s1.next());
            count++;
        }
        vulnerabilityXY = new Vector2[count];
        vulnerabilityWH = new Vector2[count];
        vulnerabilityOrXY = new Vector2[count];
        vulnerability = new TextureRegion[count];

        return count;
    }

    public void addVulnerSpeeds(int levelNumb) {
        String n;
        String vulnerSpeeds = null;
        // Cleared first so that angles from a previous level do not linger when the new list is
        // shorter.
        for (int i = 0; i < rotationAngles.length; i++) {
            rotationAngles[i] = 0;
        }

        n = "vulner_speed";
        try {
            vulnerSpeeds = GdxGame.files.getScenario(n, "level" + (levelNumb));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        CustomScanner scanner = new CustomScanner(vulnerSpeeds);
        scanner.useDelimiter(" ");

        // add type of rotation ( simple rotation / pendulum rotation)
        rotationType = scanner.nextInt();
        // Spin pivots on the centre; the pendulum pivots 120 units above the top edge, so the
        // bubble swings below that point. Both use the current width and height, so the size must
        // be set before the level loads.
        if (rotationType == 0) {
            this.setOriginX(this.getWidth() / 2);
            this.setOriginY(this.getHeight() / 2);
        } else {
            this.setOriginX(this.getWidth() / 2);
            this.setOriginY(this.getHeight() + 120f);
        }

        // Reads at most ten values. maxAngleIndex ends at the last index filled and keeps its
        // previous value if no numbers follow the type.
        for (int i = 0; i < rotationAngles.length; i++) {
            if (scanner.hasNext()) {
                rotationAngles[i] = scanner.nextInt();
                maxAngleIndex = i;
            }

        }
    }

    public float getCurrRotationSpeed() {
        return currRotationSpeed;
    }

    public void setCurrRotationSpeed(float currRotationSpeed) {
        this.currRotationSpeed = currRotationSpeed;
    }

}
