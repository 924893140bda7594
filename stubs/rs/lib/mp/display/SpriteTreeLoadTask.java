// Stand-in for the engine's sprite tree loader: reads one PNG per symbol from the folder it is
// given, the file name being the symbol; a missing folder fails the task.
package rs.lib.mp.display;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.task.Task;

public class SpriteTreeLoadTask extends Task {
    private final Renderer renderer;
    private final String path;
    private final int textureFlags;
    public SpriteTree spriteTree;

    public SpriteTreeLoadTask(Renderer renderer, String path, int textureFlags) {
        this.renderer = renderer;
        this.path = path;
        this.textureFlags = textureFlags;
    }

    @Override
    protected void doStart() {
        File[] files = new File(path).listFiles((dir, name) -> name.endsWith(".png"));
        if (files == null) {
            errorFinish(new FileNotFoundException(path));
            return;
        }
        SpriteTree tree = new SpriteTree();
        try {
            for (File file : files) {
                Texture texture = new Texture(renderer.getTextures(), file.getPath(), textureFlags);
                texture.load();
                tree.getSymbols().put(file.getName().replace(".png", ""), texture);
            }
        } catch (IOException e) {
            tree.dispose();
            errorFinish(e);
            return;
        }
        spriteTree = tree;
        done();
    }
}
