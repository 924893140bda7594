// Stand-in for the renderer's full-screen quad: it counts the draws it is asked for.
package rs.lib.mp.gl;

import rs.lib.mp.pixi.Rectangle;

public class Quad {
    public int draws;

    public void draw(Rectangle position, Rectangle uv) {
        draws++;
    }
}
