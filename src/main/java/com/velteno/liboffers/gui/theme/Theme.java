package com.velteno.liboffers.gui.theme;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A class that represents a theme
 */
 public class Theme 
{
	/**
	 * The name is the asset folder that every asset lookup is rooted at, so it must be non-null
	 * and non-empty; init() runs last as a hook for subclasses.
	 */
	public Theme(String name) throws IllegalArgumentException
	{
		if( name == null ) throw new IllegalArgumentException( "Offers Error: Invalid theme name specified" );
		if( name.isEmpty() ) throw new IllegalArgumentException( "Offers Error: Empty theme name specified" );
		
		this.themeName = name;
		this.capabilities = new ArrayList<String>( 2 );
		
		this.init();
	}

	public InputStream openAsset( String name, Context context ) throws IOException
	{
		return this.openAsset(name, context, null );
	}
	public InputStream openAsset( String name, Context context, String subdirectory ) throws IOException
	{
		String assetPath = this.themeName;
		if( subdirectory != null ) assetPath += "/" + subdirectory;
		
		AssetManager assetManager = context.getAssets();
		
		// Check whether to use the @2x asset if present
		if( DeviceUtils.isRetinaDisplay( context ) )
		{
			// A name with no dot gives -1 here and substring throws
			// StringIndexOutOfBoundsException; a leading dot such as ".png" leaves an empty base
			// and trips the check below.
			int extensionIndex = name.lastIndexOf( "." );
			String substring = name.substring( 0, extensionIndex );
			String extension = name.substring( extensionIndex );
			
			if( substring == null || substring.length() == 0 ) throw new IllegalStateException( "Failed to obtain name from asset string" );
			if( extension == null || extension.length() == 0 ) throw new IllegalStateException( "Failed to obtain extension from asset string" );
			
			String retinaAssetName = substring + "@2x" + extension;
			
			String[] contents = assetManager.list( assetPath );
			
			List<String> list = Arrays.asList( contents );
			
			if( list.contains( retinaAssetName ) )
			{
				// Change the asset name
				name = retinaAssetName;
			}
		}
		
		// Asset paths always use "/", e.g. theme "blue", subdirectory "ui" and name "a.png" give
		// "blue/ui/a.png".
		String assetName = assetPath + "/" + name;

		return assetManager.open( assetName );
	}
	
	public InputStream openRawResource( String name, Context context )
	{
		Resources resources = context.getResources();
		
		String packageName = context.getPackageName();
		
		int rawId = this.getRawResourceId( name, resources, packageName );
		
		InputStream toReturn = null;
		// getIdentifier returns 0 when nothing matches, so the caller gets null rather than an
		// exception.
		if( rawId != 0 )
			toReturn = resources.openRawResource( rawId );
		
		return toReturn;
	}
	/**
	 * Reads a flat plist-style file where each <key> text is followed by one typed value element.
	 * Any failure is caught and printed, so the caller may get a partly filled map.
	 */
	public HashMap<String, Object> hashMapWithContentsOfXMLFile( String assetName, Context context, String subdirectory )
	{
		if( assetName == null || assetName.isEmpty() ) throw new IllegalArgumentException( "Invalid assetName specified" );
		if( context == null ) throw new IllegalArgumentException( "Invalid context specified" );
		
		HashMap<String, Object> toReturn = new HashMap<String, Object>( 10 );
		
		try 
		{
			// Open the input stream
			InputStream inputStream = this.openAsset( assetName, context, subdirectory );
			
			// Get the XML Pull Parser factory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			
			// Set namespace aware
			factory.setNamespaceAware( true );
			
			// Get the parser
			XmlPullParser xpp = factory.newPullParser();
			
			// Initialise the parser
			xpp.setInput( new InputStreamReader( inputStream ) );
	
			// Get first event of the document to set up the iteration
			int eventType = xpp.getEventType();
			
			OffersLog.d( "Theme", "Begin parsing document: " + assetName );
			
			String type = null;
			String key = null;
			boolean isKey = false;
			
			// Iterate through the document
			while( eventType != XmlPullParser.END_DOCUMENT ) 
			{
				switch(eventType)
				{
				    // The numbers are the XmlPullParser event constants; only START_TAG (2) and
				    // TEXT (4) do work here.
				    case 0:
				    	break;
				    case 1:
				    	break;
				    case 2:
				    {
				    	// A start tag only records whether the next text is a key or which value
				    	// type it is. Tags such as the enclosing root also set the type, but
				    	// whitespace text between tags is skipped when text is handled.
				    	if( xpp.getName().equals( "key" ) )
				    	{
				    		isKey = true;
				    	}
				    	else
				    	{
				    		type = xpp.getName();
				    		isKey = false;
				    	}
				    	break;
				    }
				    case 3:
				    	break;
				    case 4:
				    {
				    	if( xpp.isWhitespace() )
				    	{
				    		break;
				    	}
				    	if( isKey )
				    	{
				    		key = xpp.getText();
				    	}
				    	else
				    	{
				    		Object parsedElement = null;
				    		
				    		// type is null if text comes before any non-key start tag, which
				    		// throws here and ends parsing through the catch below.
				    		if( type.equals( "string" ) )
				    		{
				    			parsedElement = xpp.getText();
				    		}
				    		else if( type.equals( "integer" ) )
				    		{
				    			// A value that is not a valid number throws NumberFormatException,
				    			// which stops parsing and keeps only the entries read so far.
				    			Integer value = Integer.valueOf( xpp.getText() );
				    			
				    			parsedElement = value;
				    			
				    		}
				    		else if( type.equals( "float" ) )
				    		{
				    			Float value = Float.valueOf( xpp.getText() );
				    			
				    			parsedElement = value;
				    		}
				    		else if( type.equals( "boolean" ) )
				    		{
				    			// Boolean.valueOf gives true only for "true" in any case; any
				    			// other text is false.
				    			Boolean value = Boolean.valueOf( xpp.getText() );
				    			
				    			parsedElement = value;
				    		}
				    		else
				    		{
				    			throw new IllegalStateException( "Invalid type found when parsing document - " + type );
				    		}
				    		
				    		OffersLog.d( "Theme", "Parsed key '" + key + "' and object '" + parsedElement.toString() + "' (type = " + type + ")" );
				    		
				    		// At this point the parsedElement variable should have the desired primitive type, whether
				    		// it is a string, integer, float or boolean. Any other type of data will throw the illegal state exception
				    		// above.
				    		
				    		toReturn.put( key, parsedElement );
				    		
				    		// Reset key
				    		key = null;
				    	}
				    	break;
				    }
				    default:
				    {
				    	OffersLog.d( "Theme", "Unknown type" );
				    }
				}
				
				// Move to the next event to continue iteration
				eventType = xpp.next();
			}

			OffersLog.d( "Theme", "Finished parsing document" );
				
		} 
		catch (Throwable t) 
		{
			// Unable to process the XML file correctly
			t.printStackTrace();
		}
		
		return toReturn;
	}
	
	// Getters
	public boolean hasCapability( String capability )
	{
		return this.capabilities.contains( capability );
	}
	public String name() { return this.themeName; }
	
	// Instance methods
	void init() {}
	/**
	 * The name is joined to the theme name with an underscore before the raw-type lookup, as raw
	 * resources have no folders.
	 */
	int getRawResourceId( String name, Resources resources, String packageName )
	{
		int id = resources.getIdentifier( this.themeName + "_" + name, "raw", packageName );
		return id;
	}
	
	private String themeName;
	private ArrayList<String> capabilities;
}
