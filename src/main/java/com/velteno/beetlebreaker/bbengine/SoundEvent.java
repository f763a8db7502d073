/*
 * Looks up a Sound by the path data/sounds/<name>.ogg through ImageCache.getManager() and starts
 * it at once in every constructor, at volume 1 unless a volume is given, looped only when asked.
 * Each play or loop call overwrites soundId, so it holds only the id of the latest playback.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.audio.Sound;
import com.velteno.beetlebreaker.helpers.ImageCache;

public class SoundEvent {

    private long soundId = 0l;
    private final Sound sound;
    private final String soundName;

    public SoundEvent (String name) {
        super();
        this.soundName = name;
        // The manager must already hold the sound under this exact path.
        this.sound = ImageCache.getManager().get("data/sounds/" + name + ".ogg", Sound.class);
        soundId = sound.play(1f);
    }

    public SoundEvent (String name, float volume) {
        super();
        this.soundName = name;
        this.sound = ImageCache.getManager().get("data/sounds/" + name + ".ogg", Sound.class);
        soundId = sound.play(volume);
    }

    public SoundEvent (String name, float volume, boolean isLooped) {
        super();
        this.soundName = name;
        this.sound = ImageCache.getManager().get("data/sounds/" + name + ".ogg", Sound.class);
        if(isLooped)
            soundId = sound.loop(volume);
        else
            soundId = sound.play(volume);
    }

    public void play () {
        soundId = sound.play(1f);
    }

    public void play (float volume) {
        soundId = sound.play(volume);
    }

    /**
     * loop and play each return a new instance id, which replaces the stored one.
     */
    public void play (float volume, boolean isLooped) {
        if(isLooped)
            soundId = sound.loop(volume);
        else
            soundId = sound.play(volume);
    }

    public long getSoundId () {
        return soundId;
    }

    public String getName () {
        return soundName;
    }

    public Sound getSound () {
        return sound;
    }
}
