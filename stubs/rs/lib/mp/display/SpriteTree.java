// Stand-in for the engine's sprite tree: one texture per symbol; a symbol builds a container of
// the image's size.
package rs.lib.mp.display;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

public class SpriteTree {
    private final Map<String, Texture> symbols = new LinkedHashMap<>();

    public Map<String, Texture> getSymbols() {
        return symbols;
    }

    /** Null when the tree has no such symbol. */
    public DisplayObject buildDisplayObject(String name) {
        Texture texture = symbols.get(name);
        if (texture == null) return null;
        Container result = new Container();
        result.setName(name);
        result.setSize(texture.width, texture.height);
        return result;
    }

    public void dispose() {
        for (Texture texture : symbols.values()) texture.release();
        symbols.clear();
    }
}
