/*
 * Wraps android.util.Log with one shared tag and an on/off flag set by toggle; the level methods
 * check the flag before logging. t instead tags with the calling class's simple name, taken from
 * the stack of a fresh exception, and pays that cost even when logging is off. The timestamp
 * helpers p, ps, pe and hisInfo go through i and share one SimpleDateFormat, and proto printing
 * uses the fixed tag PROTO.
 */
package com.iqiyi.hcim.utils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging facade; everything except adf is silent unless toggle turned logging on.
 */
public class L {

    private static String IM_TAG = "IM";
    private static String tag = IM_TAG;
    private static boolean logOn = false;
    private static boolean logHisInfo = false;
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static String formatDate(long time) {
        return sdf.format(new Date(time));
    }

    /**
     * A null or empty tag keeps the previous one; e.g. toggle(true, "chat") gives IM-CHAT, and i
     * then logs under IM-CHAT-I.
     */
    public static void toggle(boolean isOn, String tag) {
        logOn = isOn;
        if (!TextUtils.isEmpty(tag)) {
            L.tag = IM_TAG + '-' + tag.toUpperCase();
        }
    }

    public static void i(String msg) {
        if (logOn) {
            Log.i(tag + "-I", msg);
        }
    }

    @Deprecated
    public static void i(String title, String msg) {
        if (logOn) {
            Log.i(tag, title + " " + msg);
        }
    }

    @Deprecated
    public static void i(String msg, Throwable throwable) {
        if (logOn) {
            Log.i(tag, msg, throwable);
        }
    }

    public static void w(String msg) {
        if (logOn) {
            Log.w(tag, msg);
        }
    }

    public static void w(Throwable throwable) {
        if (logOn) {
            Log.w(tag, throwable);
        }
    }

    @Deprecated
    public static void t(String location, String msg) {
        String name = new Exception().getStackTrace()[1].getClassName();
        name = name.substring(name.lastIndexOf(".") + 1);
        if (logOn) {
            Log.i(name, msg);
        }
    }

    public static void t(String msg) {
        // Index 1 is the direct caller of t, and lastIndexOf(".") + 1 strips the package, e.g.
        // com.a.Foo gives Foo; a name with no dot is kept whole.
        String name = new Exception().getStackTrace()[1].getClassName();
        name = name.substring(name.lastIndexOf(".") + 1);
        if (logOn) {
            Log.i(name, msg);
        }
    }

    public static void e(Throwable ex) {
        if (logOn) {
            Log.e(tag, ex.getMessage(), ex);
        }
    }

    public static void e(String msg) {
        if (logOn) {
            Log.e(tag, msg);
        }
    }

    public static void e(String title, Throwable ex) {
        if (logOn) {
            // Location comes from the exception's top stack frame as class:method:line, placed
            // after the title and before the exception type and message.
            StackTraceElement st = ex.getStackTrace()[0];
            String location = st.getClassName() + ":" + st.getMethodName() + ":" + st.getLineNumber();
            String msg = String.format(Locale.getDefault(), "%s @%s, %s: %s",
                    title, location, ex.getClass().getSimpleName(), ex.getMessage());
            e(msg);
        }
    }

    public static void d(String title, String msg) {
        if (logOn) {
            Log.d(tag, title + ", " + msg);
        }
    }

    public static void d(String msg) {
        if (logOn) {
            Log.d(tag, msg);
        }
    }

    public static void df(String format, Object... args) {
        if (logOn) {
            Log.d(tag, HCTools.format(format, args));
        }
    }

    public static void adf(String format, Object... args) {
        Log.d(tag, HCTools.format(format, args));
    }

    public static void printProtoSent(ProtoPackets.QYOneMessage message) {
        printProto("Sent", message);
    }

    public static void printProtoReceived(ProtoPackets.QYOneMessage message) {
        printProto("Recv", message);
    }

    /**
     * Any exception while sizing or printing the message is caught, so a printing failure does not
     * reach the caller.
     */
    private static void printProto(String direction, ProtoPackets.QYOneMessage message) {
        if (logOn) {
            try {
                Log.d("PROTO", direction + "(" + message.getSerializedSize() + "): " + message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at 0, so the first elapsed call reports the time since boot.
     */
    private static long lastTime;

    /**
     * Updates lastTime even when logging is off, so the next interval is still measured from this
     * call.
     */
    public static void elapsed(String label) {
        long curTime = SystemClock.elapsedRealtime();
        d("Orz " + label + " <" + (curTime - lastTime) + ">");
        lastTime = curTime;
    }

    /**
     * 加入时间戳的日志
     * @param msg msg
     */
    public static void p(String msg) {
        i("[PP][Utils][Timestamp][" + sdf.format(new Date()) + "]" + msg);
    }

    public static void ps(String msg) {
        i("[PP][Utils][Timestamp][" + sdf.format(new Date()) + "][start]" + msg);
    }

    public static void pe(String msg) {
        i("[PP][Utils][Timestamp][" + sdf.format(new Date()) + "][end] " + msg);
    }

    /**
     * Prints only when both logHisInfo and logOn are true, because it goes through i.
     */
    public static void hisInfo(String msg) {
        if (logHisInfo) {
            i("[PP][Utils][Timestamp][HistoryMessages][" + sdf.format(new Date()) + "] " + "拉取历史消息, " + msg);
        }
    }
}
