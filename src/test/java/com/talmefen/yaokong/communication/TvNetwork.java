/*
 * Builds a private test network on this machine and runs the TV side inside it, handing its output
 * to tests. start takes a machine-wide file lock, clears leftovers with stop, creates a namespace
 * joined to the current one by a veth pair, then launches a second JVM in the namespace that runs
 * TvSideHost through JUnitCore. A daemon thread copies that JVM's stdout into the shared lines
 * list, which await scans and consumes. tell writes commands to the TV's stdin. stop tears the
 * network down, and release also frees the lock.
 */
package com.talmefen.yaokong.communication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A test network of this machine's own: a network namespace holding the TV side (TvSideHost in a
 * JVM of its own), joined to the phone's namespace by a veth pair, PHONE_IP here and TV_IP there.
 */
public class TvNetwork {
    public static final String NS = "tvatv-tv";
    public static final String PHONE_IP = "10.77.0.1";
    public static final String TV_IP = "10.77.0.2";

    private static Process tv;
    /** One test network on the machine at a time: other checkouts' runs wait for it. */
    private static java.nio.channels.FileLock machineLock;
    private static final List<String> lines = new ArrayList<String>();

    /**
     * Output is read to the end before waitFor, so a chatty command cannot block on a full pipe.
     * With check false a failing command is ignored, which stop relies on when the namespace or
     * link does not exist.
     */
    static void run(boolean check, String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0 && check) {
            throw new IOException(String.join(" ", cmd) + ": " + out);
        }
    }

    public static synchronized void start() throws Exception {
        // A second start while the TV side runs returns at once and keeps the lock already held.
        if (tv != null) {
            return;
        }
        // Blocks until no other process on the machine holds the lock file in the temp directory.
        machineLock = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "tvatv-tv.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        // Clears a namespace, link or processes left by an earlier run before anything is created.
        stop();
        run(true, "ip", "netns", "add", NS);
        // tvatv0 stays in this namespace with PHONE_IP, and tvatv1 is moved into NS and gets
        // TV_IP.
        run(true, "ip", "link", "add", "tvatv0", "type", "veth", "peer", "name", "tvatv1");
        run(true, "ip", "link", "set", "tvatv1", "netns", NS);
        run(true, "ip", "addr", "add", PHONE_IP + "/24", "dev", "tvatv0");
        run(true, "ip", "link", "set", "tvatv0", "up");
        run(true, "ip", "netns", "exec", NS, "ip", "addr", "add", TV_IP + "/24", "dev", "tvatv1");
        run(true, "ip", "netns", "exec", NS, "ip", "link", "set", "tvatv1", "up");
        // A new namespace starts with its loopback down.
        run(true, "ip", "netns", "exec", NS, "ip", "link", "set", "lo", "up");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Uses the same java binary and classpath as this JVM. tv.ip tells TvSideHost.serve which
        // address to report as its Wi-Fi address.
        tv = new ProcessBuilder("ip", "netns", "exec", NS, java, "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Dtv.ip=" + TV_IP,
                "org.junit.runner.JUnitCore", TvSideHost.class.getName()).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(tv.getInputStream()));
        // Each line is appended under the lines monitor, and notifyAll wakes any await. Being a
        // daemon, the thread does not keep the JVM alive.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        synchronized (lines) {
                            lines.add(line);
                            lines.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // the TV side ended
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        // Allows up to 180000 ms (3 minutes) for the TV JVM to start and print READY, or throws
        // AssertionError.
        await("READY", 180000);
        // On JVM exit the hook removes the TV process and the network even if no test calls stop.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    stop();
                } catch (Exception e) {
                    // nothing left to clean
                }
            }
        }));
    }

    /** Waits for a line of the TV side that starts with prefix and returns it. */
    public static String await(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            while (true) {
                // The earliest matching line is removed, so a second await for the same prefix
                // needs a new line. Non-matching lines stay buffered.
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).startsWith(prefix)) {
                        return lines.remove(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("TV side never printed " + prefix + "; it printed " + lines);
                }
                // wait releases the monitor until the reader adds a line or the time left runs
                // out. The loop then rescans the whole list.
                lines.wait(left);
            }
        }
    }

    /**
     * Drops buffered lines so a following await sees only output printed after this call.
     */
    public static void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }

    /**
     * Needs a running TV side, since tv is null before start and after stop. serve reads each line
     * written here.
     */
    public static void tell(String command) throws IOException {
        OutputStream in = tv.getOutputStream();
        in.write((command + "\n").getBytes());
        in.flush();
    }

    /**
     * destroy then waitFor, so the process has ended before its namespace is deleted.
     */
    public static synchronized void stop() throws Exception {
        if (tv != null) {
            tv.destroy();
            tv.waitFor();
            tv = null;
        }
        // A TV side left over from a run that was killed would keep the namespace and its ports.
        run(false, "sh", "-c", "ip netns pids " + NS + " | xargs -r kill -9");
        run(false, "ip", "netns", "del", NS);
        // Deleting one end of a veth pair removes both ends.
        run(false, "ip", "link", "del", "tvatv0");
    }

    /**
     * Also gives up the machine lock and closes its channel so another run can take the network.
     */
    public static synchronized void release() throws Exception {
        stop();
        if (machineLock != null) {
            machineLock.release();
            machineLock.channel().close();
            machineLock = null;
        }
    }
}
