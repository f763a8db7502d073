package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.velteno.beetlebreaker.screens.GameScreen;

/**
 * Object that represents the collision of the movable arena in the level Arm
 */

public class ArmBlickMovable extends ArmBlick {

	private float originXRotated;
	private float originYRotated;
	private float xRotated, yRotated;
	private float sin, cos;
	private float baseRotation;

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 * @param addToRoot whether the object is added to the root
	 */
	public ArmBlickMovable(String name, String skinName, boolean addToRoot) {
		super(name, skinName, addToRoot);
	}

	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
		batch.setColor(this.getColor());
		// Follows the object to destroy only while it has a non-zero rotation; otherwise the skin
		// is drawn at the actor position.
		if( GameScreen.objectToDestroy.getRotation() != 0){
			// The pivot and base rotation are captured once, on the first rotated frame; a pivot
			// computed as exactly (0, 0) would be captured again.
			if( originXRotated==0 && originYRotated==0){
				originXRotated= GameScreen.objectToDestroy.getPositionX()+GameScreen.objectToDestroy.getOriginX()-(this.getWidth()/2);
				originYRotated= GameScreen.objectToDestroy.getPositionY()+GameScreen.objectToDestroy.getOriginY()-(this.getHeight()/2);

				baseRotation= GameScreen.objectToDestroy.getRotation();
			}
			// Rotates by the change since capture, so a starting rotation of 30 followed by 45
			// turns the skin by 15 degrees.
			sin= MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation()-baseRotation);
			cos= MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation()-baseRotation);
			// Standard 2D rotation of the actor position about the captured pivot.
			xRotated= originXRotated+(this.getX()-originXRotated)*cos-(this.getY()-originYRotated)*sin;
			yRotated= originYRotated+(this.getY()-originYRotated)*cos+(this.getX()-originXRotated)*sin;
		}else{
			xRotated= this.getX();
			yRotated= this.getY();
		}
		batch.draw(skinRegion, xRotated, yRotated, this.getOriginX(), this.getOriginY(), this.getWidth(),
				this.getHeight(), this.getScaleX(), this.getScaleY(), this.getRotation());
	}
}
