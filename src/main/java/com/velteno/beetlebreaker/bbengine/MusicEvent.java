/*
 * Wraps one looping, full-volume Music track streamed from the internal file
 * data/music/<name>.ogg; play starts it and getMusic gives callers the track for any other
 * control.
 */
package com.velteno.beetlebreaker.bbengine;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicEvent {

    private final Music music;
    private final String musicName;

    public MusicEvent (String name) {
        this.musicName = name;
        music = Gdx.audio.newMusic(Gdx.files.getFileHandle("data/music/" + name + ".ogg", Files.FileType.Internal));
        music.setVolume(1f);
        music.setLooping(true);
    }

    public void play() {
        music.play();
    }

    public String getName () {
        return musicName;
    }

    public Music getMusic () {
        return music;
    }
}
