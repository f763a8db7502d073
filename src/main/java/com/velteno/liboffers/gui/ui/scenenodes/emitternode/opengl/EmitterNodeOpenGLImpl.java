/*
 * Animates a bubble's pop. initialise reads the position, the size and two theme image names, and
 * sends PARTICLES particles outward. update moves the particles and ages the node. draw paints a
 * splash ring and the particles, all fading linearly to nothing over LIFETIME. When age reaches
 * LIFETIME the node removes itself from the Scenegraph.
 */
package com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl;

import android.content.Context;

import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Random;

/**
 * The burst of a popped bubble: a splash ring that widens and fades, and a spray of particles
 * flying out from the bubble's centre. It leaves the scene when the burst is over. Init keys: x,
 * y, size, popSprayImage, popSplashImage.
 */
public class EmitterNodeOpenGLImpl extends SceneNode
{
	private static final int PARTICLES = 12;
	private static final double LIFETIME = 0.6;

	private final Context context;
	private float size;
	private String sprayImage;
	private String splashImage;
	private final float[] particleX = new float[PARTICLES];
	private final float[] particleY = new float[PARTICLES];
	private final float[] velocityX = new float[PARTICLES];
	private final float[] velocityY = new float[PARTICLES];
	private double age = 0;
	private boolean finished = false;

	public EmitterNodeOpenGLImpl( Context context )
	{
		this.context = context;
	}

	@Override
	public void initialise( HashMap<String, Object> data )
	{
		// A missing or wrongly typed key throws here, as a NullPointerException or
		// ClassCastException.
		position.set( ((Number)data.get( "x" )).floatValue(), ((Number)data.get( "y" )).floatValue() );
		size = ((Number)data.get( "size" )).floatValue();
		sprayImage = (String)data.get( "popSprayImage" );
		splashImage = (String)data.get( "popSplashImage" );

		Random random = new Random();
		for( int i = 0; i < PARTICLES; i++ )
		{
			// Particle i gets an angle inside its own twelfth of the circle, so the spray covers
			// every direction with some jitter. For example, i = 3 with a random value of 0.5
			// gives 2π·3.5/12 ≈ 1.83 rad.
			double angle = 2 * Math.PI * (i + random.nextFloat()) / PARTICLES;
			// The speed falls between size and twice size per unit of timestep.
			float speed = size * (1 + random.nextFloat());
			particleX[i] = position.x;
			particleY[i] = position.y;
			velocityX[i] = (float)(Math.cos( angle ) * speed);
			velocityY[i] = (float)(Math.sin( angle ) * speed);
		}
	}

	@Override
	public void update( double timestep, double nominalTimestepFactor )
	{
		age += timestep;
		for( int i = 0; i < PARTICLES; i++ )
		{
			// Movement is scaled by timestep, so how far the spray travels does not depend on the
			// frame rate.
			particleX[i] += velocityX[i] * timestep;
			particleY[i] += velocityY[i] * timestep;
		}
		// finished makes sure removeNode is called only once, even if update keeps running after
		// removal was asked for.
		if( age >= LIFETIME && !finished )
		{
			finished = true;
			Scenegraph.getInstance().removeNode( this );
		}
	}

	@Override
	public void draw( float[] projectionMatrix )
	{
		// fade falls from 1 to 0. At age 0.3 it is 1 − 0.3/0.6 = 0.5, and max keeps it from going
		// negative; drawQuad skips anything at alpha 0.
		float fade = (float)Math.max( 0, 1 - age / LIFETIME );
		// drawQuad needs the view height to flip the y-down position into the projection's y-up
		// space.
		float viewHeight = DeviceUtils.screenbounds( context ).height();
		TextureManager textures = TextureManager.getInstance();

		// The ring grows from size to twice size. At age 0.3 it is 1.5 × size.
		float ring = size * (1 + (float)age / (float)LIFETIME);
		drawQuad( projectionMatrix, textures.textureForThemeImage( splashImage, context ), position.x, position.y, ring, ring, 0, fade, viewHeight );

		int spray = textures.textureForThemeImage( sprayImage, context );
		// Each particle is drawn at one sixth of the bubble's size.
		float particle = size / 6;
		for( int i = 0; i < PARTICLES; i++ )
			drawQuad( projectionMatrix, spray, particleX[i], particleY[i], particle, particle, 0, fade, viewHeight );
	}
}
