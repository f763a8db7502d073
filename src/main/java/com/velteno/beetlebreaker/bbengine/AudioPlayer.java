/*
 * Plays sounds and music by name through per-name events cached in two static maps. Sound calls
 * are skipped while sound is off or the file is not yet loaded in ImageCache's asset manager, and
 * music calls are skipped while music is off. initAudioPlayer reads both switches from the stored
 * options; resetStaticFields empties the caches and turns both switches back on. Stop and pause
 * calls reach only events that have already been built.
 */
package com.velteno.beetlebreaker.bbengine;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.disposables.Slingshot;
import com.velteno.beetlebreaker.helpers.ImageCache;

import java.util.HashMap;

/**
 * Plays the game's sounds (data/sounds/name.ogg, loaded through the asset manager) and music
 * (data/music/name.ogg, streamed). Each name gets one SoundEvent or MusicEvent, built on first
 * use. A sound that is not loaded yet is skipped; the options "sound" and "music" switch each
 * kind off.
 */
public class AudioPlayer {

	/** Every sound the game plays; ImageCache.loadSounds queues each of them. */
	public static final String[] SOUNDS = {
		"tap1", "tap2", "tap3", "hit", "bell", "cold-wind", "xmas-bells", "progressbar",
		"release_rope", "bomb_plant", "squash_1", "squash_3", "explode1", "explode2",
		"rope0", "rope1", "shoot0", "shoot1", "shoot2", "get_star0", "get_star1", "wheel0", "wheel1",
		"beetle0", "beetle1", "beetle2", "launch0", "launch1" };

	/**
	 * Holds one event per name, built on the first play call and reused after that.
	 */
	private static final HashMap<String, SoundEvent> sounds = new HashMap<String, SoundEvent>();
	private static final HashMap<String, MusicEvent> music = new HashMap<String, MusicEvent>();
	private static boolean soundOn = true;
	private static boolean musicOn = true;

	public static void resetStaticFields() {
		sounds.clear();
		music.clear();
		soundOn = true;
		musicOn = true;
	}

	/**
	 * A missing option counts as "on", and any stored value other than "on" switches that kind
	 * off.
	 */
	public static void initAudioPlayer() {
		soundOn = GdxGame.files.getOptionsAndProgress("options", "sound", "on").equals("on");
		musicOn = GdxGame.files.getOptionsAndProgress("options", "music", "on").equals("on");
	}

	/**
	 * Only gates later play calls; sounds that are already playing keep going.
	 */
	public static void setSoundOn(boolean on) {
		soundOn = on;
	}

	public static void setMusicOn(boolean on) {
		musicOn = on;
	}

	public static void playSound(String name) {
		playSound(name, 1f);
	}

	public static void playSound(String name, float volume) {
		if (!soundOn || !ImageCache.getManager().isLoaded("data/sounds/" + name + ".ogg")) {
			return;
		}
		SoundEvent event = sounds.get(name);
		// The first call for a name only constructs its SoundEvent with this volume; later calls
		// play the stored event.
		if (event == null) {
			sounds.put(name, new SoundEvent(name, volume));
		} else {
			event.play(volume);
		}
	}

	public static void stopSound(String name) {
		SoundEvent event = sounds.get(name);
		if (event != null) {
			// Stops only the instance id the event keeps, whereas stopAllSound stops every
			// instance of each sound.
			event.getSound().stop(event.getSoundId());
		}
	}

	public static void stopAllSound() {
		for (SoundEvent event : sounds.values()) {
			event.getSound().stop();
		}
	}

	/** A voice of the beetle being loaded; mines (type 100 and up) have none. */
	public static void PlayRandomBeetleSound(Integer type) {
		// Mine types, 100 and up, get no voice.
		if (type < 100) {
			playSound("beetle" + Slingshot.getRandomInt(2));
		}
	}

	public static void PlayRandomLaunchBeetleSound(Integer type) {
		if (type < 100) {
			playSound("launch" + Slingshot.getRandomInt(1));
		}
	}

	/**
	 * Returns null until the name has been played once while music was on.
	 */
	public static MusicEvent getMusic(String name) {
		return music.get(name);
	}

	private static MusicEvent musicEvent(String name) {
		MusicEvent event = music.get(name);
		if (event == null) {
			event = new MusicEvent(name);
			music.put(name, event);
		}
		return event;
	}

	public static void playMusic(String name) {
		if (musicOn) {
			musicEvent(name).play();
		}
	}

	public static void playMusic(String name, float volume) {
		if (musicOn) {
			MusicEvent event = musicEvent(name);
			event.getMusic().setVolume(volume);
			event.play();
		}
	}

	public static void playMusicFromStart(String name, float volume, boolean looping) {
		if (musicOn) {
			MusicEvent event = musicEvent(name);
			// Stopping first makes play start the track from its beginning instead of resuming
			// from where it was paused.
			event.getMusic().stop();
			event.getMusic().setVolume(volume);
			event.getMusic().setLooping(looping);
			event.play();
		}
	}

	public static void pauseMusic(String name) {
		// A name that has never been played has no event, so this does nothing.
		MusicEvent event = music.get(name);
		if (event != null) {
			event.getMusic().pause();
		}
	}

	public static void pauseAllMusic() {
		for (MusicEvent event : music.values()) {
			event.getMusic().pause();
		}
	}

	public static void stopAllMusic() {
		for (MusicEvent event : music.values()) {
			// Stopping resets each track's position, so a later playMusic starts it from its
			// beginning.
			event.getMusic().stop();
		}
	}
}
