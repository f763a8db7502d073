package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.disposables.Slingshot;

/**
 * Object that is used for click registration of the bomb slingshot
 */

public class BombPlaceObject extends GameObject {

	/**
	 * Basic constructor 
	 * @param name name of the object
	 * @param skinName name of the image in the atlas used as a skin, <code>null</code> for no skin
	 */
	public BombPlaceObject(String name, String skinName, boolean addToRoot) {
		super(name, skinName, addToRoot);
	}

	
    public BBClickListener clickListener = new BBClickListener(){
    	
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        	// Any touch on the bomb place hides the quest text before handling the slingshot.
        	GdxGame.mQuestHelper.hideQuestsText();
        	// The slingshot result decides whether this listener keeps receiving drag and touch-up
        	// events.
        	return Slingshot.bombTouchDown( x, y);
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        	Slingshot.bombTouchUp( x, y);
        }

		@Override
		public void touchDragged( InputEvent event, float x, float y, int pointer){
			 Slingshot.bombTouchDragged( x, y);
		}
    };

	/**
	 * @return the clickListener
	 */
	public ClickListener getClickListener() {
		return clickListener;
	}

	/**
	 * @param clickListener the clickListener to set
	 */
	public void setClickListener( BBClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
