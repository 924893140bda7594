// Stand-in for the engine's runnable.
package rs.lib.mp;

public abstract class MpRunnable implements Runnable {
}
