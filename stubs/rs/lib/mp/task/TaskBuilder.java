// Stand-in for the engine's tasks: builds a task when it is needed.
package rs.lib.mp.task;

public interface TaskBuilder {
    Task build();
}
