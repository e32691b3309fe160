/*
 * Gathers static helpers that the SDK calls directly, with no call order between them. Network and
 * device checks read Android system services through the given Context. Process checks find this
 * process's pid in the running-process list. String tools mask IPv4 addresses, format text,
 * hex-encode bytes and build random strings. The only shared state is the compiled IP pattern and
 * one Random, both in static fields. getAuthTypeParam reads the auth type from the current config
 * held by HCSDK.INSTANCE.
 */
package com.iqiyi.hcim.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Process;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.xmpp.XMPPUtils;

import org.cybergarage.util.MD5Util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Static helpers of the SDK: network, process and device checks, and small string and byte tools.
 */
public class HCTools {

    private static final String IP_REGEX = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    /**
     * Compiled once and used by replaceIp, while isIpAddress passes the raw regex to
     * Pattern.matches on each call.
     */
    private static final Pattern IP_PATTERN = Pattern.compile(IP_REGEX);
    /**
     * toString looks up each 4-bit half of a byte in this table.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * java.util.Random is thread-safe, so concurrent randomString calls can share this one
     * instance.
     */
    private static final Random RANDOM = new Random();

    public static boolean isIpAddress(String host) {
        // Needs a whole-string match, so a host with a port, extra text or an IPv6 form gives
        // false. Null gives false before the regex runs.
        return host != null && Pattern.matches(IP_REGEX, host);
    }

    /**
     * Masks every IPv4 address in the text, so logs carry none.
     */
    public static String replaceIp(String text) {
        return text == null ? null : IP_PATTERN.matcher(text).replaceAll("*.*.*.*");
    }

    public static String getIp(Context context) {
        // Delegates unchanged; neither method reads the context.
        return getIpAddress(context);
    }

    /**
     * The first IPv4 address of this device that is not a loopback one, or "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first non-loopback IPv4 address wins. IPv6 addresses fail the instanceof test
            // and are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SocketException from the interface list, is logged and ends
            // in the empty result.
            L.e("HCTools getIpAddress", e);
        }
        return "";
    }

    public static int getNetworkStatus(Context context) {
        // If the connectivity service is missing, the cast yields null, and the overload returns
        // -1.
        return getNetworkStatus((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * 0 on wifi, 1 on another connected network, -1 without network.
     */
    public static int getNetworkStatus(ConnectivityManager manager) {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is active but not yet connected also counts as offline.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Only TYPE_WIFI gives 0; mobile, ethernet and every other type give 1.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
    }

    public static boolean isNetworkConnected(Context context) {
        // True for both 0 (wifi) and 1 (any other network).
        return getNetworkStatus(context) >= 0;
    }

    public static boolean isWifiNetwork(Context context) {
        return getNetworkStatus(context) == 0;
    }

    public static boolean isRunningForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Finds this process's own entry by pid, and the first match decides.
                if (process.pid == Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts; visible or lower importance gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also false when the list is null or does not contain this pid.
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service gives false instead of throwing.
        return manager != null && manager.isInteractive();
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. Large and xlarge count as tablet;
        // undefined, small and normal do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void sleep(long time, TimeUnit unit) {
        try {
            unit.sleep(time);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so callers can still see the
            // interruption. The method then returns early without throwing.
            Thread.currentThread().interrupt();
        }
    }

    public static String format(String format, Object... args) {
        try {
            return String.format(Locale.getDefault(), format, args);
        } catch (Exception e) {
            // A bad pattern or mismatched arguments return the pattern unformatted instead of
            // throwing: format("%d", "x") returns "%d".
            return format;
        }
    }

    /**
     * Lowercase hex, two characters a byte: {0x0f, 0xa0} gives "0fa0".
     */
    public static String toString(byte[] bytes) {
        StringBuilder buff = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xf masks drop the sign extension of negative bytes. For (byte) 0xa0, which is
            // -96, b >> 4 is -6 and -6 & 0xf is 10, giving 'a'. Then b & 0xf is 0, so the pair is
            // "a0".
            buff.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return buff.toString();
    }

    /**
     * Where the throwable was thrown, as "[Class.method:line] ".
     */
    public static String codeLocation(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace.length == 0) {
            // An empty stack trace gives "" instead of a bracketed location.
            return "";
        }
        StackTraceElement top = trace[0];
        // Drops the package name. lastIndexOf returns -1 when there is no dot, so the +1 keeps the
        // whole name. A nested class keeps its "$" part.
        String className = top.getClassName().substring(top.getClassName().lastIndexOf('.') + 1);
        return "[" + className + "." + top.getMethodName() + ":" + top.getLineNumber() + "] ";
    }

    public static String genMsgId(Context context, String to, String message) {
        // NumUtils.parseLong turns the recipient string into a number before XMPPUtils builds the
        // id from context, recipient and text.
        return XMPPUtils.genMessageId(context, NumUtils.parseLong(to), message);
    }

    /**
     * The last part of the package name, which the log tag carries.
     */
    public static String getApplicationSuffix(Context context) {
        String packageName = context.getPackageName();
        // For "com.example.app" this returns "app"; a name without dots is returned whole.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static boolean isSameProcess(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    // The match is an exact, case-sensitive comparison of this pid's process name.
                    return process.processName.equals(processName);
                }
            }
        }
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info; getting here means the package is known.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and any service of
        // the package returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] mergeByteArray(byte[] first, byte[] second) {
        return MD5Util.byteMerger(first, second);
    }

    public static String randomString(int length) {
        StringBuilder buff = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 36 lowercase letters and digits. Length 0
            // gives "", and a negative length throws in the StringBuilder constructor.
            buff.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return buff.toString();
    }

    /**
     * The config's auth type as the server's atype: 1 for atoken (also when none is set), then one
     * more for each next SaslType.
     */
    public static int getAuthTypeParam() {
        Connector.SaslType type = HCSDK.INSTANCE.getConfig().getAuthType();
        // For example, the SaslType constant with ordinal 2 gives 3, so reordering or inserting
        // SaslType constants shifts every value returned.
        return type == null ? 1 : type.ordinal() + 1;
    }
}
