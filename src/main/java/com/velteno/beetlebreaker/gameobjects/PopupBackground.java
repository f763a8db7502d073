/*
 * Handles taps on the popup backdrop and acts only when its name is background-tutorial; presses
 * on any other backdrop are claimed but have no effect.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.bbengine.TutorialObjectClickBlocker;
import com.velteno.beetlebreaker.clicklisteners.BBClickListener;
import com.velteno.beetlebreaker.managers.BeetleManager;
import com.velteno.beetlebreaker.screens.GameScreen;

/**
 * Background behind popups; a tap on the tutorial background
 * closes the tutorial or opens the next one.
 *
 */

public class PopupBackground extends GameObject {

public PopupBackground(String name,boolean enabled, boolean touchable) {
	super(name,enabled,touchable);

	
}

public BBClickListener getClickListener() {
	return clickListener;
}

public void setClickListener(BBClickListener clickListener) {
	this.clickListener = clickListener;
}


public BBClickListener clickListener = new BBClickListener() {
	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
    {
		if (PopupBackground.this.getName().equals("background-tutorial")) {
			
			// A tutorial still on screen starts closing, and one that is mid-action is left alone;
			// otherwise the tutorial closes and, when flagged, the next one opens for the current
			// level and progress.
			if (TutorialObjectClickBlocker.isTutorialOnScreen()) {
				GdxGame.tutorialObjectClickBlocker.startClosingTutorial();
				
			} else if (!GdxGame.tutorialObject.isinAct()) {
				if (isNeedOpenOtherTutorial) {
					GdxGame.tutorialObject.closeTutorial(true);
					GameScreen.showTutorial(GameScreen.levelNumb, BeetleManager.getLoadingCounter(), GameScreen.jar.getProgress(), true, isPerks);
					// Clearing the flag makes the following tap simply close the tutorial.
					isNeedOpenOtherTutorial = false;
				} else {
					GdxGame.tutorialObject.closeTutorial(false);
				}
				
			}
		}
	  
       // Returning true claims the press, so this listener also receives the drag and the release,
       // which both do nothing.
       return true;

    }


	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {};

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		
	};

};

}
