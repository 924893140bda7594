/*
 * Finish handler for the sprite-tree preload task: when the task ends without being cancelled, it
 * hands the loaded tree to the owning ocean layer.
 */
package app.ocean.vessel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.display.SpriteTree;
import rs.lib.mp.display.SpriteTreeLoadTask;
import rs.lib.mp.task.TaskEvent;

final class LoadCallback extends Lambda implements Function1 {
    final SpriteTreeLoadTask task;
    final OceanLife owner;

    @Override
    public Object invoke(Object o1) {
        invoke((TaskEvent) o1);
        return Unit.INSTANCE;
    }

    public final void invoke(TaskEvent it) {
        if (task.isCancelled()) return;
        SpriteTree tree = task.spriteTree;
        // A finished, uncancelled task must have produced a tree; otherwise this throws rather
        // than store null in the layer.
        if (tree == null) throw new IllegalStateException("Required value was null.");
        owner.setSpriteTree(tree);
    }

    LoadCallback(SpriteTreeLoadTask preloadTask, OceanLife oceanLife) {
        super(1);
        this.task = preloadTask;
        this.owner = oceanLife;
    }
}
