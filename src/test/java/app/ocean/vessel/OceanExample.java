/*
 * Drives the ocean landscape under Robolectric the way a host would and prints what it sees. It
 * sets the context, then runs init, preload by ticking until the task finishes, and attach and
 * play. It then runs frames while logging actors and sounds, taps a vessel, and changes wind and
 * play. Last it checks occlusion, then detaches and disposes while counting released textures.
 * Every input is a system property with a default.
 */
package app.ocean.vessel;

import static java.lang.String.format;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.model.landscape.context.state.LandscapeUtils;
import kotlin.Unit;
import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.Platform;
import rs.lib.mp.gl.renderer.GlRenderer;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.MotionEvent;
import rs.lib.mp.task.Task;
import rs.lib.sound.SoundLoop;
import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.mp.gl.landscape.core.LandscapeInfo;

/**
 * The host's part: loads, sizes, preloads, attaches, feeds frames, touch, context and play
 * changes to the ocean landscape, then detaches and disposes it, printing what happens.
 * Inputs: -Dwind (m/s, signed) -Dseason -Dsun (degrees) -Dgl -Dwidth -Dheight -Dseconds -Dlandscape.
 */
@RunWith(RobolectricTestRunner.class)
public class OceanExample {
    /**
     * 16 ms per frame, about 60 frames per second.
     */
    private static final long FRAME_MS = 16;
    private final RsSoundManager sound = new RsSoundManager();
    private final LandscapeUtils context = new LandscapeUtils(sound);
    /**
     * Insertion ordered, so leavers are reported in the order they first appeared.
     */
    private final Set<DisplayObject> seen = new LinkedHashSet<>();
    /**
     * How many entries of the sound manager's played list have been printed, so each sound prints
     * once.
     */
    private int soundsPrinted;

    private static String input(String name, String value) {
        return System.getProperty(name, value);
    }

    private static void print(String line, Object... args) {
        // Locale.ROOT keeps dots as decimal points whatever the machine's locale.
        System.out.println(format(Locale.ROOT, line, args));
    }

    @Test
    public void run() {
        float wind = Float.parseFloat(input("wind", "8"));
        int width = Integer.parseInt(input("width", "1920"));
        int height = Integer.parseInt(input("height", "1080"));
        String folder = new File(input("landscape", "src/main/assets/landscape/ocean")).getAbsolutePath();
        Platform.setContext(RuntimeEnvironment.getApplication());
        // Context values are set before init, so attach's first all-true change delivers them.
        context.setWindSpeed(wind);
        context.setSeasonId(input("season", "summer"));
        context.setSunElevation(Double.parseDouble(input("sun", "8")));
        GlRenderer renderer = new GlRenderer(Integer.parseInt(input("gl", "3")));
        OceanLandscape landscape = new OceanLandscape();
        landscape.onContentLoadTaskStart.add(task -> {
            print("content load task started: %s", task.getName());
            return Unit.INSTANCE;
        });
        landscape.init(renderer, context, new LandscapeInfo(LandscapeInfo.buildLandscapeIdForLocalAbsolutePath(folder)), width, height);

        Task preload = landscape.createPreloadTask();
        try {
            // Only the ticker moves time here, so preload is ticked until it finishes; a
            // RuntimeException from start or a tick ends the run.
            preload.start();
            while (!preload.isFinished()) context.ticker.tick(FRAME_MS);
        } catch (RuntimeException e) {
            print("the run ended during preload: %s", e);
            return;
        }
        print("preload ended: success=%s error=%s", preload.isSuccess(), preload.getError());

        landscape.attach();
        landscape.setPlay(true);
        WaterLayer water = landscape.waterLayer;
        Container land = landscape.getLandPart().getContainer();
        // The life container is found by name and cast, so a missing one fails on the next line
        // with a NullPointerException.
        Container life = (Container) land.getChildByNameOrNull("life");
        print("water layer: index %d in the land container, initialized=%s interactive=%s SSS=%s beach=%s globalFoam=%s foamShadow=%s localFoam=%s deepWater=%s",
            land.getChildren().indexOf(water), water.isInitialized(), water.getShowInteractiveWater(), water.getShowSSS(), water.getShowBeach(),
            water.getShowGlobalFoam(), water.getShowFoamShadow(), water.getShowLocalFoam(), water.getShowDeepWater());
        print("life container visible=%s", life.isVisible());
        printWaves(water);

        // With the default 90 seconds this is 5626 frames of 16 ms.
        run(life, Long.parseLong(input("seconds", "90")) * 1000);
        LandscapeActor touched = null;
        // The last Vessel in child order wins.
        for (DisplayObject child : life.getChildren()) {
            if (child instanceof Vessel) touched = (Vessel) child;
        }
        if (touched != null) {
            print("touch on %s at x=%.1f", touched.getContent().getName(), touched.getScreenX());
            // A press (action 0), then a release (action 1) one pixel to the left; the release is
            // what can produce a tap.
            touched.motion(new MotionEvent(0, touched.getScreenX(), touched.getScreenY()));
            touched.motion(new MotionEvent(1, touched.getScreenX() - 1, touched.getScreenY()));
            run(life, 10_000);
        }

        // Doubles the wind and flips its sign, so 8 becomes -16; this dispatches a weather-only
        // change.
        context.setWindSpeed(-2 * wind);
        print("wind changed to %.1f", -2 * wind);
        printWaves(water);
        landscape.setPlay(false);
        print("play changed to false");
        printWaves(water);

        float horizon = landscape.getView().getGlobalHorizonLevel();
        // Two probes at the screen centre with radius 20: one on the horizon and one 200 pixels
        // above it.
        print("shiner occlusion: on the horizon %.3f, well above it %.3f",
            landscape.getView().findShinerOcclusion(width / 2f, horizon, 20), landscape.getView().findShinerOcclusion(width / 2f, horizon - 200, 20));

        // Counted before detach, so the printed difference is what detach and dispose released.
        int textures = renderer.getTextures().live.size();
        landscape.detach();
        landscape.dispose();
        print("disposed: water layer=%s, ocean life=%s, textures released %d of %d, shaders left %d, wave loop disposed=%s",
            water.isDisposed(), landscape.getLandPart().isDisposed(), textures - renderer.getTextures().live.size(), textures,
            renderer.getShaders().loaded.size(), water.getSoundController() == null || water.getSoundController().getWaveLoop().isDisposed());
    }

    private void printWaves(WaterLayer water) {
        // Null when the ocean landscape set no sound controller.
        if (water.getSoundController() == null) {
            print("no wave loop");
            return;
        }
        SoundLoop loop = water.getSoundController().getWaveLoop();
        print("wave loop %s: playing=%s volume=%.3f", loop.name, loop.isPlay(), loop.getVolume());
    }

    /** Frames for the given milliseconds, printing actors that join or leave and sounds played. */
    private void run(Container life, long ms) {
        // The bound is inclusive: ms / 16 + 1 frames, so 10 000 ms gives 626.
        for (long t = 0; t <= ms; t += FRAME_MS) {
            for (DisplayObject child : life.getChildren()) {
                // add is true only for a child not yet tracked, so each spawn prints once.
                if (seen.add(child) && child instanceof LandscapeActor) {
                    LandscapeActor actor = (LandscapeActor) child;
                    print("%6.1f s spawn %s %s depth=%.0f x=%.0f direction=%d vx=%.1f", Platform.currentTimeMs() / 1000f,
                        actor.getClass().getSimpleName(), actor.getContent().getName(), actor.getWorldZ(), actor.getScreenX(), actor.getDirection(), actor.vx);
                }
            }
            seen.removeIf(o -> {
                // A tracked object whose parent is no longer the life container counts as gone and
                // is dropped.
                boolean gone = o.getParent() != life;
                if (gone) print("%6.1f s left  %s", Platform.currentTimeMs() / 1000f, ((LandscapeActor) o).getContent().getName());
                return gone;
            });
            // Catches up on every sound played since the previous frame.
            for (; soundsPrinted < sound.played.size(); soundsPrinted++) {
                RsSoundManager.Played p = sound.played.get(soundsPrinted);
                print("sound %s volume=%.2f pan=%.2f", p.name, p.volume, p.pan);
            }
            // Ticks after the checks, so what a tick changes shows up in the next iteration.
            context.ticker.tick(FRAME_MS);
        }
    }
}
