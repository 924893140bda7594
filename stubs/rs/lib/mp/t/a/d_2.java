// Stand-in for the renderer's shader program: records the uniforms it is given by name, how often
// it is used, and its release. Nothing reaches the GPU.
package rs.lib.mp.t.a;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class d_2 {
    public final String path;
    public final Set<String> defines;
    public final Map<String, Object> uniforms = new HashMap<>();
    public int uses;
    public boolean released;

    public d_2(String path, Set<String> defines) {
        this.path = path;
        this.defines = defines;
    }

    public void a() {
        uses++;
    }

    public void l(String name, float value) {
        uniforms.put(name, value);
    }

    public void m(String name, int value) {
        uniforms.put(name, value);
    }

    public void o(String name, float[] matrix, int count) {
        uniforms.put(name, matrix.clone());
    }

    public void p(String name, float[] vec2, int count) {
        uniforms.put(name, vec2.clone());
    }

    public void r(String name, float[] vec4, int count) {
        uniforms.put(name, vec4.clone());
    }

    public void release() {
        released = true;
    }
}
