/*
 * Draws a textured band, a rope, from the actor's (x, y) to the point held in its width and
 * height, as one four-vertex quad passed straight to the SpriteBatch. calcRopeVertices runs at the
 * start of every draw, rebuilds the vertex array from the current endpoints, and stores the
 * direction that getRotation reports. The texture is looked up in the atlas by skinName on the
 * first draw while visible, and it is kept until clearSkin drops it; the next draw then looks it
 * up again.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;

public class Stretch extends GameObject {
    private Texture tex;
    /**
     * Texture coordinates of the atlas region; before setSkin succeeds they span the whole
     * texture, 0 to 1.
     */
    private float regionU;
    private float regionV;
    private float regionU2 = 1;
    private float regionV2 = 1;

    private float y3;
    private float y4;
    private float x4;
    private float x3;
    private float y1;
    private float y2;
    private float x1;
    private float x2;
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v), the layout
     * SpriteBatch.draw(Texture, float[], int, int) takes.
     */
    private final float[] ropeVertices = new float[20];
    private final Color col = new Color(1, 1, 1, 1);// setting up the ropes colour
    /**
     * Packed once at construction; the quad is always drawn opaque white, and parentAlpha is not
     * applied to it.
     */
    private final float colFloat = col.toFloatBits();
    private float cos;
    private float sin;
    private final Vector2 v = new Vector2(0, 0);

    public Stretch(String name, String skinName) {
        super(name);
        this.skinName = skinName;
    }

    @Override
    public void clearSkin() {
        tex = null;
    }

    /**
     * Does nothing while hidden. If the atlas lookup throws, tex keeps its previous value and the
     * skin name is logged.
     */
    public void setSkin(String skinName) {
        if (isVisible()) {
            try {
                TextureRegion region = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion(
                        skinName);
                tex = region.getTexture();
                regionU = region.getU();
                regionV = region.getV();
                regionU2 = region.getU2();
                regionV2 = region.getV2();
            } catch (GdxRuntimeException e) {
                e.printStackTrace();
                Gdx.app.log("Skin not found!!! ", skinName);
                return;
            }

            if (tex == null)
                Gdx.app.log("Skin not found!!! ", skinName);
            else
                tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }

    @Override
    public float getRotation() { // angle of the rope
        // Degrees, taken from the direction computed in the latest calcRopeVertices call.
        return v.angle();
    }

    public void calcRopeVertices() {
        v.x = getWidth() - getX(); // direction from the start point (x, y) to the end point (width, height)
        v.y = getHeight() - getY();
        v.angle();
        cos = MathUtils.cosDeg(v.angle());// calculate cos & sin pos for drawing perpendicular
        sin = MathUtils.sinDeg(v.angle());
        // Each corner is the unit direction (cos, sin) plus a perpendicular of length 8 scaled by
        // the HD ratios; multiplication binds first, so x1 is cos - (sin * 8 * ratio). Example: a
        // horizontal rope (angle 0) gives offsets (1, 8 * HD_Y_RATIO) and (1, -8 * HD_Y_RATIO), a
        // band about 16 * HD_Y_RATIO thick. Corners 3 and 4 repeat 1 and 2 at the far end.
        x1 = cos - sin * 8f * GdxGame.HD_X_RATIO;// calculate cos & sin pos of end points
        y1 = sin + cos * 8f * GdxGame.HD_Y_RATIO;
        x2 = cos - sin * -8f * GdxGame.HD_X_RATIO;
        y2 = sin + cos * -8f * GdxGame.HD_Y_RATIO;

        x3 = cos - sin * 8f * GdxGame.HD_X_RATIO;
        y3 = sin + cos * 8f * GdxGame.HD_Y_RATIO;
        x4 = cos - sin * -8f * GdxGame.HD_X_RATIO;
        y4 = sin + cos * -8f * GdxGame.HD_Y_RATIO;
        // creating the vertices for ropes texture with color and width modifications
        ropeVertices[0] = getX() + x2;
        // For angle 0 the order runs start-below, start-above, end-above, end-below; u goes from
        // regionU to regionU2 along the rope and v runs across it.
        ropeVertices[1] = getY() + y2;
        ropeVertices[2] = colFloat;
        ropeVertices[3] = regionU;
        ropeVertices[4] = regionV;
        ropeVertices[5] = getX() + x1;
        ropeVertices[6] = getY() + y1;
        ropeVertices[7] = colFloat;
        ropeVertices[8] = regionU;
        ropeVertices[9] = regionV2;
        ropeVertices[10] = getWidth() + x3;
        ropeVertices[11] = getHeight() + y3;
        ropeVertices[12] = colFloat;
        ropeVertices[13] = regionU2;
        ropeVertices[14] = regionV2;
        ropeVertices[15] = getWidth() + x4;
        ropeVertices[16] = getHeight() + y4;
        ropeVertices[17] = colFloat;
        ropeVertices[18] = regionU2;
        ropeVertices[19] = regionV;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Recomputed every frame, even when drawing is skipped, so getRotation stays current.
        calcRopeVertices();
        if (parentAlpha < 0.01f){
            return;
        }else if (tex == null) {
            // setSkin leaves tex null while the actor is hidden or the region lookup fails, and
            // this draw is then skipped.
            setSkin(skinName);// load the texture on first draw
            if (tex != null)
                batch.draw(tex, ropeVertices, 0, 20);
        } else {
            batch.draw(tex, ropeVertices, 0, 20);
        }

    }
}
