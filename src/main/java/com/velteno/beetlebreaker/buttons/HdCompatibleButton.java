/*
 * Wraps a scene2d Button so it can be built straight from texture regions and placed in design
 * coordinates scaled by GdxGame's HD ratios.
 */
package com.velteno.beetlebreaker.buttons;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velteno.beetlebreaker.GdxGame;

public class HdCompatibleButton extends Button {

    /**
     * One ShapeRenderer, created when the class loads and shared by every instance.
     */
    public final static ShapeRenderer shapeRenderer = new ShapeRenderer();
    public String skinName = "";

    public HdCompatibleButton(TextureRegion upImage) {
        super(new TextureRegionDrawable(upImage));
    }

    public HdCompatibleButton(TextureRegion upImage, TextureRegion downImage) {
        super(new TextureRegionDrawable(upImage), new TextureRegionDrawable(downImage));
    }

    /**
     * Multiplies by the HD ratios before storing; with an X ratio of 1.5, x = 100 becomes 150.
     */
    public void setPositionXY(float x, float y) {
        setX(x * GdxGame.HD_X_RATIO);
        setY(y * GdxGame.HD_Y_RATIO);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
