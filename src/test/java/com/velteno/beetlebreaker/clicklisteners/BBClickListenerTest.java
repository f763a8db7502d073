/*
 * pressOn builds a named actor with a listener whose touchDown counts presses, fires a touchDown
 * event at it through handle and returns handle's result. A static unblockedActorNames list
 * without "play" makes handle refuse that actor.
 */
package com.velteno.beetlebreaker.clicklisteners;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class BBClickListenerTest {

	private int presses;

	@After
	public void reset() {
		// The name list is static, so it is reset after each test to keep it from refusing other
		// tests' actors.
		BBClickListener.resetStaticFields();
	}

	private boolean pressOn(String actorName) {
		Actor actor = new Actor();
		actor.setName(actorName);
		BBClickListener listener = new BBClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				presses++;
				return true;
			}
		};
		actor.addListener(listener);
		InputEvent event = new InputEvent();
		event.setType(InputEvent.Type.touchDown);
		event.setListenerActor(actor);
		event.setTarget(actor);
		return listener.handle(event);
	}

	@Test
	public void aTutorialWithUnblockedNamesRefusesEveryOtherActor() {
		assertEquals(true, pressOn("play"));

		BBClickListener.unblockedActorNames = new ArrayList<String>(Arrays.asList("perk-btn"));
		assertEquals(false, pressOn("play"));

		BBClickListener.unblockedActorNames.clear();
		assertEquals(true, pressOn("play"));
		// Two presses, not three: the refused event never reached touchDown.
		assertEquals(2, presses);
	}
}
