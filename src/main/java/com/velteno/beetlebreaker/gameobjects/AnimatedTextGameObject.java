/*
 * Draws a cached text label centered on the actor's position. When rotation or scale differ from
 * identity, it puts a transform matrix on the sprite batch for the draw, so the text turns and
 * scales about that position.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * Version of label that can be animated using GDX
 */

public class AnimatedTextGameObject extends TextGameObject{

	/**
	 * Both matrices are reused every frame, so draw never creates a Matrix4; tmpMatrix only serves
	 * as the identity put back on the batch afterwards.
	 */
	private final Matrix4	matrix	= new Matrix4();
	private final Matrix4	tmpMatrix= new Matrix4();
	private boolean			isMatrixChanged= false;
	private boolean			isFilterSet= false;

	public AnimatedTextGameObject( String name, boolean addToRoot, int fontSize) {
		super( name, addToRoot, fontSize);
	}

	public AnimatedTextGameObject( String name, boolean addToRoot, String fontType, int fontSize) {
		super( name, addToRoot, fontType, fontSize);
	}

	public void setFiltering(String fontName, Texture.TextureFilter magFilter){
	}

	public void setFiltering(Texture.TextureFilter magFilter){
	}

	@Override
	public void draw( SpriteBatch batch, float parentAlpha){
		// Nothing is drawn for empty text, or once the inherited alpha drops below 0.05.
		if(this.text.length()>0 && parentAlpha>=0.05f){
			// Shifting left by half the bounds width and up by half the height centers the text
			// block on (x, y).
			textCache.setPosition(this.getX()-textBounds.width/2, this.getY()+textBounds.height/2);

			// The origin becomes the world position, so the translate, rotate or scale,
			// translate-back sequence below pivots about the label's own center.
			this.setOrigin(this.getX(), this.getY());

			this.matrix.idt();
			this.matrix.translate(this.getOriginX(), this.getOriginY(), 0);
			isMatrixChanged = false;

			if(this.getRotation()!=0f){
				this.matrix.rotate(0, 0, 1, this.getRotation());
				isMatrixChanged = true;
			}
			if(this.getScaleX()!=1.0f || this.getScaleY()!=1.0f){
				this.matrix.scale(this.getScaleX(), this.getScaleY(), 1);
				isMatrixChanged = true;
			}
			this.matrix.translate(-(this.getOriginX()), -(this.getOriginY()), 0);

			// The label's alpha is multiplied by parentAlpha, so fading a parent fades the text
			// too.
			textCache.setColor(this.getColor().r, this.getColor().g, this.getColor().b, this.getColor().a*parentAlpha);

			// The batch is left with an identity transform afterwards, not with whatever transform
			// it had before this draw.
			if( isMatrixChanged ) {
				tmpMatrix.idt();
				batch.setTransformMatrix(matrix);
				textCache.draw(batch);
				batch.setTransformMatrix(tmpMatrix);
				isMatrixChanged = false;
			}else{
				if(isFilterSet){
					isFilterSet= false;
					this.setFiltering(fontType, Texture.TextureFilter.Nearest);
				}
				textCache.draw(batch);
			}
		}
	}
}
