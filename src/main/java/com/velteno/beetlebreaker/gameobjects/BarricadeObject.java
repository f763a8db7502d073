package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velteno.beetlebreaker.screens.GameScreen;

import java.util.UUID;

/**
 * Barricade image drawn with a drop shadow
 */

public class BarricadeObject extends GameObject {

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 * @param addToRoot whether the object is added to the root
	 */
	public BarricadeObject(String name, String skinName, boolean addToRoot) {
		// A random UUID prefix keeps names unique when the same name is reused for several
		// barricades.
		super(UUID.randomUUID()+name, skinName, addToRoot);
	}

     @Override
     public void act(float delta) {
             // while frozen or paused only the children keep acting
             if ( GameScreen.isGameFreezed() || GameScreen.isGamePaused() ) {
                   // begin/end pins the children array so it stays stable if a child changes the
                   // list while acting.
                   Actor[] actors = getChildren().begin();
                   for ( int i = 0, n = getChildren().size; i < n; i++){
                	   actors[i].act(delta);
                   }
                   getChildren().end();
                   return;
             }
             super.act(delta);
    }
	
	@Override
	protected void drawSkin(SpriteBatch batch, float parentAlpha) {
				// The shadow pass is drawn first, offset 3 right and 3 down in translucent dark
				// grey, so the image covers it.
				batch.setColor(0.15f, 0.15f, 0.15f, 0.4f);
				batch.draw(skinRegion, getX()+3.0f, getY()-3.0f,
							getOriginX(), getOriginY(), getWidth(), getHeight(),
                            getScaleX(), getScaleY(), getRotation());        

		batch.setColor(getColor());
		batch.draw(skinRegion, getX(), getY(),
				this.getOriginX(), this.getOriginY(), this.getWidth(), this.getHeight(),
				this.getScaleX(), this.getScaleY(), this.getRotation());
	}
}
