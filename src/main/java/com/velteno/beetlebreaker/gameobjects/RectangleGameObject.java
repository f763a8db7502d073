package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.velteno.beetlebreaker.GdxGame;

/**
 * A filled, colored rectangle drawn in camera space with the ShapeRenderer all rectangles share.
 */
public class RectangleGameObject extends GameObject {
	private static final ShapeRenderer shapeRenderer = new ShapeRenderer();

    public RectangleGameObject(String name, boolean addToRoot) {
		super(name, addToRoot);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
        // A nearly transparent rectangle is skipped entirely. The SpriteBatch is
        // ended around this ShapeRenderer pass.
        if(isVisible() && getColor().a > 0.1f)
        {
	        batch.end();
	        Gdx.graphics.getGL10().glEnable(GL10.GL_BLEND);
	        // Standard alpha blending, so the color's alpha makes the rectangle see-through.
	        Gdx.graphics.getGL10().glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        
	        shapeRenderer.setProjectionMatrix(GdxGame.camera.combined);
	        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
	        shapeRenderer.setColor(getColor());
	        shapeRenderer.rect(getPositionX(), getPositionY(), getWidth(), getHeight());
	        shapeRenderer.end();
	        batch.begin();
        }
	}
}
