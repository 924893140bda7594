/*
 * Tests a landscape info's change batching and thread rules, like status, manifest merging,
 * orientation JSON, copying, syncing to the main info from another controller, and id and path
 * helpers. Tests run on the main ThreadController, whose frames deliver the batched change events
 * that events() collects. Syncing depends on LandscapeInfoCollection holding the main info and on
 * alternating worker and main runs.
 */
package yo.lib.mp.gl.landscape.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kotlin.Unit;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.thread.ThreadController;

public class LandscapeInfoTest {
    private final ThreadController main = ThreadController.main();

    /**
     * Collects each delta in the order it is delivered; ArrayList.add always returns true, so the
     * listener always returns Unit.INSTANCE.
     */
    private static List<LandscapeInfoDelta> events(LandscapeInfo info) {
        List<LandscapeInfoDelta> result = new ArrayList<>();
        info.getOnChange().add(e -> result.add((LandscapeInfoDelta) ((DataEvent) e).data) ? Unit.INSTANCE : null);
        return result;
    }

    private static LandscapeManifest manifest(String... ids) {
        LandscapeManifest result = new LandscapeManifest();
        // A null id adds the default view.
        for (String id : ids) result.getViews().add(new LandscapeViewManifest(id));
        return result;
    }

    @Test
    public void changesOfOneBatchGiveOneEventOnTheControllersFrame() {
        // Running the main controller first clears any earlier queued work, so the count starts
        // from this info.
        main.run();
        LandscapeInfo info = new LandscapeInfo("file:///sd/harbour");
        List<LandscapeInfoDelta> events = events(info);
        info.like();
        info.setTimestamp(5);
        info.setNew(true);
        // Changes made in one batch raise no event until the controller runs its frame.
        assertTrue(events.isEmpty());
        main.run();
        assertEquals(1, events.size());
        // That frame delivers one event flagged as a full change.
        assertTrue(events.get(0).isAll());
        info.setTrialDaysCounter(3);
        info.apply();
        // apply() delivers a new change at once, and the next frame adds nothing more.
        assertEquals(2, events.size());
        main.run();
        assertEquals(2, events.size());

        ThreadController worker = new ThreadController("worker");
        worker.post(info::like);
        // Changing an info from a controller other than the one it was made on throws when the
        // worker runs the task.
        assertThrows(IllegalStateException.class, worker::run);
        info.seal();
        // After seal(), any setter throws.
        assertThrows(IllegalStateException.class, () -> info.setTimestamp(6));
    }

    @Test
    public void likesAndLikeStatusValues() {
        LandscapeInfo info = new LandscapeInfo("ocean");
        info.like();
        assertTrue(info.isLiked());
        info.disLike();
        assertFalse(info.isLiked());
        // -1 maps to DISLIKED, while an unknown value such as 2 throws.
        assertEquals(LandscapeInfo.LikeStatus.DISLIKED, LandscapeInfo.LikeStatus.Companion.fromInt(-1));
        assertThrows(IllegalStateException.class, () -> LandscapeInfo.LikeStatus.Companion.fromInt(2));
        // An id without a scheme counts as native.
        assertTrue(info.isNative());
    }

    @Test
    public void manifestAppendsMissingViewsAndNeedsADefaultView() {
        LandscapeInfo info = new LandscapeInfo("file:///sd/harbour");
        LandscapeManifest manifest = manifest(null, "night");
        info.setManifest(manifest);
        // Setting a manifest seals it and gives the info one view per manifest view.
        assertTrue(manifest.isSealed());
        assertEquals(2, info.getViews().size());
        assertSame(manifest.getDefaultView(), info.findViewById(null).getManifest());
        LandscapeViewInfo night = info.findViewById("night");
        info.setManifest(manifest("night", "dawn"));
        assertEquals(3, info.getViews().size());
        // A second manifest adds only the views that are missing (dawn) and keeps the same night
        // view object.
        assertSame(night, info.findViewById("night"));
        // A manifest without a default view, one with a null id, is rejected.
        assertThrows(IllegalStateException.class, () -> new LandscapeInfo("x").setManifest(manifest("night")));
    }

    @Test
    public void orientationInfoFromAndToJson() {
        LandscapeInfo.OrientationInfo info = LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull("{\"scale\":2}");
        assertEquals(2f, info.getTransform().getScale(), 0);
        // A pan missing from the JSON defaults to 0.
        assertEquals(0f, info.getTransform().getPan().x, 0);
        info.getTransform().getPan().y = -5;
        String json = info.toJsonString();
        // Writing and reading back gives the same JSON.
        assertEquals(json, LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull(json).toJsonString());
        assertNull(LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull(""));
        assertNull(LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull("{bad"));
        // Empty or malformed text gives null, but a JSON array gives an info with no transform.
        assertNull(LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull("[1]").getTransform());
    }

    @Test
    public void copyCarriesEveryFieldAndKeepsViewsInPlace() {
        LandscapeInfo info = new LandscapeInfo("file:///sd/harbour");
        info.setManifest(manifest((String) null));
        info.setServerInfo(new ServerLandscapeInfo());
        info.setNew(true);
        info.setNotified(false);
        info.setRedownloadPending(true);
        info.setReloadPending(true);
        info.setFilesExpirationGmt(1);
        info.setTimestamp(2);
        info.setTrialTimestamp(3);
        info.setTrialDaysCounter(4);
        info.setServerVersionCheckTimestamp(5);
        info.like();
        info.setOrientationInfo(1, LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull("{\"scale\":3}"));
        LandscapeInfo copy = info.copy();
        assertEquals(info.toString(), copy.toString());
        // The copy shares the server info object rather than a copy of it.
        assertSame(info.getServerInfo(), copy.getServerInfo());
        assertEquals(5, copy.getServerVersionCheckTimestamp());

        LandscapeViewInfo view = copy.getViews().get(0);
        info.findViewById(null).setId(null);
        copy.setContent(info);
        // setContent updates the copy's existing view in place instead of replacing the view
        // object.
        assertSame(view, copy.getViews().get(0));
        assertEquals(3f, copy.getOrientationInfo(1).getTransform().getScale(), 0);
    }

    @Test
    public void syncFollowsTheMainInfoFromAnotherControllerOnly() {
        LandscapeInfo mainInfo = new LandscapeInfo("file:///sd/sync");
        mainInfo.setManifest(manifest((String) null));
        LandscapeInfoCollection.INSTANCE.put(mainInfo);
        // Syncing the main info with itself throws.
        assertThrows(IllegalStateException.class, mainInfo::syncToMainInfo);

        ThreadController worker = new ThreadController("worker");
        LandscapeInfo[] second = new LandscapeInfo[1];
        worker.post(() -> second[0] = new LandscapeInfo("file:///sd/sync"));
        worker.run();
        // Two sync calls in the same run return the same task.
        worker.post(() -> assertSame(second[0].syncToMainInfo(), second[0].syncToMainInfo()));
        worker.run();
        main.run();
        worker.run();
        // After a worker run, a main run and another worker run, the sync has succeeded and the
        // view has been copied.
        assertTrue(second[0].syncToMainInfo().isSuccess());
        assertEquals(1, second[0].getViews().size());

        mainInfo.like();
        mainInfo.apply();
        worker.run();
        // A change applied on the main info reaches the synced info after one worker run.
        assertTrue(second[0].isLiked());
    }

    @Test
    public void idsAndPaths() {
        assertEquals("/sd/a", LandscapeInfo.normalizeId("file:///sd/a"));
        assertEquals("a", LandscapeInfo.normalizeId("assets://a"));
        assertNull(LandscapeInfo.normalizeId(null));
        assertTrue(LandscapeInfo.isLocal("assets://a") && LandscapeInfo.isLocal("file:///a") && !LandscapeInfo.isLocal("a"));
        assertTrue(LandscapeInfo.isRemote("https://x/a") && !LandscapeInfo.isRemote("file:///a"));
        assertTrue(LandscapeInfo.isContentUrl("content://a"));
        assertEquals("file:///sd/a", LandscapeInfo.buildLandscapeIdForLocalAbsolutePath("/sd/a"));
        LandscapeInfo info = new LandscapeInfo("file:///sd/a");
        assertEquals("/sd/a", info.getLocalPath());
        assertNotNull(info.toString());
        // toString starts with the id and local path lines.
        assertTrue(info.toString().startsWith("id=file:///sd/a\nlocalPath=/sd/a\n"));
    }
}
