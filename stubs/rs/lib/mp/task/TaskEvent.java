// Stand-in for the engine's tasks: the event of a finished task.
package rs.lib.mp.task;

import rs.lib.mp.event.Event;

public class TaskEvent extends Event {
    public final Task task;

    public TaskEvent(Task task) {
        super("finish");
        this.task = task;
    }
}
