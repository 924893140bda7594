/*
 * Prints what a star sheet draws on each frame while its texture loads and its size, visibility
 * and density change, so the drawn index counts and shader uniforms can be read frame by frame.
 * Each frame clears the recorded count, ticks, renders and reads the count captured by
 * RecordingGLES20, so "nothing" means no draw call happened in that frame. The xxxhdpi qualifier
 * gives a 640 dpi screen, and the printed dpi confirms it.
 */
package yo.lib.gl.stage.sky.star;

import static java.lang.String.format;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rs.lib.mp.Platform;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.time.Ticker;

/**
 * A star sheet on a 1000x500 sky, grown to 800, widened, hidden and shown, then at density 2;
 * prints each frame's draw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class, qualifiers = "xxxhdpi")
public class StarSheetExample {
    private final Renderer renderer = new Renderer();
    private final Ticker ticker = new Ticker();

    private void frame(String what) {
        // Clearing the count first keeps a draw from an earlier frame from being reported again.
        RecordingGLES20.drawnIndices = -1;
        ticker.tick(16);
        renderer.render();
        StringBuilder uniforms = new StringBuilder();
        // Only the first loaded program's uniforms are printed; before anything is drawn the list
        // is empty and nothing is printed.
        if (!renderer.getShaders().loaded.isEmpty()) {
            for (Map.Entry<String, Object> u : renderer.getShaders().loaded.get(0).uniforms.entrySet()) {
                Object v = u.getValue();
                uniforms.append(' ').append(u.getKey()).append('=').append(v instanceof float[] ? Arrays.toString((float[]) v) : v);
            }
        }
        // Locale.ROOT keeps number formatting the same on every machine.
        System.out.println(format(Locale.ROOT, "%-36s drawn indices: %s;%s", what,
            RecordingGLES20.drawnIndices < 0 ? "nothing" : RecordingGLES20.drawnIndices, uniforms));
    }

    @Test
    public void run() throws Exception {
        Platform.setContext(RuntimeEnvironment.getApplication());
        Texture texture = new Texture(renderer.getTextures(), "src/test/resources/star.png", 0);
        StarSheet sheet = new StarSheet(texture);
        sheet.setSize(1000, 500);
        renderer.getStage().addChild(sheet);
        System.out.println("screen dpi " + rs.lib.mp.display.ScreenInfo.getDpi());
        frame("1000x500, texture not loaded");
        // Two frames before load show that the sheet keeps waiting rather than drawing without its
        // texture.
        frame("1000x500, texture not loaded");
        texture.load();
        frame("1000x500, texture loaded");
        sheet.setSize(1000, 800);
        frame("height grown to 800");
        sheet.setSize(1200, 800);
        frame("width changed to 1200");
        sheet.setVisible(false);
        // The height changes while the sheet is hidden, so the next shown frame shows whether the
        // growth was picked up.
        sheet.setSize(1200, 1000);
        frame("hidden, height grown to 1000");
        sheet.setVisible(true);
        frame("shown");
        sheet.setDensity(2);
        frame("density 2");
    }
}
