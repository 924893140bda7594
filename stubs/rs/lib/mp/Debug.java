// Stand-in for the engine's debug switch, off unless the host turns it on.
package rs.lib.mp;

public final class Debug {
    public static boolean enabled = false;

    private Debug() {
    }
}
