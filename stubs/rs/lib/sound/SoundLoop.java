// Stand-in for the sound device: a looping sound that records whether it plays and at what volume.
package rs.lib.sound;

import rs.lib.android.sound.RsSoundManager;

public class SoundLoop {
    public final RsSoundManager manager;
    public final String name;
    private boolean play;
    private float volume = 1f;
    private boolean disposed;

    public SoundLoop(RsSoundManager manager, String name) {
        this.manager = manager;
        this.name = name;
    }

    public void setPlay(boolean value) {
        play = value && !disposed;
    }

    public boolean isPlay() {
        return play;
    }

    public void setVolume(float value) {
        volume = value;
    }

    public float getVolume() {
        return volume;
    }

    public void dispose() {
        play = false;
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
