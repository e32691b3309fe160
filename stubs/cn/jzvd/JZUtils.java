/*
 * Stand-in for cn.jzvd.JZUtils of the video-player library: the served artifacts have no
 * getTimes, so this holds just that, as XmlParser calls it.
 */
package cn.jzvd;

public class JZUtils {

    /**
     * Turns a sentence's time text as the video-info XML gives it ("mm:ss.xx" or "hh:mm:ss.xx")
     * into the playback position in milliseconds.
     */
    public static long getTimes(String time) {
        double seconds = 0;
        for (String part : time.trim().split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }
}
