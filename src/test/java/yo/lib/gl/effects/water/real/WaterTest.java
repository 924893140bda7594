/*
 * Drives the real water layer of the ocean landscape. It checks the preload that downloads and
 * loads the water files, the same preload with one server file missing, the interactive ripple
 * that feeds wakepoint positions into the liquid shader, and the vessel wakes that reach that
 * shader through ordinary frames. Each test builds the landscape with preloadAndAttach, which
 * records the names of content load tasks as they start. Some tests find textures and shaders by
 * their creation order in the renderer's lists, so they depend on what the landscape creates
 * first.
 */
package yo.lib.gl.effects.water.real;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ocean.vessel.OceanLandscape;
import rs.lib.mp.Platform;
import rs.lib.mp.gl.FrameBuffer;
import rs.lib.mp.gl.ShaderProgram;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.renderer.GlRenderer;
import rs.lib.mp.pixi.Point;
import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.repository.YoRepository;
import app.core.model.landscape.context.state.LandscapeUtils;
import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.core.LandscapeInfo;

@RunWith(RobolectricTestRunner.class)
public class WaterTest {
    /**
     * Equals -25600, the x that a touch uniform holds when no wakepoint qualified for its slot
     * this update.
     */
    private static final float DEFAULT = -100f * 256;
    private final LandscapeUtils context = new LandscapeUtils(new RsSoundManager());
    private final GlRenderer renderer = new GlRenderer(3);
    private final OceanLandscape landscape = new OceanLandscape();
    /**
     * Filled by the listener in preloadAndAttach, in the order the content load tasks start.
     */
    private final List<String> started = new ArrayList<>();

    private Task preloadAndAttach() {
        return preloadAndAttach(1920);
    }

    private Task preloadAndAttach(int width) {
        Platform.setContext(RuntimeEnvironment.getApplication());
        // The listener is added before init so that it catches tasks started during the preload.
        // ArrayList.add always returns true, so the listener always returns Unit.INSTANCE.
        landscape.onContentLoadTaskStart.add(task -> started.add(task.getName()) ? kotlin.Unit.INSTANCE : null);
        // This id has the same form that buildLandscapeIdForLocalAbsolutePath produces.
        landscape.init(renderer, context, new LandscapeInfo("file://" + new File("src/main/assets/landscape/ocean").getAbsolutePath()), width, 1080);
        Task preload = landscape.createPreloadTask();
        preload.start();
        while (!preload.isFinished()) context.ticker.tick(16);
        landscape.attach();
        return preload;
    }

    private ShaderProgram shader(String name) {
        for (ShaderProgram program : renderer.getShaders().loaded) {
            // Returns the first loaded program whose path ends with the name, or null when none
            // does.
            if (program.path.endsWith(name)) return program;
        }
        return null;
    }

    @Test
    public void preloadDownloadsTheWaterFilesAndLoadsThem() {
        Task preload = preloadAndAttach();
        context.ticker.tick(16);
        WaterLayer water = landscape.waterLayer;
        // Downloaded water files land under appdata/water in the app's files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "appdata/water");
        for (String name : new String[] {"normal_0/normals.png", "anim_0/geo_waves.txt", "foam_0.jpg", "noise_0.jpg", "ice_0.jpg"}) {
            assertTrue(name, new File(dir, name).isFile());
        }
        assertTrue(preload.isSuccess());
        assertTrue(started.contains("WaterLayerLoadTask"));
        assertTrue(water.getTextures().get(WaterLayer.TextureType.RIPPLE).isLoaded());
        assertArrayEquals(new float[] {0f, 0.25f, 0.5f, 0.25f, 0f, -0.25f, -0.5f, -0.25f}, water.getGeoWavesAnimationData(), 0f);
        assertTrue(water.isInitialized());
        for (String file : new String[] {"water/normal_0", "water/anim_0"}) {
            // Expirations are keyed by group folder. The remaining lifetime must fall within the
            // last second of TEXTURE_EXPIRATION_AGE_MS, which proves the expiry was set to now
            // plus that age during this preload.
            long lifeTime = YoRepository.INSTANCE.getAppDataRepository().getFileExpirations().get(file) - Platform.currentTimeMs();
            assertTrue(lifeTime > AppdataRepository.TEXTURE_EXPIRATION_AGE_MS - 1000 && lifeTime <= AppdataRepository.TEXTURE_EXPIRATION_AGE_MS);
        }
    }

    @Test
    public void aFileMissingOnTheServerFailsTheGroupButTheLandscapeStillAttaches() throws Exception {
        Path server = Files.createTempDirectory("appdata");
        // The stub server gets every water file except ice_0.jpg, so that one download fails.
        for (String name : new String[] {"normal_0/normals.png", "anim_0/geo_waves.txt", "foam_0.jpg", "noise_0.jpg"}) {
            Files.createDirectories(server.resolve("water/" + name).getParent());
            Files.copy(new File("stubs/appdata/water/" + name).toPath(), server.resolve("water/" + name));
        }
        // Points appdata downloads at the temporary server. The finally block clears the property
        // so that later tests download normally.
        System.setProperty("appdata.dir", server.toString());
        try {
            Task preload = preloadAndAttach();
            assertFalse(preload.isSuccess());
        } finally {
            System.clearProperty("appdata.dir");
        }
        WaterLayer water = landscape.waterLayer;
        // After the failed group no geo-wave data is loaded, yet the layer still initializes and
        // sits at index 0 of the land container.
        assertNull(water.getGeoWavesAnimationData());
        assertTrue(water.isInitialized());
        assertEquals(0, landscape.getLandPart().getContainer().getChildren().indexOf(water));
    }

    @Test
    public void rippleTakesWakepointsInTurnAndFeedsTheLiquidPass() {
        preloadAndAttach();
        WaterLayer water = landscape.waterLayer;
        InteractiveRipple ripple = new InteractiveRipple();
        FrameBuffer fbo = new FrameBuffer();
        // Size 256 makes the data textures and the touch coordinates 256 units across.
        ripple.init(renderer, fbo, 256, false, InteractiveRipple.Type.TOUCH);
        List<Texture> live = renderer.getTextures().live;
        // init creates three textures; the first two of them are the pair of data textures that
        // swap roles each update.
        Texture data0 = live.get(live.size() - 3), data1 = live.get(live.size() - 2);
        // The liquid program is the second-to-last program loaded, as the last is created after
        // it.
        ShaderProgram liquid = renderer.getShaders().loaded.get(renderer.getShaders().loaded.size() - 2);

        // The first three wakepoints get two touches each below the horizon; the fourth is touched
        // only above it.
        int[] ids = {ripple.registerWakepoint(), ripple.registerWakepoint(), ripple.registerWakepoint(), ripple.registerWakepoint()};
        for (int i = 0; i < 3; i++) {
            ripple.onTouch(water, new Point(0.2f + 0.2f * i, 0.8f), ids[i]);
            ripple.onTouch(water, new Point(0.3f + 0.2f * i, 0.9f), ids[i]);
        }
        // Above the horizon: the default coordinates, so this point never qualifies.
        ripple.onTouch(water, new Point(0.5f, 0.2f), ids[3]);
        ripple.onTouch(water, new Point(0.6f, 0.1f), ids[3]);

        ripple.update(0.016f, 1f);
        float[] a = (float[]) liquid.uniforms.get("touch0"), b = (float[]) liquid.uniforms.get("touch1");
        // After the first update, touch0 and touch1 come from two different wakepoints, each with
        // x and y inside 0..256.
        assertTrue(a[0] >= 0 && a[0] < 256 && a[1] >= 0 && a[1] < 256 && a[0] != a[2]);
        assertNotEquals(a[0], b[0], 0f);
        assertArrayEquals(new float[] {256f, 256f, 1f, -100f}, (float[]) liquid.uniforms.get("params0"), 0f);
        // In params0 the touch x and y match the 256 size, followed by 1 and -100.
        assertArrayEquals(new float[] {1f, 1f, 0.98f, 0f}, (float[]) liquid.uniforms.get("dt"), 1e-6f);
        // is_init is 1 only on the first update.
        assertEquals(1, liquid.uniforms.get("is_init"));
        // The first update reads from one data texture on unit 0 and the other on unit 1.
        assertEquals(0, data0.getBoundUnit());
        assertEquals(1, data1.getBoundUnit());

        ripple.update(0.016f, 2f);
        float[] c = (float[]) liquid.uniforms.get("touch0");
        // The second update moves on to the third wakepoint, so touch0 differs from both earlier
        // points.
        assertTrue(c[0] != a[0] && c[0] != b[0] && c[0] >= 0);
        // The fourth wakepoint never qualified, so touch1 falls back to DEFAULT.
        assertEquals(DEFAULT, ((float[]) liquid.uniforms.get("touch1"))[0], 0f);
        assertEquals(0, liquid.uniforms.get("is_init"));
        // The data textures swap units, so the pass reads the texture it wrote last time.
        assertEquals(1, data0.getBoundUnit());
        assertEquals(0, data1.getBoundUnit());
    }

    @Test
    public void vesselWakesReachTheWaterLayersRippleEachFrame() {
        // At width 40000 vessels are on screen at once, so their wakes feed the ripple without any
        // touch input.
        preloadAndAttach(40000);
        ShaderProgram liquid = shader("interactive_liquid.glsl");
        for (int i = 0; i < 5; i++) context.ticker.tick(50);
        // An is_init of 0 after five 50 ms ticks shows the ripple updated on more than one frame.
        assertEquals(0, liquid.uniforms.get("is_init"));
        assertTrue(((float[]) liquid.uniforms.get("touch0"))[0] >= 0);
        landscape.detach();
        landscape.dispose();
        // Disposing the landscape releases the liquid program.
        assertTrue(liquid.released);
    }
}
