/*
 * Builds an ocean landscape on a GL renderer with a chosen wind speed, sun elevation and width,
 * preloads and attaches it, then drives frames and reads back the actors in its "life" container.
 * The constructor only creates the preload task. start() must run before life(), actors() or run()
 * are useful, because it finishes the preload by ticking the shared ticker and then attaches and
 * plays the landscape. All frame work goes through context.ticker, so tests that call run() and
 * tests that tick the ticker themselves advance the same clock.
 */
package app.ocean.vessel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import app.core.model.landscape.context.state.LandscapeUtils;
import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.Platform;
import rs.lib.mp.gl.renderer.GlRenderer;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.mp.gl.landscape.core.LandscapeInfo;

/** Runs the ocean landscape as its host does, for the tests. */
final class OceanHost {
    final RsSoundManager sound = new RsSoundManager();
    final LandscapeUtils context = new LandscapeUtils(sound);
    final GlRenderer renderer;
    final OceanLandscape landscape = new OceanLandscape();
    final Task preload;

    OceanHost(int glVersion, int width, float wind, double sun, String folder) {
        // Field initializers run before this body, so the sound manager, context and landscape
        // already exist when the platform context is set; only the renderer and everything after
        // it are built once the context is in place.
        Platform.setContext(RuntimeEnvironment.getApplication());
        // Wind and sun go into the context before init, so the landscape starts from these values
        // rather than from later change events.
        context.setWindSpeed(wind);
        context.setSunElevation(sun);
        renderer = new GlRenderer(glVersion);
        // Height is always 1080 here; only the width varies between hosts.
        landscape.init(renderer, context, new LandscapeInfo(LandscapeInfo.buildLandscapeIdForLocalAbsolutePath(folder)), width, 1080);
        // The task is only created here; nothing loads until start() runs it.
        preload = landscape.createPreloadTask();
    }

    OceanHost(int width, float wind, double sun) {
        // Uses GL version 3 and the ocean assets folder, resolved against the working directory of
        // the test run.
        this(3, width, wind, sun, new java.io.File("src/main/assets/landscape/ocean").getAbsolutePath());
    }

    OceanHost start() {
        preload.start();
        while (!preload.isFinished()) context.ticker.tick(16);
        // Attaches whether or not the preload succeeded, so tests can inspect a landscape whose
        // preload failed.
        landscape.attach();
        landscape.setPlay(true);
        return this;
    }

    Container life() {
        return (Container) landscape.getLandPart().getContainer().getChildByNameOrNull("life");
    }

    <T extends LandscapeActor> List<T> actors(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (DisplayObject child : life().getChildren()) {
            // Matching by runtime class means subclasses count too, so actors(Vessel.class) also
            // returns Speedboat and WindBoat instances. Results keep the container's child order.
            if (type.isInstance(child)) result.add(type.cast(child));
        }
        return result;
    }

    <T extends LandscapeActor> T actor(Class<T> type, String symbol) {
        for (T actor : actors(type)) {
            // Returns the first actor in child order whose content carries this name, or null when
            // none does.
            if (actor.getContent().getName().equals(symbol)) return actor;
        }
        return null;
    }

    /** Frames over the given seconds; returns the symbols of the actors that joined meanwhile, in order. */
    List<String> run(double seconds, long frameMs) {
        List<String> joined = new ArrayList<>();
        List<DisplayObject> before = new ArrayList<>(life().getChildren());
        // Runs ceil(seconds * 1000 / frameMs) ticks: run(2.9, 100) gives 29 ticks and run(0.3,
        // 100) gives 3, because t = 300 fails t < 300.
        for (long t = 0; t < seconds * 1000; t += frameMs) {
            context.ticker.tick(frameMs);
            for (DisplayObject child : life().getChildren()) {
                // Every new child of the life container must be a LandscapeActor, or this cast
                // throws. An actor that is added and removed within a single tick is never
                // reported.
                if (!before.contains(child)) joined.add(((LandscapeActor) child).getContent().getName());
            }
            // The snapshot is retaken after each tick, so each actor is reported only in the frame
            // in which it first appears.
            before = new ArrayList<>(life().getChildren());
        }
        return joined;
    }
}
