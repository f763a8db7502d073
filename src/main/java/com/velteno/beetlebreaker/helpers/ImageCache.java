package com.velteno.beetlebreaker.helpers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.velteno.beetlebreaker.bbengine.AudioPlayer;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The game's asset manager. Art comes as one texture atlas per folder, data/atlas/folder/pack;
 * a folder is queued once and unloaded once, and unloading a folder that was never loaded does
 * nothing. Animations built from atlas frames are cached by name.
 */
public class ImageCache {

	public static HashMap<String, Animation> animations = new HashMap<String, Animation>();

	private static AssetManager manager;
	private static final HashSet<String> folders = new HashSet<String>();

	/**
	 * This leaves manager null without disposing it. Call create() again before load, unload or
	 * loadSounds.
	 */
	public static void resetStaticFields() {
		manager = null;
		folders.clear();
		animations = new HashMap<String, Animation>();
	}

	public static void create() {
		manager = new AssetManager();
		folders.clear();
		// This lets libGDX reload managed textures through this manager when the GL context is
		// lost.
		Texture.setAssetManager(manager);
	}

	public static AssetManager getManager() {
		return manager;
	}

	public static void load(String folder) {
		// HashSet.add is false for a folder already queued, so a second load of it queues nothing.
		if (folders.add(folder)) {
			// This only queues the atlas. It is read in by later manager.update() calls, which
			// render makes every frame.
			manager.load(packPath(folder), TextureAtlas.class);
		}
	}

	public static void unload(String folder) {
		// A folder not in the set is not passed to the manager at all.
		if (folders.remove(folder)) {
			manager.unload(packPath(folder));
		}
	}

	public static void loadSounds() {
		for (String name : AudioPlayer.SOUNDS) {
			manager.load("data/sounds/" + name + ".ogg", Sound.class);
		}
	}

	private static String packPath(String folder) {
		return "data/atlas/" + folder + "/pack";
	}
}
