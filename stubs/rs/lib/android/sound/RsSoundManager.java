// Stand-in for the sound device: records every sound played with its volume and pan.
package rs.lib.android.sound;

import java.util.ArrayList;
import java.util.List;

public class RsSoundManager {
    public static final class Played {
        public final String name;
        public final float volume;
        public final float pan;

        Played(String name, float volume, float pan) {
            this.name = name;
            this.volume = volume;
            this.pan = pan;
        }
    }

    public final List<Played> played = new ArrayList<>();

    public void play(String name, float volume, float pan) {
        played.add(new Played(name, volume, pan));
    }
}
