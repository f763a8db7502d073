package com.velteno.liboffers.gui.theme;

/**
 * Holds the GUI's active theme.
 */
public class ThemeManager
{
	private static ThemeManager sharedInstance = null;

	private Theme activeTheme = null;

	public static synchronized ThemeManager getInstance()
	{
		if( sharedInstance == null )
			sharedInstance = new ThemeManager();

		return sharedInstance;
	}

	/**
	 * Drops the active theme as well; after this, activeTheme is null until setTheme is called.
	 */
	public static synchronized void releaseInstance()
	{
		sharedInstance = null;
	}

	/** Makes the named theme active, unless it already is. */
	public void setTheme( String name )
	{
		// Names are compared, so setting the same theme again keeps the existing Theme object.
		if( activeTheme == null || !activeTheme.name().equals( name ) )
			activeTheme = new Theme( name );
	}

	public Theme activeTheme() { return activeTheme; }
}
