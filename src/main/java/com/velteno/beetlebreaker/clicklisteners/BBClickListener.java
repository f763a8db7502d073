package com.velteno.beetlebreaker.clicklisteners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.velteno.beetlebreaker.GdxGame;

import java.util.ArrayList;

/**
 * Click listener of every game control. While a click-blocking tutorial names the actors it
 * leaves open (unblockedActorNames is not empty), only listeners attached to actors with those
 * names receive events; all others are ignored. A touch that reaches one of them closes the
 * tutorial as BACK does, after the actor has had it.
 */
public class BBClickListener extends ClickListener {

	public static boolean isNeedOpenOtherTutorial = false;
	public static boolean isPerks = false;
	public static ArrayList<String> unblockedActorNames = new ArrayList<String>();

	public static void resetStaticFields() {
		isNeedOpenOtherTutorial = false;
		isPerks = false;
		// A fresh list replaces the old one, so a caller still holding the old reference keeps its
		// entries.
		unblockedActorNames = new ArrayList<String>();
	}

	@Override
	public boolean handle(Event event) {
		// An empty list means no tutorial is blocking, so every listener behaves as a plain
		// ClickListener.
		if (!unblockedActorNames.isEmpty()) {
			Actor actor = event.getListenerActor();
			if (actor == null || !unblockedActorNames.contains(actor.getName())) {
				// Returning false leaves the event unhandled by this actor.
				return false;
			}
			boolean handled = super.handle(event);
			if (event instanceof InputEvent && ((InputEvent) event).getType() == InputEvent.Type.touchDown) {
				// The list is cleared on touchDown, not on click. The touchUp that completes the
				// click then takes the empty-list path.
				unblockedActorNames.clear();
				GdxGame.tutorialObjectClickBlocker.startClosingTutorial();
			}
			return handled;
		}
		return super.handle(event);
	}
}
