/*
 * Draws a textured band from the point (x, y) to the point (width, height), which serve as its two
 * ends. It builds the four corner vertices by hand and passes them straight to the sprite batch.
 * The atlas region is looked up lazily from draw, and only while the object is visible.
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

/**
 * Arena image stretched between the object's (x, y) and (width, height) points
 */

public class ArmStretch extends GameObject {

	/**
	 * Four vertices of five floats each (x, y, packed color, u, v): the 20-float quad layout that
	 * SpriteBatch.draw(Texture, float[], int, int) takes.
	 */
	private final float[] ropeVertices = new float[20];
	private float cos, sin;
	private Texture tex;
	private float regionU, regionV;
	private float regionU2= 1, regionV2= 1;
	private float x1, y1;
	private float x2, y2;
	private float x3, y3;
	private float x4, y4;
	private final Color col= new Color(1, 1, 1, 1);
	/**
	 * col is declared first so this packed white exists at construction; every vertex carries it.
	 */
	private final float colFloat= col.toFloatBits();
	private final Vector2 v= new Vector2(0, 0);
	private final String skinName;

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 */
	public ArmStretch(String name, String skinName) {
		super(name);
		this.skinName= skinName;
	}

	@Override
	public void clearSkin(){
    	// With tex cleared, the next draw looks the region up again.
    	tex= null;
	}

	public void setSkin(String skinName) {
		if( this.isVisible()){
			TextureAtlas.AtlasRegion region= ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class).findRegion(skinName);
			if( region==null){return;}
			tex= region.getTexture();
			regionU= region.getU();
			regionV= region.getV();
			regionU2= region.getU2();
			regionV2= region.getV2();
			if( tex==null){return;}
		}
	}

	/**
	 * Example: from (0,0) to (10,0) the angle is 0, so cos is 1 and sin is 0. That gives corners
	 * (1, ±8·HD_Y_RATIO) and (11, ±8·HD_Y_RATIO): a band offset 8 scaled units each side along the
	 * perpendicular and shifted one unit along the direction.
	 */
	public void calcRopeVertices(){
		v.x= this.getWidth()-this.getX();
		v.y= this.getHeight()-this.getY();
		v.angle();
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

		// The (x, y) end maps to u and the far end to u2; the corners on the x1/x3 side take v2
		// and the x2/x4 side takes v.
		ropeVertices[0] = x2;
		ropeVertices[1] = y2;
		ropeVertices[2] = colFloat;
		ropeVertices[3] = regionU;
		ropeVertices[4] = regionV;

		ropeVertices[5] = x1;
		ropeVertices[6] = y1;
		ropeVertices[7] = colFloat;
		ropeVertices[8] = regionU;
		ropeVertices[9] = regionV2;

		ropeVertices[10] = x3;
		ropeVertices[11] = y3;
		ropeVertices[12] = colFloat;
		ropeVertices[13] = regionU2;
		ropeVertices[14] = regionV2;

		ropeVertices[15] = x4;
		ropeVertices[16] = y4;
		ropeVertices[17] = colFloat;
		ropeVertices[18] = regionU2;
		ropeVertices[19] = regionV;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		calcRopeVertices();
		// While no texture is loaded, a frame only attempts the lookup, so the band first appears
		// one frame after a successful one. If the object is hidden or the region is missing, the
		// lookup repeats every frame.
		if( tex==null ){
			setSkin(skinName);
		}else{
			batch.setColor(this.getColor());
			batch.draw(tex, ropeVertices, 0, 20);
		}
	}
}
