/*
 * Draws a dotted aiming guide for the beetle being pulled back in the slingshot, and drives a
 * simulation beetle that flies the same launch. calcTrajectory samples two paths from the
 * slingshot's drag state. The first is a straight line from the rotated bomb seat, trimmed where
 * it meets the start of the second, a gravity arc launched from the drag point. calcTrajectory
 * also stores the launch vector that launchSimulationBeetle hands to the shared simulation beetle,
 * and a strength value that drawSkin turns into green, yellow or red dots. Nothing is drawn until
 * setSkin has loaded the dot region.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.beetles.SimulationBeetle;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.ArrayList;

// Class for showing arrow of flying bomb
public class DirrectionArrow extends GameObject {
    /**
     * The launch vector is 1.5 times the drag offset, with its vertical part forced positive; it
     * is reused as the simulation beetle's start velocity.
     */
    private final Vector2 vForArrow;
    private final Vector2 vPointsDist;
    /**
     * This is the list that gets drawn: the straight-line dots first, then every arc dot appended
     * after them.
     */
    private final ArrayList<Vector2> arrowPoints1;
    /**
     * Holds the arc dots only; its first entry is the target where the straight line stops.
     */
    private final ArrayList<Vector2> arrowPoints2;
    private final float timeToDraw;
    private final float maxPoints;
    private final Color colorGreen;
    private final Color colorYellow;
    private final Color colorRed;
    /**
     * Index in arrowPoints1 of the dot where the line met the arc; that dot is hidden unless the
     * colour is green.
     */
    private int arrowPoints2StartIndex;
    private boolean arrowPoints2SDrawFlag;
    /**
     * Launch strength, computed as vector length / 24 times HD_X_RATIO; 6 and 9 are the colour
     * thresholds.
     */
    private float vecColor;
    private String skinNameForSimulation;
    private TextureRegion arrowDotRegion;

    // Constructor
    public DirrectionArrow(String _name) {
        super(_name, false, true);
        arrowPoints1 = new ArrayList<>();
        arrowPoints2 = new ArrayList<>();
        arrowPoints2StartIndex = 0;
        arrowPoints2SDrawFlag = true;

        vPointsDist = new Vector2();
        vForArrow = new Vector2();

        colorGreen = new Color(0.5f, 1f, 0.5f, 0.7f);
        colorYellow = new Color(1f, 1f, 0.5f, 0.7f);
        colorRed = new Color(1f, 0.5f, 0f, 0.9f);
        vecColor = 0;
        timeToDraw = 0.6F;
        maxPoints = 25.0F;
        skinNameForSimulation = "";
        this.skinName = "";
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#clearSkin()
     */
    @Override
    public void clearSkin() {
        this.arrowDotRegion = null;

    }

    // calculation of trajectory
    public void calcTrajectory() {
        // Without the dot region the previous points are kept, because the dot size is needed for
        // the offsets.
        if (this.arrowDotRegion == null) {
            return;
        }
        arrowPoints1.clear();
        arrowPoints2.clear();
        vForArrow.x = (Slingshot.getBombCenterDragX() - Slingshot.getBombCenterX()) * 1.5f;
        // Example at HD_Y_RATIO 1: a horizontal drag offset of -40 and a vertical one (including
        // the +30) of -80 give the vector (-60, 120).
        vForArrow.y = Math.abs((Slingshot.getBombCenterDragY() + GdxGame.HD_Y_RATIO * 30) - Slingshot.getBombCenterY()) * 1.5F;
        // Dots are sampled every 0.024 s up to 0.6 s, which gives about 25 per path.
        float onePointTime = 0.024F;
        Vector2 start1 = new Vector2(Slingshot.mBombPlace.getRotatedPoint(
                Slingshot.mBombPlace.getX() + Slingshot.mBombPlace.getWidth() / 2f,
                Slingshot.mBombPlace.getY() + Slingshot.mBombPlace.getHeight() / 2f));

        Vector2 start2 = new Vector2(Slingshot.getBombCenterDragX(), Slingshot.getBombCenterDragY() + 30);



		/*Draw Points after touch result*/
        for (float time = onePointTime; time <= timeToDraw; time += onePointTime) {
            Vector2 v = new Vector2();
            // The speed is twice the vector length along its angle, so each dot moves x by 2 *
            // vForArrow.x * 0.024. Subtracting half the dot size turns the point into the dot's
            // draw corner.
            v.x = start2.x + vForArrow.len() * 2 * MathUtils.cosDeg(vForArrow.angle()) * time - this.arrowDotRegion.getRegionWidth() / 2f;
            // Gravity of 98 units per second squared bends only this arc.
            v.y = start2.y + (vForArrow.len() * 2 * (MathUtils.sinDeg(vForArrow.angle()) * time) - 98f * time * time / 2f)
                    - this.arrowDotRegion.getRegionHeight() / 2f;
            arrowPoints2.add(v);

        }

        AbstractBeetle activeBeetle = GameScreen.bManager.getActiveBeetle();

            /*Draw Points before touch result*/
        for (float time = onePointTime; time <= timeToDraw; time += onePointTime) {
            Vector2 v = new Vector2();
            v.x = start1.x + vForArrow.len() * 2 * MathUtils.cosDeg(vForArrow.angle()) * time - this.arrowDotRegion.getRegionWidth() / 2f;
            // There is no gravity term here, so this path is a straight line.
            v.y = start1.y + (vForArrow.len() * 2 * (MathUtils.sinDeg(vForArrow.angle()) * time) - 0 / 2) - this.arrowDotRegion.getRegionHeight() / 2f;
            vPointsDist.x = v.x - arrowPoints2.get(0).x;
            vPointsDist.y = v.y - arrowPoints2.get(0).y;

            // Once a dot is within a third of a dot width of the arc's first dot, the line has
            // reached the arc: that dot is kept, its index is remembered and sampling stops.
            if (vPointsDist.len() <= this.arrowDotRegion.getRegionWidth() / 3f) {
                arrowPoints1.add(v);
                arrowPoints2StartIndex = arrowPoints1.size() - 1;
                break;
            } else if (v.x > activeBeetle.getX()
                    && v.y > activeBeetle.getY()
                    && v.x < activeBeetle.getX() + activeBeetle.getWidth()
                    && v.y < activeBeetle.getY() + activeBeetle.getHeight()) {
                // Do nothing
            } else {
                // Only dots outside the active beetle's rectangle reach this branch, so the line
                // is not drawn over the beetle.
                arrowPoints1.add(v);

            }

        }
        // add 2nd trajectory points to overall points array
        for (int i = 0; i < arrowPoints2.size(); i++) {
            // The arc dots follow the line dots, so arrowPoints2StartIndex still points at the
            // joining dot.
            arrowPoints1.add(arrowPoints2.get(i));
        }
        // Example: the vector (-60, 120) has a length of about 134.2, which gives about 5.6 at
        // HD_X_RATIO 1 and draws green.
        this.vecColor = (vForArrow.len() / 24) * GdxGame.HD_X_RATIO;
    }

    /**
     * Launch simulation beetle.
     *
     * @param x the x
     * @param y the y
     */
    public void launchSimulationBeetle(float x, float y) {

        // One shared simulation beetle is reconfigured for each launch; clearing its particles
        // drops the previous trace.
        SimulationBeetle simBeetle = BeetleManager.getSimulationBeetle();
        simBeetle.clearParticles();
        simBeetle.explodeOnTouch = GameScreen.bManager.getActiveBeetle().explodeOnTouch;
        // Uses the vector left by the last calcTrajectory call, so that call has to come first.
        simBeetle.setV0(new Vector2(vForArrow.x, vForArrow.y));
        simBeetle.createParticle("SimulationTrace", true);
        simBeetle.setRotation(GameScreen.bManager.getActiveBeetle().getRotation());
        // set current flight time to zero
        simBeetle.setT(0);

        int type = GameScreen.bManager.getActiveBeetle().getType();

        // Types not listed here, such as 6, keep the skin name from the previous launch because
        // the field persists; before any match it is empty.
        if (type == 1) {
            skinNameForSimulation = "regular-bonus";
        } else if (type == 2) {
            skinNameForSimulation = "minner-bonus";
        } else if (type == 3) {
            skinNameForSimulation = "fan-bonus";
        } else if (type == 4) {
            skinNameForSimulation = "boom-bonus";
        } else if (type == 5) {
            skinNameForSimulation = "karate-bonus";
        } else if (type == 7) {
            skinNameForSimulation = "twins-bonus";
        }

        simBeetle.setSkin(
                skinNameForSimulation,
                GameScreen.bManager.getActiveBeetle().getWidth(),
                GameScreen.bManager.getActiveBeetle().getHeight());


        // update initial positions of simulated bombs according
        // to current slingshot positions
        simBeetle.setPositionXY(
                Slingshot.getWidth() / 2f + x - simBeetle.getWidth() / 2f,
                Slingshot.getHeight() / 2f + y - simBeetle.getHeight() / 2f);

        // Records the position just set as the start point, paired with the zero flight time set
        // above.
        simBeetle.setX0(simBeetle.getX());
        simBeetle.setY0(simBeetle.getY());

        // next flight cycle
        simBeetle.setState(AbstractBeetle.BeetleState.INFLY);
    }

    /**
     * Reset simulation.
     */
    public void resetSimulation() {
        // Putting the shared simulation beetle to sleep ends the preview flight.
        BeetleManager.getSimulationBeetle().setState(AbstractBeetle.BeetleState.SLEEP);
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#setSkin()
     */
    @Override
    public void setSkin() {
        // load arrowDotRegion
        try {
            // The lookup throws if the pack is not loaded, and returns null if the region is
            // missing; in both cases the region stays null and draw stays disabled.
            this.arrowDotRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("dot");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in DirrectionArrow");
            return;
        }
        if (this.arrowDotRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in DirrectionArrow");
        }
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#drawSkin(com.badlogic.gdx.graphics.g2d.SpriteBatch, float)
     */
    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {

		/*Checking color and set color for beetle arrow*/
        if (vecColor <= 6) {
            // Green (strength up to 6) shows every dot. Yellow (up to 9) and red (above 9) hide
            // the joining dot at arrowPoints2StartIndex.
            batch.setColor(colorGreen);
            arrowPoints2SDrawFlag = true;
        } else if (vecColor <= 9) {
            batch.setColor(colorYellow);
            arrowPoints2SDrawFlag = false;
        } else {
            batch.setColor(colorRed);
            arrowPoints2SDrawFlag = false;
        }

        if (arrowPoints1.size() > 0) {
            // draw all dots of arrow trajectory
            for (int t = 0; t < arrowPoints1.size(); t++) {
                if (arrowPoints2SDrawFlag || t != arrowPoints2StartIndex) {
                    batch.draw(this.arrowDotRegion,
                            arrowPoints1.get(t).x,
                            arrowPoints1.get(t).y,
                            this.arrowDotRegion.getRegionWidth(),
                            this.arrowDotRegion.getRegionHeight());
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.velteno.beetlebreaker.gameobjects.GameObject#draw(com.badlogic.gdx.graphics.g2d.SpriteBatch, float)
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // The dot region is required here because drawSkin draws it without checking for null.
        if (this.arrowDotRegion != null && this.isVisible()) {
            // draw skin
            drawSkin(batch, parentAlpha);
        }
    }
}
