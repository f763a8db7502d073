/*
 * Draws a short text, such as an offer count, on a round badge as a scene-graph node. initialise
 * reads the text and corner from the data map and fixes the badge's position at a density-scaled
 * inset from that corner. draw looks up a texture under "badge:" plus the text and paints the
 * bitmap only when none exists yet. A "shutdown" message removes the node from the scene graph
 * once.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

/**
 * The count of offers still waiting, shown as a round badge by the corner bubble. Init keys:
 * identifier ("update"), corner, text and parentview. The "shutdown" message takes it out of the
 * scene. It takes no touches.
 */
public class BadgeNodeOpenGLImpl extends SceneNode
{
	/**
	 * The badge bitmap is square at this pixel size, whatever size the badge is drawn at on
	 * screen.
	 */
	private static final int BITMAP_SIZE = 64;

	private final Context context;
	private String text;
	private float size;
	private float viewHeight;
	private boolean removed = false;

	public BadgeNodeOpenGLImpl( Context context )
	{
		this.context = context;
	}

	@Override
	public void initialise( HashMap<String, Object> data )
	{
		if( !"update".equals( data.get( "identifier" ) ) )
			throw new IllegalArgumentException( "Unknown badge identifier " + data.get( "identifier" ) );

		text = (String)data.get( "text" );
		OffersCorner corner = (OffersCorner)data.get( "corner" );

		// Beside the corner bubble, on the side that faces into the screen.
		float density = DeviceUtils.contentScaleFactor( context );
		// Example: at density 2 the badge is 64 pixels wide and the inset is 220, so for a
		// top-right corner on a 1080-wide screen it sits at (860, 220).
		size = 32 * density;
		float inset = 110 * density;
		RectF bounds = DeviceUtils.screenbounds( context );
		viewHeight = bounds.height();
		boolean left = corner == OffersCorner.OFFERS_CORNER_TOP_LEFT || corner == OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
		boolean top = corner == OffersCorner.OFFERS_CORNER_TOP_LEFT || corner == OffersCorner.OFFERS_CORNER_TOP_RIGHT;
		position.set( left ? inset : bounds.width() - inset, top ? inset : bounds.height() - inset );
	}

	@Override
	public void processMessage( HashMap<String, Object> message )
	{
		// removed makes a repeated "shutdown" a no-op, so the node is removed at most once.
		if( "shutdown".equals( message.get( "identifier" ) ) && !removed )
		{
			removed = true;
			Scenegraph.getInstance().removeNode( this );
		}
	}

	@Override
	public boolean hitTest( android.graphics.PointF point, float otherRadius )
	{
		return false;
	}

	@Override
	public void draw( float[] projectionMatrix )
	{
		TextureManager textures = TextureManager.getInstance();
		String key = "badge:" + text;
		// The first lookup passes no bitmap; only when it returns 0 is the bitmap built and handed
		// over under the same key.
		int texture = textures.textureForBitmap( key, null );
		if( texture == 0 )
			texture = textures.textureForBitmap( key, badgeBitmap() );
		drawQuad( projectionMatrix, texture, position.x, position.y, size, size, 0, 1, viewHeight );
	}

	/** A red disc with the count in white. */
	private Bitmap badgeBitmap()
	{
		Bitmap bitmap = Bitmap.createBitmap( BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setColor( Color.rgb( 200, 30, 30 ) );
		canvas.drawCircle( BITMAP_SIZE / 2f, BITMAP_SIZE / 2f, BITMAP_SIZE / 2f, paint );
		paint.setColor( Color.WHITE );
		paint.setTextSize( BITMAP_SIZE * 0.6f );
		paint.setTextAlign( Paint.Align.CENTER );
		// At 64 pixels the text is 38.4 pixels tall with its baseline at 46.08, roughly centring
		// the digits on the disc.
		canvas.drawText( text, BITMAP_SIZE / 2f, BITMAP_SIZE * 0.72f, paint );
		return bitmap;
	}
}
