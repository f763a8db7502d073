package com.velteno.beetlebreaker.clicklisteners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;

/**
 * Click listener of every game control. While a click-blocking tutorial names the actors it
 * leaves open (unblockedActorNames is not empty), only listeners attached to actors with those
 * names receive events; all others are ignored.
 */
public class BBClickListener extends ClickListener {

	public static boolean isNeedOpenOtherTutorial = false;
	public static boolean isPerks = false;
	public static ArrayList<String> unblockedActorNames = new ArrayList<String>();

	public static void resetStaticFields() {
		isNeedOpenOtherTutorial = false;
		isPerks = false;
		unblockedActorNames = new ArrayList<String>();
	}

	@Override
	public boolean handle(Event event) {
		if (!unblockedActorNames.isEmpty()) {
			Actor actor = event.getListenerActor();
			if (actor == null || !unblockedActorNames.contains(actor.getName())) {
				return false;
			}
		}
		return super.handle(event);
	}
}
