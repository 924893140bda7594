// Stand-in for the engine's time helpers on the one engine clock.
package rs.lib.mp.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import rs.lib.mp.Platform;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static long getTimer() {
        return Platform.currentTimeMs();
    }

    public static String formatGmt(long timeMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timeMs));
    }
}
