/*
 * Checks how the ocean landscape sets itself up through OceanHost. It covers where the water layer
 * sits and which effects it shows, how GL version 2 changes those effects, how the preload fails
 * on an empty folder, and how shiner occlusion splits at the horizon.
 */
package app.ocean.vessel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yo.lib.gl.effects.water.real.WaterLayer;

@RunWith(RobolectricTestRunner.class)
public class OceanLandscapeTest {
    @Test
    public void startPutsWaterUnderTheLandAndVesselsOnStage() {
        // At width 40000 every vessel kind is already on stage at attach, as OceanLifeTest also
        // relies on.
        OceanHost host = new OceanHost(40000, 8, 30).start();
        WaterLayer water = host.landscape.waterLayer;
        assertTrue(host.preload.isSuccess());
        // Index 0 makes the water the first child of the land container, so it lies under
        // everything else added there.
        assertEquals(0, host.landscape.getLandPart().getContainer().getChildren().indexOf(water));
        assertTrue(water.isOnStage() && water.getShowSSS() && water.getShowInteractiveWater() && !water.getShowDeepWater());
        assertFalse(host.actors(Vessel.class).isEmpty());
        for (Vessel vessel : host.actors(Vessel.class)) assertTrue(vessel.isOnStage());
    }

    @Test
    public void glVersionBelowThreeTurnsInteractiveWaterOff() {
        // With GL version 2, global foam is on and interactive water is off.
        OceanHost host = new OceanHost(2, 1920, 8, 30, new File("src/main/assets/landscape/ocean").getAbsolutePath()).start();
        assertTrue(host.landscape.waterLayer.getShowGlobalFoam());
        assertFalse(host.landscape.waterLayer.getShowInteractiveWater());
    }

    @Test
    public void landscapeWithoutSpritesEndsThePreloadWithLoadCallbacksError() throws Exception {
        String folder = Files.createTempDirectory("land").toString();
        OceanHost host = new OceanHost(3, 1920, 8, 30, folder);
        // The failure is thrown synchronously out of start() rather than reported through a
        // finished, failed task, so no ticks are needed.
        IllegalStateException e = assertThrows(IllegalStateException.class, host.preload::start);
        assertEquals("Required value was null.", e.getMessage());
    }

    @Test
    public void shinerOcclusionIsTheShareOfPointsAboveTheHorizon() {
        OceanHost host = new OceanHost(1920, 8, 30).start();
        float horizon = host.landscape.getView().getGlobalHorizonLevel();
        // With the view 1080 high, the global horizon lands at 540.
        assertEquals(540f, horizon, 0.01f);
        // A shiner of radius 20 centred on the horizon gives 0.625. Moved 21 px up, it lies wholly
        // above the horizon and gives 1; moved 21 px down, it lies wholly below and gives 0.
        assertEquals(0.625f, host.landscape.getView().findShinerOcclusion(100, horizon, 20), 1e-6f);
        assertEquals(1f, host.landscape.getView().findShinerOcclusion(100, horizon - 21, 20), 1e-6f);
        assertEquals(0f, host.landscape.getView().findShinerOcclusion(100, horizon + 21, 20), 1e-6f);
    }
}
