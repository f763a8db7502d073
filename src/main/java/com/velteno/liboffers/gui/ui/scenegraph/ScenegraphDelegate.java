package com.velteno.liboffers.gui.ui.scenegraph;

/**
 * Told when a node the delegate asked for has been created and added to the scene.
 */
public interface ScenegraphDelegate
{
	void OnNodeAdded( SceneNode node );
}
