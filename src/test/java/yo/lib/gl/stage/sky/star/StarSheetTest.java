/*
 * Counts the indices a star sheet sends to glDrawElements through RecordingGLES20 and compares
 * them with a star count computed from area and dpi. The first test shows nothing is drawn until
 * the texture loads, then one call draws every star with the expected shader and uniforms. The
 * second shows that growing the height appends stars for the new band only, that shrinking keeps
 * them, and that a new width or density refills from row zero.
 */
package yo.lib.gl.stage.sky.star;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.mp.Platform;
import rs.lib.mp.gl.ShaderProgram;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.time.Ticker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class, qualifiers = "xxxhdpi")
public class StarSheetTest {
    private final Renderer renderer = new Renderer();
    private final Ticker ticker = new Ticker();

    /** Indices for the stars of an area at 640 dpi: six per quad. */
    private static int indices(int width, int rows) {
        // The screen's 640 dpi against 560 gives about 1.142857; the star density falls with its
        // square, about 1.306122.
        float dpiScale = 640 / 560f;
        // For 1000x500: 1000 * 500 * 0.002 = 1000, then 1000 / 1.306122 = 765.625, which rounds up
        // to 766 stars and 4596 indices.
        return 6 * (int) Math.ceil(width * rows * 0.002 / (dpiScale * dpiScale));
    }

    private int frame() {
        // Resetting to -1 means a frame without a draw call returns -1.
        RecordingGLES20.drawnIndices = -1;
        ticker.tick(16);
        renderer.render();
        return RecordingGLES20.drawnIndices;
    }

    @Test
    public void starsAreDrawnInOneCallOnceTheTextureIsLoaded() throws Exception {
        Platform.setContext(RuntimeEnvironment.getApplication());
        Texture texture = new Texture(renderer.getTextures(), "src/test/resources/star.png", 0);
        StarSheet sheet = new StarSheet(texture);
        sheet.setSize(1000, 500);
        renderer.getStage().addChild(sheet);
        assertEquals(-1, frame());
        assertEquals(-1, frame());
        texture.load();
        // Once the texture is loaded, one draw call covers every star in the sheet.
        assertEquals(indices(1000, 500), frame());
        ShaderProgram shader = renderer.getShaders().loaded.get(0);
        assertEquals("shaders/star_sheet.glsl", shader.path);
        // The model-view matrix is the identity because the sheet sits untransformed on the stage.
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, (float[]) shader.uniforms.get("uMVMatrix"), 0);
        assertEquals(1000f, shader.uniforms.get("uBlinkPeriod"));
        assertEquals(1f, shader.uniforms.get("uAlpha"));

        sheet.dispose();
        // Disposing the sheet releases its shader.
        assertEquals(true, shader.released);
    }

    @Test
    public void growingAppendsTheNewBandAndANewWidthOrDensityRefillsFromRowZero() throws Exception {
        Platform.setContext(RuntimeEnvironment.getApplication());
        Texture texture = new Texture(renderer.getTextures(), "src/test/resources/star.png", 0);
        texture.load();
        StarSheet sheet = new StarSheet(texture);
        sheet.setSize(1000, 500);
        renderer.getStage().addChild(sheet);
        frame();
        int first = frame();
        sheet.setSize(1000, 800);
        // Growing from 500 to 800 rows adds the 300-row band: 4596 + 2760 = 7356 indices.
        assertEquals(first + indices(1000, 300), frame());
        sheet.setSize(1000, 600);
        // Shrinking to 600 removes no stars; the count stays as it was.
        assertEquals(first + indices(1000, 300), frame());
        sheet.setSize(1200, 600);
        int refilled = frame();
        // A new width refills from row zero: 1200 * 600 * 0.002 / 1.306122 = 1102.5, rounded up to
        // 1103 stars, 6618 indices.
        assertEquals(indices(1200, 600), refilled);

        sheet.setVisible(false);
        sheet.setSize(1200, 700);
        // A hidden sheet draws nothing, even though its height has changed.
        assertEquals(-1, frame());
        sheet.setVisible(true);
        // On showing, the sheet appends only the 100 rows between 600 and 700.
        assertEquals(refilled + indices(1200, 100), frame());
        sheet.setDensity(2);
        // Density 2 refills as if the sheet were twice as high: 1200 x 1400.
        assertEquals(indices(1200, 2 * 700), frame());
    }
}
