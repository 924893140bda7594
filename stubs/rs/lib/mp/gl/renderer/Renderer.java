// Stand-in for the base renderer: its shader loader (it loads no shader source, the programs
// record what they are given), its texture manager, and a stage whose GL display objects
// render() draws with the identity transform. Nothing is drawn.
package rs.lib.mp.gl.renderer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rs.lib.mp.gl.GlDisplayObject;
import rs.lib.mp.gl.ShaderProgram;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

public class Renderer {
    public static final class Shaders {
        public final List<ShaderProgram> loaded = new ArrayList<>();

        public ShaderProgram load(Context context, Renderer renderer, String path, Set<String> defines) {
            ShaderProgram program = new ShaderProgram(path, defines);
            loaded.add(program);
            return program;
        }

        public void release(ShaderProgram program) {
            program.release();
            loaded.remove(program);
        }
    }

    public static final class Textures {
        public final List<Texture> live = new ArrayList<>();
    }

    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final Shaders shaders = new Shaders();
    private final Textures textures = new Textures();
    private final Container stage = new Container();

    public Renderer() {
        stage.setOnStage(true);
    }

    public Shaders getShaders() {
        return shaders;
    }

    public Textures getTextures() {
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
        if (object instanceof GlDisplayObject) ((GlDisplayObject) object).render(this, IDENTITY);
        if (object instanceof Container) {
            for (DisplayObject child : new ArrayList<>(((Container) object).getChildren())) render(child);
        }
    }
}
