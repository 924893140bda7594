package yo.lib.gl.stage.sky.star;

import java.nio.Buffer;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** Records the index count that reaches glDrawElements; -1 until something is drawn. */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
    public static int drawnIndices = -1;

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
        drawnIndices = count;
    }
}
