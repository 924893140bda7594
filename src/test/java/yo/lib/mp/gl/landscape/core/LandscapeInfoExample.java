/*
 * Prints the change events and contents of a landscape info as it is edited on the main
 * controller, copied, and mirrored by a second info created on a worker controller. Changes are
 * batched and reported when a controller runs its frame or when apply() is called. The worker info
 * finds the main one through LandscapeInfoCollection, so the main info must be put there before
 * the worker syncs. The run() calls on main and worker alternate so that the sync can pass between
 * the two controllers.
 */
package yo.lib.mp.gl.landscape.core;

import org.junit.Test;

import kotlin.Unit;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.thread.ThreadController;

/** The landscape info as the program uses it: changes, a copy, and a second info synced on a worker. */
public class LandscapeInfoExample {
    private static void listen(String name, LandscapeInfo info) {
        info.getOnChange().add(e -> {
            // Each event carries a LandscapeInfoDelta whose flags are printed; the listener must
            // return Unit because it is a Kotlin function.
            LandscapeInfoDelta delta = (LandscapeInfoDelta) ((DataEvent) e).data;
            System.out.println(name + " changed: all=" + delta.isAll() + " manifest=" + delta.isManifest());
            return Unit.INSTANCE;
        });
    }

    @Test
    public void run() {
        ThreadController main = ThreadController.main();
        LandscapeInfo info = new LandscapeInfo(LandscapeInfo.buildLandscapeIdForLocalAbsolutePath("/data/landscapes/harbour"));
        listen("main info", info);
        LandscapeManifest manifest = new LandscapeManifest();
        manifest.getViews().add(new LandscapeViewManifest(null));
        manifest.getViews().add(new LandscapeViewManifest("night"));
        info.setManifest(manifest);
        info.like();
        info.setOrientationInfo(2, LandscapeInfo.OrientationInfo.Companion.fromJsonStringOrNull("{\"scale\":2,\"pan\":{\"x\":10,\"y\":-5}}"));
        info.setTimestamp(1_700_000_000_000L);
        System.out.println("three changes, then the main controller's frame:");
        // Running the main controller's frame delivers the batched changes as one event.
        main.run();
        System.out.println("copy...\n" + info.copy());

        // Registers the main info so that the worker's info with the same id can find it.
        LandscapeInfoCollection.INSTANCE.put(info);
        ThreadController worker = new ThreadController("worker");
        LandscapeInfo[] second = new LandscapeInfo[1];
        worker.post(() -> {
            second[0] = new LandscapeInfo(info.getId());
            listen("worker info", second[0]);
            second[0].syncToMainInfo();
        });
        worker.run();
        // The worker and main runs alternate, as in LandscapeInfoTest, so the sync reaches the
        // main controller and its result returns to the worker.
        main.run();
        worker.run();
        worker.run();
        worker.post(() -> System.out.println("worker info after sync...\n" + second[0]));
        worker.run();

        info.disLike();
        // apply() pushes the dislike out immediately; the worker runs then bring it to the second
        // info.
        info.apply();
        worker.run();
        worker.run();
        System.out.println("worker info liked after the main info's dislike: " + second[0].isLiked());
    }
}
