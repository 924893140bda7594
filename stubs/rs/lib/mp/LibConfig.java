// Stand-in for the engine's configuration: debug checks, off unless the host turns them on.
package rs.lib.mp;

public final class LibConfig {
    public static boolean isDebug = false;

    private LibConfig() {
    }
}
