// Stand-in for the renderer's full-screen quad: a() counts the draws it is asked for.
package rs.lib.mp.t.a;

import rs.lib.mp.pixi.Rectangle;

public class c_2 {
    public int draws;

    public void a(Rectangle position, Rectangle uv) {
        draws++;
    }
}
