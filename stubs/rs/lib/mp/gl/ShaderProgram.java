// Stand-in for the renderer's shader program: records the uniforms it is given by name, how often
// it is used, and its release. Nothing reaches the GPU.
package rs.lib.mp.gl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ShaderProgram {
    public final String path;
    public final Set<String> defines;
    public final Map<String, Object> uniforms = new HashMap<>();
    public int uses;
    public boolean released;

    public ShaderProgram(String path, Set<String> defines) {
        this.path = path;
        this.defines = defines;
    }

    public void use() {
        uses++;
    }

    public void setUniform1f(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform1i(String name, int value) {
        uniforms.put(name, value);
    }

    public void setUniformMatrix4fv(String name, float[] matrix, int count) {
        uniforms.put(name, matrix.clone());
    }

    public void setUniform2fv(String name, float[] vec2, int count) {
        uniforms.put(name, vec2.clone());
    }

    public void setUniform4fv(String name, float[] vec4, int count) {
        uniforms.put(name, vec4.clone());
    }

    public void release() {
        released = true;
    }
}
