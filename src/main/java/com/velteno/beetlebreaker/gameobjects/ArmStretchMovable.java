/*
 * Builds the same band as its parent, then rotates the four corners about a pivot taken from
 * GameScreen.objectToDestroy. The angle is how far that object has turned since the pivot was
 * captured. It keeps its own vertex and texture fields and overrides every method that uses them.
 * Each vertex pass also sets the actor's rotation to the band's angle.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;
import com.velteno.beetlebreaker.screens.GameScreen;

/**
 * Stretched arena image that rotates together with the object to destroy
 */

public class ArmStretchMovable extends ArmStretch {

	private final float[] ropeVertices = new float[20];
	private float cos, sin;
	private Texture tex;
	private float regionU, regionV;
	private float regionU2= 1, regionV2= 1;
	private float x1, y1;
	private float x2, y2;
	private float x3, y3;
	private float x4, y4;
	private float xRotated1, yRotated1;
	private float xRotated2, yRotated2;
	private float xRotated3, yRotated3;
	private float xRotated4, yRotated4;
	private float baseRotation;
	private final Color col= new Color(1, 1, 1, 1);
	private final float colFloat= col.toFloatBits();
	private final Vector2 v= new Vector2(0, 0);
	private final String skinName;

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 */
	public ArmStretchMovable(String name, String skinName) {
		super(name, skinName);
		this.skinName= skinName;
	}

	@Override
	public void clearSkin(){
    	tex= null;
	}

	@Override
	public void setSkin(String skinName) {
		if( this.isVisible()){
			TextureAtlas.AtlasRegion region= ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion(skinName);
			// setFilter acts on the whole atlas texture, so every region on that page gets linear
			// filtering. A missing region leaves tex null, and draw retries next frame.
			tex= region!=null ? region.getTexture() : null;
			if( tex!=null){tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);}
			else{return;}
			regionU= region.getU();
			regionV= region.getV();
			regionU2= region.getU2();
			regionV2= region.getV2();
		}
	}

	@Override
	public void calcRopeVertices(){
		v.x= this.getWidth()-this.getX();
		v.y= this.getHeight()-this.getY();
		// The actor's rotation becomes the band's direction in degrees, measured from the start
		// point to the end point.
		this.setRotation(v.angle());
		cos= MathUtils.cosDeg(v.angle());
		sin= MathUtils.sinDeg(v.angle());

		x1= this.getX()+cos-sin*8*GdxGame.HD_X_RATIO;
		y1= this.getY()+sin+cos*8*GdxGame.HD_Y_RATIO;
		x2= this.getX()+cos-sin*-8*GdxGame.HD_X_RATIO;
		y2= this.getY()+sin+cos*-8*GdxGame.HD_Y_RATIO;
		x3= this.getWidth()+cos-sin*8*GdxGame.HD_X_RATIO;
		y3= this.getHeight()+sin+cos*8*GdxGame.HD_Y_RATIO;
		x4= this.getWidth()+cos-sin*-8*GdxGame.HD_X_RATIO;
		y4= this.getHeight()+sin+cos*-8*GdxGame.HD_Y_RATIO;

		// An origin of (0,0) means the pivot is not captured yet. The first call stores the world
		// pivot and the current rotation; later calls keep both, so only the turn made since then
		// is applied. A pivot that really lands on (0,0) is recaptured on every call.
		if( this.getOriginX()==0 && this.getOriginY()==0){
			this.setOriginX(GameScreen.objectToDestroy.getPositionX()+GameScreen.objectToDestroy.getOriginX());
			this.setOriginY(GameScreen.objectToDestroy.getPositionY()+GameScreen.objectToDestroy.getOriginY());

			baseRotation= GameScreen.objectToDestroy.getRotation();
		}

		// cos and sin are reused here for the rotation delta, replacing the band-direction values
		// used for the corners above.
		cos = MathUtils.cosDeg(GameScreen.objectToDestroy.getRotation()-baseRotation);
		sin = MathUtils.sinDeg(GameScreen.objectToDestroy.getRotation()-baseRotation);

		// This is 2D rotation about the origin. Example: pivot (100,100) and a delta of 90 degrees
		// give cos 0 and sin 1, so corner (110,100) becomes (100,110).
		xRotated1= this.getOriginX()+(x1-this.getOriginX())*cos-(y1-this.getOriginY())*sin;
		yRotated1= this.getOriginY()+(y1-this.getOriginY())*cos+(x1-this.getOriginX())*sin;
		xRotated2= this.getOriginX()+(x2-this.getOriginX())*cos-(y2-this.getOriginY())*sin;
		yRotated2= this.getOriginY()+(y2-this.getOriginY())*cos+(x2-this.getOriginX())*sin;
		xRotated3= this.getOriginX()+(x3-this.getOriginX())*cos-(y3-this.getOriginY())*sin;
		yRotated3= this.getOriginY()+(y3-this.getOriginY())*cos+(x3-this.getOriginX())*sin;
		xRotated4= this.getOriginX()+(x4-this.getOriginX())*cos-(y4-this.getOriginY())*sin;
		yRotated4= this.getOriginY()+(y4-this.getOriginY())*cos+(x4-this.getOriginX())*sin;


		// Same vertex order and texture coordinates as the parent, but filled from the rotated
		// corners.
		ropeVertices[0] = xRotated2;
		ropeVertices[1] = yRotated2;
		ropeVertices[2] = colFloat;
		ropeVertices[3] = regionU;
		ropeVertices[4] = regionV;

		ropeVertices[5] = xRotated1;
		ropeVertices[6] = yRotated1;
		ropeVertices[7] = colFloat;
		ropeVertices[8] = regionU;
		ropeVertices[9] = regionV2;

		ropeVertices[10] = xRotated3;
		ropeVertices[11] = yRotated3;
		ropeVertices[12] = colFloat;
		ropeVertices[13] = regionU2;
		ropeVertices[14] = regionV2;

		ropeVertices[15] = xRotated4;
		ropeVertices[16] = yRotated4;
		ropeVertices[17] = colFloat;
		ropeVertices[18] = regionU2;
		ropeVertices[19] = regionV;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		calcRopeVertices();
		if( tex==null ){
			setSkin(skinName);
		}else{
			batch.setColor(this.getColor());
			batch.draw(tex, ropeVertices, 0, 20);
		}
	}
}
