/*
 * Exercises the creatures and vessels of the ocean landscape through OceanHost and its frame
 * driver run(). It checks which kinds appear and how often under different wind and sun, how
 * vessels move, bob and leave, how touches play sounds and start a one-time leaving animation, how
 * dolphins jump, how the wind steers the yacht, and how the wave sound loop follows wind and play.
 * Hosts 40000 wide start with every vessel on screen. Hosts 1920 wide have to wait for actors to
 * spawn, so those tests loop over run() calls.
 */
package app.ocean.vessel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.pixi.MotionEvent;
import rs.lib.sound.SoundLoop;

@RunWith(RobolectricTestRunner.class)
public class OceanLifeTest {
    private static void touch(Vessel vessel, int action) {
        // The event is placed one pixel left of the vessel's screen position; the action code is
        // passed through unchanged.
        vessel.motion(new MotionEvent(action, vessel.getScreenX() - 1, vessel.getScreenY()));
    }

    @Test
    public void everyKindSpawnsOnItsInterval() {
        OceanHost host = new OceanHost(40000, 8, 30).start();
        HashSet<String> atAttach = new HashSet<>();
        for (Vessel vessel : host.actors(Vessel.class)) atAttach.add(vessel.getContent().getName());
        // Exactly these seven vessel names are present right after attach, with no animal among
        // them.
        assertEquals(new HashSet<>(Arrays.asList("Speedboat", "Yacht", "Boat1", "ContainerShip1", "ContainerShip2", "ContainerShip3", "MotorVessel")), atAttach);
        assertTrue(host.actor(Vessel.class, "Yacht") instanceof WindBoat);
        assertTrue(host.actor(Vessel.class, "MotorVessel") instanceof Boat);
        // 400 s at 200 ms frames is 2000 ticks, long enough for all three animal kinds to join at
        // least once.
        assertTrue(host.run(400, 200).containsAll(Arrays.asList("Dolphin", "WhaleProfile", "WhaleTail")));
    }

    @Test
    public void strongWindKeepsDolphinsAndThenWhaleTailsAway() {
        // At wind 14 dolphins stop appearing but whale tails still come; at wind 17 whale tails
        // stop too, and only whale profiles remain.
        List<String> wind14 = new OceanHost(1920, 14, 30).start().run(400, 250);
        assertFalse(wind14.contains("Dolphin"));
        assertTrue(wind14.contains("WhaleTail"));
        List<String> wind17 = new OceanHost(1920, 17, 30).start().run(400, 250);
        assertFalse(wind17.contains("Dolphin") || wind17.contains("WhaleTail"));
        assertTrue(wind17.contains("WhaleProfile"));
    }

    @Test
    public void sunSetsHowOftenSpeedboatsAndDolphinsCome() {
        // Day: speedboats every 45..75 s; sun below the horizon: every 180..300 s.
        assertTrue(Collections.frequency(new OceanHost(1920, 8, 30).start().run(600, 250), "Speedboat") >= 8);
        // At night even the shortest interval of 180 s allows only 3 in 600 s, so at most 4 leaves
        // room for one extra arrival.
        assertTrue(Collections.frequency(new OceanHost(1920, 8, -10).start().run(600, 250), "Speedboat") <= 4);
        // Low sun: dolphins every 45..75 s; high sun: every 90..150 s.
        assertTrue(Collections.frequency(new OceanHost(1920, 8, 8).start().run(900, 250), "Dolphin") >= 12);
        assertTrue(Collections.frequency(new OceanHost(1920, 8, 60).start().run(900, 250), "Dolphin") <= 11);
    }

    @Test
    public void winterHidesTheLife() {
        OceanHost host = new OceanHost(1920, 8, 30);
        // The season is set before start(), so the life container is already hidden at attach.
        host.context.setSeasonId("winter");
        host.start();
        assertFalse(host.life().isVisible());
        host.context.setSeasonId("summer");
        // Switching back to summer shows the container at once, without a tick.
        assertTrue(host.life().isVisible());
    }

    @Test
    public void vesselsMoveBobAndLeavePastTheFarEdge() {
        OceanHost host = new OceanHost(40000, 8, 30).start();
        Vessel boat = host.actor(Vessel.class, "Boat1");
        float x0 = boat.getWorldX();
        host.run(1, 100);
        // run(1, 100) is 10 ticks totalling 1 s, so the displacement should equal vx, taken as
        // pixels per second, within 2 %.
        assertEquals(boat.vx, boat.getWorldX() - x0, Math.abs(boat.vx) * 0.02f);
        // A nonzero content y shows the bobbing offset inside the actor.
        assertTrue(boat.getContent().y != 0);
        host.context.setWindSpeed(10);
        // A wind change reaches an existing vessel immediately: at wind 10 its speed becomes its
        // base velocity plus 10.8.
        assertEquals(boat.getBaseVelocity() + 10.8f, boat.vx, 1e-3f);

        OceanHost narrow = new OceanHost(1920, 8, 30).start();
        Vessel speedboat = null;
        // Polls for up to 200 s in 1 s steps, because on a 1920 wide screen the speedboat must
        // spawn first.
        for (int i = 0; i < 200 && speedboat == null; i++) {
            narrow.run(1, 100);
            speedboat = narrow.actor(Speedboat.class, "Speedboat");
        }
        assertNotNull(speedboat);
        float entry = speedboat.getScreenX();
        // Vessels spawn outside the visible width.
        assertTrue(entry < 0 || entry > 1920);
        narrow.run(30, 100);
        assertNull(speedboat.getParent());
        // Direction 2 goes with a positive vx (see the yacht test), so it must leave past the
        // right edge; the other direction leaves past the left.
        assertTrue(speedboat.getDirection() == 2 ? speedboat.getScreenX() > 1920 : speedboat.getScreenX() < 0);
    }

    @Test
    public void touchPlaysTheSoundThenTheModeAnimationRunsOnce() {
        OceanHost host = new OceanHost(40000, 8, 30).start();
        Vessel speedboat = host.actor(Vessel.class, "Speedboat");
        Vessel boat = host.actor(Vessel.class, "Boat1");
        Vessel ship = host.actor(Vessel.class, "ContainerShip1");
        touch(speedboat, 0);
        touch(ship, 0);
        assertEquals("yolib/duck-08", host.sound.played.get(0).name);
        // The pan maps screen x onto -1..1 across the 40000 px width: a boat at x = 10000 pans to
        // -0.5.
        assertEquals(0.2f, host.sound.played.get(0).volume, 0);
        assertEquals(speedboat.getScreenX() / 40000 * 2 - 1, host.sound.played.get(0).pan, 1e-5f);
        // The ship's touch plays a different sound, recorded second.
        assertEquals("yolib/police_radio", host.sound.played.get(1).name);
        touch(speedboat, 1);
        touch(boat, 1);
        touch(ship, 1);
        host.run(2.9, 100);
        // A second touch 2.9 s later does not restart the animation: the boat is still gone by 3.2
        // s, together with the speedboat.
        touch(boat, 1);
        assertNotNull(boat.getParent());
        host.run(0.3, 100);
        assertNull(speedboat.getParent());
        assertNull(boat.getParent());
        host.run(4.5, 100);
        // The container ship's animation is longer: it is still present at 7.7 s and gone by 8.2
        // s.
        assertNotNull(ship.getParent());
        host.run(0.5, 100);
        assertNull(ship.getParent());
    }

    @Test
    public void animalJumpsAndLeaves() {
        OceanHost host = new OceanHost(1920, 8, 8).start();
        OceanAnimal dolphin = null;
        // Polls for up to 130 s in 0.1 s steps, longer than the 75 s upper dolphin interval at low
        // sun.
        for (int i = 0; i < 1300 && dolphin == null; i++) {
            host.run(0.1, 100);
            dolphin = host.actor(OceanAnimal.class, "Dolphin");
        }
        assertNotNull(dolphin);
        float y0 = dolphin.getContent().y;
        // 0.2 s at 16 ms frames is 13 ticks.
        host.run(0.2, 16);
        assertNotNull(dolphin.getParent());
        // A smaller content y means the dolphin has risen out of the water and moved along its
        // path.
        assertTrue(dolphin.getContent().y < y0 && dolphin.getContent().x > 0);
        host.run(1.5, 16);
        assertNull(dolphin.getParent());
    }

    @Test
    public void windBoatFollowsTheWindsSignAndStrength() {
        OceanHost host = new OceanHost(40000, -8, 30).start();
        WindBoat yacht = (WindBoat) host.actor(Vessel.class, "Yacht");
        assertEquals(1, yacht.getDirection());
        // At wind -8 the yacht heads in direction 1 with vx = -28.5 * (1 + 64 * 0.02) = -28.5 *
        // 2.28 = -64.98.
        assertEquals(-28.5f * (1 + 64 * 0.02f), yacht.vx, 1e-3f);
        host.context.setWindSpeed(5);
        assertEquals(2, yacht.getDirection());
        // At wind 5 it turns to direction 2 with 28.5 * 1.5 = 42.75.
        assertEquals(28.5f * 1.5f, yacht.vx, 1e-3f);
        host.context.setWindSpeed(0);
        // Zero wind leaves the previous speed and direction unchanged.
        assertEquals(28.5f * 1.5f, yacht.vx, 1e-3f);
        host.context.setWindSpeed(-3);
        // With a negative wind the yacht heads left, so placeOnEdge(true) puts it beyond the right
        // edge.
        yacht.placeOnEdge(true);
        assertTrue(yacht.getScreenX() > 40000);
    }

    @Test
    public void waveLoopFollowsWindAndPlay() {
        OceanHost host = new OceanHost(1920, 8, 30).start();
        SoundLoop loop = host.landscape.waterLayer.getSoundController().getWaveLoop();
        assertTrue(loop.isPlay());
        // Volume follows the wind speed: 0.15 at wind 8, 0.1 at wind -2 and 0.2 at wind 20.
        assertEquals(0.15f, loop.getVolume(), 1e-6f);
        host.context.setWindSpeed(-2);
        assertEquals(0.1f, loop.getVolume(), 1e-6f);
        host.context.setWindSpeed(20);
        assertEquals(0.2f, loop.getVolume(), 1e-6f);
        host.landscape.setPlay(false);
        // Pausing the landscape stops the loop; detach followed by dispose disposes it.
        assertFalse(loop.isPlay());
        host.landscape.detach();
        host.landscape.dispose();
        assertTrue(loop.isDisposed());
    }
}
