package com.velteno.liboffers.gui.ui.scenegraph;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * A node of the scenegraph: a circle at a position in view pixels (origin top left, as touches
 * come), initialised from a data map, updated and drawn each frame on the GL thread, and told
 * messages. Subclasses draw with drawQuad.
 */
public class SceneNode
{
	/** A unit square around the origin as a triangle strip: x, y, u, v per corner. */
	private static final float[] QUAD = {
		-0.5f, -0.5f, 0f, 1f,
		 0.5f, -0.5f, 1f, 1f,
		-0.5f,  0.5f, 0f, 0f,
		 0.5f,  0.5f, 1f, 0f };

	/**
	 * Built once, on the first drawQuad, and then shared by every node.
	 */
	private static FloatBuffer quadBuffer;

	protected PointF position = new PointF( 0, 0 );
	protected float radius = 0;
	protected boolean collisionEnabled = false;

	private final float[] modelMatrix = new float[16];
	private final float[] mvpMatrix = new float[16];

	public void initialise( HashMap<String, Object> data ) {}

	public void update( double timestep, double nominalTimestepFactor ) {}

	public void draw( float[] projectionMatrix ) {}

	public void processMessage( HashMap<String, Object> message ) {}

	public void shutdown() {}

	public PointF position() { return position; }

	public float radius() { return radius; }

	public boolean collisionEnabled() { return collisionEnabled; }

	/** Whether the point lies within the node's circle. */
	public boolean hitTest( PointF point )
	{
		return hitTest( point, 0 );
	}

	/** Whether a circle of the given radius around the point overlaps the node's circle. */
	public boolean hitTest( PointF point, float otherRadius )
	{
		// Squared distances avoid a square root. With radii 30 and 10 and centres 40 apart, 1600
		// <= 1600, so circles that just touch count as a hit.
		float dx = point.x - position.x;
		float dy = point.y - position.y;
		float reach = radius + otherRadius;
		// A node whose radius is 0 is never hit, whatever the other radius.
		return radius > 0 && dx * dx + dy * dy <= reach * reach;
	}

	/**
	 * Draws a texture centred on (x, y) in view pixels, scaled to width by height, turned by
	 * rotation degrees and faded by alpha. viewHeight turns the y-down position into the
	 * projection's y-up space.
	 */
	protected void drawQuad( float[] projectionMatrix, int texture, float x, float y, float width, float height,
			float rotation, float alpha, float viewHeight )
	{
		int program = ShaderProgramManager.getInstance().programNamed( ShaderProgramManager.SPRITE_PROGRAM );
		// Skips all GL work when the program or texture failed to build, or when the quad would be
		// invisible.
		if( program == 0 || texture == 0 || alpha <= 0 ) return;

		if( quadBuffer == null )
		{
			// Four bytes per float, in native order, because GL reads the buffer directly.
			quadBuffer = ByteBuffer.allocateDirect( QUAD.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
			quadBuffer.put( QUAD );
		}

		// These steps apply to the vertices in reverse order: scale, then rotate about the centre,
		// then move. Width and height therefore follow the sprite's own axes.
		Matrix.setIdentityM( modelMatrix, 0 );
		// Flips y into the projection's y-up space: with view height 800, y 100 becomes 700.
		Matrix.translateM( modelMatrix, 0, x, viewHeight - y, 0 );
		Matrix.rotateM( modelMatrix, 0, rotation, 0, 0, 1 );
		Matrix.scaleM( modelMatrix, 0, width, height, 1 );
		Matrix.multiplyMM( mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0 );

		GLES20.glUseProgram( program );
		int positionAttribute = GLES20.glGetAttribLocation( program, "aPosition" );
		int texCoordAttribute = GLES20.glGetAttribLocation( program, "aTexCoord" );
		GLES20.glUniformMatrix4fv( GLES20.glGetUniformLocation( program, "uMatrix" ), 1, false, mvpMatrix, 0 );
		GLES20.glUniform1f( GLES20.glGetUniformLocation( program, "uAlpha" ), alpha );
		// The sampler reads texture unit 0, the unit bound just below.
		GLES20.glUniform1i( GLES20.glGetUniformLocation( program, "uTexture" ), 0 );
		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texture );

		quadBuffer.position( 0 );
		// A stride of 16 bytes is four floats per vertex; position 2 is where the u, v pair
		// starts.
		GLES20.glVertexAttribPointer( positionAttribute, 2, GLES20.GL_FLOAT, false, 16, quadBuffer );
		GLES20.glEnableVertexAttribArray( positionAttribute );
		quadBuffer.position( 2 );
		GLES20.glVertexAttribPointer( texCoordAttribute, 2, GLES20.GL_FLOAT, false, 16, quadBuffer );
		GLES20.glEnableVertexAttribArray( texCoordAttribute );

		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );

		// The arrays are disabled again so they do not stay enabled for later draws.
		GLES20.glDisableVertexAttribArray( positionAttribute );
		GLES20.glDisableVertexAttribArray( texCoordAttribute );
	}
}
