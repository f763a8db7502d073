/*
 * Renders a ghost beetle bonus as the inherited sprite, with a fan shade drawn over it and a row
 * of dots arranged in an arc above it, one per unit of getBonusValueCount. setSkin fetches the
 * shade from the skin's atlas and the dot from the main atlas, then computes the shade's offset,
 * size and rotation origin for draw. Layers whose assets did not load are left out. playBlick is
 * empty, and isInsideOfTheArmor always reports false.
 */
package com.velteno.beetlebreaker.ghostbeetles;

import com.badlogic.gdx.Gdx;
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

public class FanGhostBeetle extends AbstractBonusBeetle {

    /**
     * Shade geometry filled in by setSkin: the offset from the actor position, the drawn size, and
     * the rotation origin relative to that offset.
     */
    private Vector2 shadeXY;
    private Vector2 shadeWH;
    private TextureRegion shadeRegion;
    private Vector2 shadeOrXY;

    private TextureRegion dotRegion = null; // dot region
    private float dotX = 0, dotY = 0;      // beetle's center coordinates
    private float dotX0 = 0, dotY0 = 0;    // current dot's coordinates
    private float dotAngle = 0;            // current dot's angle
    private int evenCount = 0;              // EVEN dots go to the left side, ODD dots to the right side
    private int oddCount = 0;


    public FanGhostBeetle(String name, String skinName) {
        super(name, skinName);
    }


    @Override
    public void clearSkin() {
        // Nulling both regions makes draw leave out the shade and the dots until the next setSkin;
        // the shade vectors are not cleared.
        super.clearSkin();

        shadeRegion = null;
        dotRegion = null;
    }


    @Override
    public void act(float delta) {
        if (!GameScreen.isGamePaused()) {       // skip updates while the game is paused
            super.act(delta);
        }
    }


    @Override
    public void playBlick() {
    }


    @Override
    public boolean isInsideOfTheArmor() {
        return false;
    }


    @Override
    public void setSkin() {
        super.setSkin();

        // try to load requests assets
        try {
            shadeRegion = ImageCache.getManager().get("data/atlas/" + folderName + "/pack", TextureAtlas.class).findRegion("fan-bonus-shade");
            // The dot region is always taken from the main atlas, independent of the skin folder.
            dotRegion = ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion("bonus-bug-dot");
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
            Gdx.app.log("Skin not found!!! ", "in FanGhostBeetle");
            return;
        }
        // A region name absent from the atlas gives null here, and the geometry is built only if
        // both regions were found. Subtracting the offset from the beetle origin makes the shade
        // rotate about the beetle's own pivot.
        if (shadeRegion == null || dotRegion == null) {
            Gdx.app.log("Skin not found!!! ", "in FanGhostBeetle");
        } else {
            // set up shadeXY
            shadeXY = new Vector2(0 * GdxGame.HD_X_RATIO, 1f * GdxGame.HD_Y_RATIO);

            // set up shadeWH
            shadeWH = new Vector2(shadeRegion.getRegionWidth(), shadeRegion.getRegionHeight());

            // set up shadeOrXY
            shadeOrXY = new Vector2(this.getOriginX() - shadeXY.x, this.getOriginY() - shadeXY.y);

            // Zero dimensions are replaced by the dot region's size, so the arc centre computed in
            // draw does not collapse onto the corner.
            if (this.getWidth()==0) this.setWidth(dotRegion.getRegionWidth());
            if (this.getHeight()==0) this.setHeight(dotRegion.getRegionHeight());

        }
    }


    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // shadeXY is checked too, because the shade region can be present without geometry when
        // the dot lookup threw after it.
        if (this.shadeRegion != null && this.shadeXY != null) {
            // draw shade
            batch.setColor(1f, 1f, 1f, 1f);
            batch.draw(shadeRegion, this.getX() + shadeXY.x, this.getY() + shadeXY.y, shadeOrXY.x, shadeOrXY.y, shadeWH.x, shadeWH.y, this.getScaleX(), this.getScaleY(), this.getRotation());
        }

        // Each dot lies 37 units from the actor's centre. Odd i go 90°, 70°, 50° and so on, and
        // even i go 110°, 130° and so on; with four dots the angles are 90°, 110°, 70° and 130°.
        if(this.getBonusValueCount()>0 && dotRegion != null) {
            dotX = this.getX() + this.getWidth() / 2;
            dotY = this.getY() + this.getHeight() / 2;

            // draw dots
            evenCount = 1;
            // The counters restart on each draw; evenCount starts at 1 so that even dots begin at
            // 110° rather than repeating 90°.
            oddCount = 0;
            for (int i = 1; i <= this.getBonusValueCount() ; i++) {
                if (i % 2 == 0) {
                    dotAngle = 90 + evenCount * 20;
                    evenCount++;
                } else {
                    dotAngle = 90 - oddCount * 20;
                    oddCount++;
                }
                dotX0 = dotX + 37 * MathUtils.cosDeg(dotAngle);
                dotY0 = dotY + 37 * MathUtils.sinDeg(dotAngle);
                // The point is offset by 5 divided by the HD ratios on each axis, while the radius
                // is used unscaled.
                batch.draw(dotRegion, dotX0-5f/GdxGame.HD_X_RATIO, dotY0-5f/GdxGame.HD_Y_RATIO);

            }
        }
    }

}
