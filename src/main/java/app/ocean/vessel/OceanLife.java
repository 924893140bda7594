/*
 * Runs a landscape layer that keeps spawning boats and sea animals on the water. Static tables
 * keyed by kind hold each kind's settings and its next spawn time. doAfterAttach seeds those
 * times, fills the screen with boats already under way, and then subscribes tick30 to the ticker;
 * doDetach unsubscribes it. tick30 spawns each kind whose time has passed and schedules the next
 * one from a base delay adjusted for wind, sun elevation and a ±25% jitter. The sprite tree
 * arrives through a preload task whose callback stores it.
 */
package app.ocean.vessel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.math.MathKt;
import kotlin.random.Random;

import app.core.model.landscape.context.state.ContextState;
import app.core.model.weather.current.wind.WindState;

import rs.lib.mp.FloatRange;
import rs.lib.mp.Moment;
import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.event.Event;

import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.mp.gl.landscape.core.LandscapeInfo;

public final class OceanLife extends LandscapePart {
    public static final YachtMatcher yachtMatcher;
    private static final boolean debug;
    public SpriteTree spriteTree;
    private WaterLayer water;
    /**
     * Both tables are static, so the spawn times written into their entries are shared by every
     * OceanLife instance.
     */
    private static final HashMap<String, Vessel.VesselCompanion.VesselInfo> boatConfigs;
    private static final HashMap<String, OceanAnimal.Companion.AnimalInfo> animalConfigs;

    static {
        debug = rs.lib.mp.Debug.enabled;
        yachtMatcher = new YachtMatcher();
        boatConfigs = MapsKt.hashMapOf(TuplesKt.to("speedboat", new Vessel.VesselCompanion.VesselInfo(60f, 150f, new FloatRange(50f, 170f), 10, 0)), TuplesKt.to("Yacht", new Vessel.VesselCompanion.VesselInfo(300f, 19f, new FloatRange(150f, 300f), 14, 0)), TuplesKt.to("Boat1", new Vessel.VesselCompanion.VesselInfo(240f, 20f, new FloatRange(70f, 200f), 18, 50)), TuplesKt.to("ContainerShip1", new Vessel.VesselCompanion.VesselInfo(360f, 100f, new FloatRange(300f, 1000f), 100, 10000)), TuplesKt.to("ContainerShip2", new Vessel.VesselCompanion.VesselInfo(360f, 100f, new FloatRange(300f, 1000f), 85, 10000)), TuplesKt.to("ContainerShip3", new Vessel.VesselCompanion.VesselInfo(360f, 100f, new FloatRange(300f, 1000f), 80, 10000)), TuplesKt.to("MotorVessel", new Vessel.VesselCompanion.VesselInfo(360f, 100f, new FloatRange(400f, 1000f), 100, 10000)));
        // Animal keys are matched only in spawnAnimal, and each animal class passes its own symbol
        // name, so the key WhaleTale spawns a WhaleTail.
        animalConfigs = MapsKt.hashMapOf(TuplesKt.to("Dolphin", new OceanAnimal.Companion.AnimalInfo(120f, new FloatRange(50f, 300f), 6)), TuplesKt.to("WhaleProfile", new OceanAnimal.Companion.AnimalInfo(360f, new FloatRange(50f, 300f), 20)), TuplesKt.to("WhaleTale", new OceanAnimal.Companion.AnimalInfo(360f, new FloatRange(50f, 300f), 8)));
    }

    public OceanLife(WaterLayer water) {
        super("life");
        this.water = water;
    }

    public static final boolean isDebug() {
        return debug;
    }

    // Dolphins appear twice as often while the sun is low above the horizon
    private final float scaleForDolphin(String key, OceanAnimal.Companion.AnimalInfo info) {
        float result = info.getDelay();
        // Elevation in degrees is converted to radians; a sine from 0 up to 0.25 covers about 0°
        // to 14.5° above the horizon, so at 10° (sine ≈ 0.17) a 10 s dolphin delay becomes 5 s.
        if (0 <= Math.sin(getView().getContext().getAstro().getSunMoonState().sunPosition.elevation * 0.017453292519943295) && Math.sin(getView().getContext().getAstro().getSunMoonState().sunPosition.elevation * 0.017453292519943295) < 0.25 && "Dolphin".equals(key)) {
            result *= 0.5f;
        }
        return result;
    }

    /**
     * Returns the delay in seconds until the next boat of this kind. Only yachts are shortened by
     * wind: for example, a 10 s base at a normalized wind value of 1 becomes 10 / (1 + 3) = 2.5 s
     * before the night factor is applied.
     */
    private final float getBoatDelay(String key, Vessel.VesselCompanion.VesselInfo info) {
        float delay = info.getDelay();
        if (YachtMatcher.isYacht(yachtMatcher, key)) {
            delay = WindBoat.windScaler.scaleByWind(getView().getContext(), delay);
        }
        // Yachts and speedboats come four times less often while the sun is below the horizon
        if ((Math.sin(getView().getContext().getAstro().getSunMoonState().sunPosition.elevation * 0.017453292519943295) < 0) && (YachtMatcher.isYacht(yachtMatcher, key) || "speedboat".equals(key))) {
            delay *= 4f;
        }
        return delay;
    }

    private final void spawnAnimal(String key, OceanAnimal.Companion.AnimalInfo info) {
        WindState wind = getContext().getWeather().wind;
        // A skipped spawn still counts in tick30, which reschedules the kind either way, so strong
        // wind thins these animals out instead of queueing them.
        if (wind.speed.getValue() > 13.0f && "Dolphin".equals(key)) {
            return;
        }
        if (wind.speed.getValue() > 16.0f && "WhaleTale".equals(key)) {
            return;
        }
        OceanAnimal animal;
        if ("WhaleProfile".equals(key)) {
            animal = new WhaleProfile(this, info);
        }
        else if ("WhaleTale".equals(key)) {
            animal = new WhaleTail(this, info);
        }
        else {
            animal = new Dolphin(this, info);
        }
        animal.init();
        animal.randomizeScreenX();
        getContainer().addChild(animal);
        animal.startMotion();
    }

    /**
     * Picks the vessel class by key (speedboat, yacht per YachtMatcher, otherwise Boat). It passes
     * shouldBeOnEdge to placeOnEdge, which is true from tick30 and false from doAfterAttach. The
     * boat is returned so doAfterAttach can read where it landed.
     */
    private final Vessel spawnBoat(String key, Vessel.VesselCompanion.VesselInfo info, boolean shouldBeOnEdge) {
        Vessel boat;
        if ("speedboat".equals(key)) {
            boat = new Speedboat(this, info);
        }
        else if (YachtMatcher.isYacht(yachtMatcher, key)) {
            boat = new WindBoat(this, key, info);
        }
        else {
            boat = new Boat(this, key, info);
        }
        boat.init();
        boat.placeOnEdge(shouldBeOnEdge);
        getContainer().addChild(boat);
        boat.startMotion();
        return boat;
    }

    public final WaterLayer getWater() {
        return this.water;
    }

    @Override
    protected void doAfterAttach() {
        Iterator<Map.Entry<String, Vessel.VesselCompanion.VesselInfo>> boatsIterator = boatConfigs.entrySet().iterator();
        while (boatsIterator.hasNext()) {
            Map.Entry<String, Vessel.VesselCompanion.VesselInfo> entry = boatsIterator.next();
            String key = entry.getKey();
            Vessel.VesselCompanion.VesselInfo info = entry.getValue();
            float delay = getBoatDelay(key, info);
            // Screen width is converted to world units at the start of this kind's z range.
            float z = info.getZRange().getStart();
            float x0 = getView().getProjector().screenToWorldX(0f, z);
            float x1 = getView().getProjector().screenToWorldX(getView().getWidth(), z);
            // screenPiece estimates how many boats of this kind are on screen at once: the visible
            // width divided by the distance one boat covers between spawns. For example, width
            // 3000 at speed 20 and delay 50 gives 3000 / 1500 = 2.
            float screenPiece = (x1 - x0) / (info.getSpeed() * 1.5f * delay);
            float rand = Random.Default.nextFloat();
            // More than one fits: round(screenPiece) boats appear at once, and the next spawn
            // falls at a uniformly random point within one delay.
            if (screenPiece > 1) {
                int n = MathKt.roundToInt(screenPiece);
                for (int i = 0; i < n; i++) {
                    spawnBoat(key, info, false);
                }
                info.setTimestamp(Moment.currentTimeMs() + (long)(delay * 1000f * rand));
            }
            else {
                // Otherwise a boat is present with probability screenPiece. When it is, the next
                // spawn moves earlier the further across the screen it sits: delay 40, relScreenX
                // 0.5 and screenPiece 0.5 give 40 × 0.75 = 30 s, then a factor in [0.75, 1.25) is
                // applied.
                if (Random.Default.nextFloat() < screenPiece) {
                    Vessel boat = spawnBoat(key, info, false);
                    float relScreenX = boat.getRelativeScreenX();
                    delay = delay * (1 - relScreenX * screenPiece);
                    rand = (rand - 0.5f) * 0.25f;
                    info.setTimestamp(Moment.currentTimeMs() + (long)(delay * 1000f * (rand * 2 + 1)));
                }
                else {
                    // No boat at start, so the first one arrives at a uniformly random point
                    // within one delay.
                    info.setTimestamp(Moment.currentTimeMs() + (long)(delay * 1000f * rand));
                }
            }
        }
        // Animals are not pre-spawned; each kind only gets a first time within one
        // (dolphin-scaled) delay. All times are seeded before the listener is added below.
        Iterator<Map.Entry<String, OceanAnimal.Companion.AnimalInfo>> animalsIterator = animalConfigs.entrySet().iterator();
        while (animalsIterator.hasNext()) {
            Map.Entry<String, OceanAnimal.Companion.AnimalInfo> entry = animalsIterator.next();
            String key = entry.getKey();
            OceanAnimal.Companion.AnimalInfo info = entry.getValue();
            float delay = scaleForDolphin(key, info);
            float rand = Random.Default.nextFloat();
            info.setLastTime(Moment.currentTimeMs() + (long)(delay * 1000f * rand));
        }
        // Bound reference to tick30; equal references let doDetach remove the listener again
        final class Tick30Reference extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object o1) {
                invoke((Event) o1);
                return Unit.INSTANCE;
            }

            public final void invoke(Event e) {
                ((OceanLife) receiver).tick30(e);
            }

            Tick30Reference(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        getContext().ticker.onTick.add(new Tick30Reference(this));
    }

    @Override
    protected rs.lib.mp.task.Task doCreatePreloadTask() {
        // A landscape without info cannot be preloaded, so this throws instead of building a path
        // from null.
        LandscapeInfo info = getLandscape().getInfo();
        if (info == null) {
            throw new IllegalStateException("Required value was null.");
        }
        SpriteTreeLoadTask task = new SpriteTreeLoadTask(getRenderer(), info.getLocalPath() + "/ocean_collection", 12);
        // When the task finishes, the callback stores its tree through setSpriteTree.
        task.setOnFinishCallbackFun(new LoadCallback(task, this));
        return task;
    }

    @Override
    protected void doDetach() {
        final class Tick30DetachReference extends FunctionReferenceImpl implements Function1 {
            @Override
            public Object invoke(Object o1) {
                invoke((Event) o1);
                return Unit.INSTANCE;
            }

            public final void invoke(Event e) {
                ((OceanLife) receiver).tick30(e);
            }

            Tick30DetachReference(OceanLife oceanLife) {
                super(1, oceanLife, OceanLife.class, "tick30", "tick30(Lrs/lib/mp/event/Event;)V", 0);
            }
        }
        getContext().ticker.onTick.remove(new Tick30DetachReference(this));
    }

    @Override
    protected void doDispose() {
        // Reads the field directly because getSpriteTree throws if the tree was never set, for
        // example when disposal comes before the preload finishes.
        if (this.spriteTree != null) {
            getSpriteTree().dispose();
        }
    }

    @Override
    protected void doLandscapeContextChange(ContextState delta) {
        super.doLandscapeContextChange(delta);
        // The whole layer is hidden in the winter season and shown otherwise. tick30 does not
        // check visibility, so spawning continues while hidden.
        boolean visible = !"winter".equals(getContext().getSeasonModel().getSeasonId());
        getContainer().setVisible(visible);
    }

    public final void setSpriteTree(SpriteTree spriteTreeValue) {
        this.spriteTree = spriteTreeValue;
    }

    /**
     * Throws UninitializedPropertyAccessException until setSpriteTree has run, so callers must
     * wait for the preload task.
     */
    public final SpriteTree getSpriteTree() {
        SpriteTree result = this.spriteTree;
        if (result != null) {
            return result;
        }
        throw new UninitializedPropertyAccessException("lateinit property spriteTree has not been initialized");
    }

    /**
     * On every tick, each kind whose time has arrived gets one new object, with boats entering at
     * a screen edge. Even if several delays have elapsed, a kind gets at most one spawn per tick.
     * The delay is recomputed each time, so wind and sun changes apply from the next scheduling.
     */
    public final void tick30(Event e) {
        rs.lib.mp.time.Ticker timer = getContext().ticker;
        Iterator<Map.Entry<String, Vessel.VesselCompanion.VesselInfo>> boatsIterator = boatConfigs.entrySet().iterator();
        while (boatsIterator.hasNext()) {
            Map.Entry<String, Vessel.VesselCompanion.VesselInfo> entry = boatsIterator.next();
            String key = entry.getKey();
            Vessel.VesselCompanion.VesselInfo info = entry.getValue();
            if (timer.getTime() >= info.getTimestamp()) {
                spawnBoat(key, info, true);
                float delay = getBoatDelay(key, info);
                // The factor lies in [0.75, 1.25); a draw of 0.9 gives 1 + 0.4 × 0.25 × 2 = 1.2,
                // so a 20 s delay schedules the next boat 24 s later.
                float rand = (Random.Default.nextFloat() - 0.5f) * 0.25f * 2 + 1;
                info.setTimestamp(timer.getTime() + (long)(delay * 1000f * rand));
            }
        }
        Iterator<Map.Entry<String, OceanAnimal.Companion.AnimalInfo>> animalsIterator = animalConfigs.entrySet().iterator();
        while (animalsIterator.hasNext()) {
            Map.Entry<String, OceanAnimal.Companion.AnimalInfo> entry = animalsIterator.next();
            String key = entry.getKey();
            OceanAnimal.Companion.AnimalInfo info = entry.getValue();
            if (timer.getTime() >= info.getLastTime()) {
                spawnAnimal(key, info);
                float delay = scaleForDolphin(key, info);
                float rand = (Random.Default.nextFloat() - 0.5f) * 0.25f * 2 + 1;
                info.setLastTime(timer.getTime() + (long)(delay * 1000f * rand));
            }
        }
    }

    /**
     * Only the exact key Yacht counts as a yacht, and every yacht check in OceanLife goes through
     * isYacht.
     */
    public static final class YachtMatcher {
        private YachtMatcher() {
        }

        public static final boolean isYacht(YachtMatcher matcher, String key) {
            return matcher.checkYacht(key);
        }

        private final boolean checkYacht(String key) {
            return "Yacht".equals(key);
        }

        public final boolean isDebug() {
            return OceanLife.isDebug();
        }
    }
}
