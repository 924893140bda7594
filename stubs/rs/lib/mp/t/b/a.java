// Stand-in for the base renderer: x() its shader loader (it loads no shader source, the programs
// record what they are given), G() its texture manager, and a stage whose GL display objects
// render() draws with the identity transform. Nothing is drawn.
package rs.lib.mp.t.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.t.a.d_2;

public class a {
    public static final class Shaders {
        public final List<d_2> loaded = new ArrayList<>();

        public d_2 b(Context context, a renderer, String path, Set<String> defines) {
            d_2 program = new d_2(path, defines);
            loaded.add(program);
            return program;
        }

        public void d(d_2 program) {
            program.release();
            loaded.remove(program);
        }
    }

    public static final class Textures {
        public final List<k.a.i.g.c_2> live = new ArrayList<>();
    }

    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final Shaders shaders = new Shaders();
    private final Textures textures = new Textures();
    private final Container stage = new Container();

    public a() {
        stage.setOnStage(true);
    }

    public Shaders x() {
        return shaders;
    }

    public Textures G() {
        return textures;
    }

    public Container getStage() {
        return stage;
    }

    public void render() {
        render(stage);
    }

    private void render(DisplayObject object) {
        if (!object.isVisible()) return;
        if (object instanceof k.a.s.c_2) ((k.a.s.c_2) object).render(this, IDENTITY);
        if (object instanceof Container) {
            for (DisplayObject child : new ArrayList<>(((Container) object).getChildren())) render(child);
        }
    }
}
