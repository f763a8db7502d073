/*
 * Draws a beetle whose single body region is chosen by name at setSkin time. The actor's width and
 * height are given by the caller, not taken from the region. draw skips everything until a region
 * is set and the beetle has left SLEEP, then draws particles and the body and calls fly.
 */
package com.velteno.beetlebreaker.beetles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.interfaces.AbstractBeetle;

import java.util.ArrayList;
import java.util.HashMap;

public class SimulationBeetle extends AbstractBeetle {

    private TextureRegion bodyRegion;
    private Vector2 bodyXY;
    private Vector2 bodyWH;
    private Vector2 bodyOrXY;

    public SimulationBeetle(String name, String resourcesFolder, HashMap<String, Integer> map) {

        super(name, resourcesFolder);

        super.init(map);
        skinName = "";

        activeState = BeetleState.SLEEP;
    }

    @Override
    public void clearSkin() {
        // Also clears the inherited skinRegion.
        bodyRegion = null;
        skinRegion = null;
    }

    /**
     * An overload taking the region name and bounds, separate from any no-argument setSkin. A
     * failed lookup or a missing region returns before the offset, size and origin are set.
     */
    public void setSkin(String name, float w, float h) {

        try {
            bodyRegion = ImageCache
                    .getManager()
                    .get("data/atlas/" + folderName + "/pack",
                            TextureAtlas.class).findRegion(name);
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in SimulationBeetle");
            return;
        }

        if (bodyRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in SimulationBeetle");
            return;
        }

        bodyXY = new Vector2(0f, 0f);
        bodyWH = new Vector2(bodyRegion.getRegionWidth(), bodyRegion.getRegionHeight());
        // Bounds use w and h, while the body is drawn at its region size, so the two can differ.
        // The origin is the region's center, e.g. (32, 24) for a 64 by 48 region.
        setWidth(w);
        setHeight(h);
        bodyOrXY = new Vector2(bodyWH.x / 2f, bodyWH.y / 2f);

    }

    @Override
    protected void drawSkin(SpriteBatch batch, float parentAlpha) {

        super.drawSkin(batch, parentAlpha);

        // Draw body
        TextureRegion regionBody = this.bodyRegion;
        batch.setColor(this.getColor());
        batch.draw(regionBody, this.getX() + bodyXY.x, this.getY() + bodyXY.y, bodyOrXY.x, bodyOrXY.y, bodyWH.x, bodyWH.y, this.getScaleX(), this.getScaleY(), skinAngleDraw);
    }

    @Override
    public void explode(float posX, float posY) {
        super.explode(posX, posY);

    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        // This checks the activeState field instead of calling getState, and no other state stops
        // drawing.
        if ((bodyRegion == null) || (activeState == BeetleState.SLEEP))
            return;

        this.drawParticles(batch, parentAlpha);
        this.drawSkin(batch, parentAlpha);
        super.fly();
        super.fly();
    }

    @Override
    public ArrayList<String> getNames() {
        return null;
    }
}
