/*
 * Moves a particle effect back and forth along a straight line between two points, and the effect
 * follows the actor every frame. The constructor adds the actor to the stage and starts the
 * endless motion, while the effect's data is loaded lazily on the first draw.
 */
package com.velteno.beetlebreaker.gameobjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.helpers.ImageCache;

/**
 * Class, that draw particle effect lying on a straight line and go forward and backward;
 *
 */

public class ParticleStretch extends GameObject {
	private final float begX, begY, endX, endY;
	private final String particleName;
	ParticleEffect effect;


	public ParticleStretch(String name, String particleName, float begX, float begY, float endX, float endY) {
		super(name);
		this.begX = begX;
		this.begY = begY;
		this.endX = endX;
		this.endY = endY;
		this.particleName = particleName;
		GdxGame.beetleStage.getRoot().addActor(this);
		createParticle(particleName);
		// Each cycle snaps to the start, slides to the end in 0.1 s and slides back in 0.1 s, so a
		// full pass takes 0.2 s; the zero-length steps pin the ends exactly.
		MoveToAction action1 = Actions.moveTo(begX, begY, 0);
		MoveToAction action2 = Actions.moveTo(endX, endY, 0.1f);
		MoveToAction action3 = Actions.moveTo(endX, endY, 0);
		MoveToAction action4 = Actions.moveTo(begX, begY, 0.1f);
		this.addAction(Actions.forever(Actions.sequence(action1, action2, action3, action4)));
	}

	@Override
	public float getPositionX() {
		return this.getX();
	}

	@Override
	public float getPositionY() {
		return this.getY();
	}


	@Override
	public void loadParticleData(String particleName) {
		// Emitters come from an internal text file named after the particle, with images taken
		// from the main atlas.
		effect.load(Gdx.files.internal("data//particles/" + particleName + ".txt"),
				ImageCache.getManager().get("data/atlas/main/pack", TextureAtlas.class));
		effect.setPosition(getPositionX(), getPositionY());
	}

	public void createParticle(String particleName) {
		effect = new ParticleEffect();
	}

	@Override
	public void clearParticles() {
		effect.dispose();

	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (effect != null) {
			effect.setPosition(getPositionX(), getPositionY());
			// An effect with no emitters has not been loaded yet, so the first draw loads it.
			if (effect.getEmitters().size == 0) {
				loadParticleData(particleName);
			}
			effect.draw(batch, Gdx.graphics.getDeltaTime());
		}
	}

}
