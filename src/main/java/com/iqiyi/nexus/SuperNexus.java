package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.ArcaneListener;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.filter.QiyiOneFilter;
import com.iqiyi.nexus.packet.Packet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The base of a connection: its configuration and streams, its listeners, the listener of framed
 * packets and the collectors waiting for answers.
 */
public abstract class SuperNexus {

    /**
     * Static, so it is shared by every connection in the process. The set drops duplicates and can
     * be iterated while listeners are added.
     */
    private static final Collection<NexusCreationListener> connectionCreationListeners =
            new CopyOnWriteArraySet<NexusCreationListener>();

    protected final NexusConfiguration config;
    protected InputStream inputStream;
    protected OutputStream outputStream;

    private final Collection<NexusListener> nexusListeners = new CopyOnWriteArraySet<NexusListener>();
    /**
     * A concurrent queue, so the reader thread can iterate while collectors are added or removed.
     */
    private final Collection<QOneCollector> collectors = new ConcurrentLinkedQueue<QOneCollector>();
    private ArcaneListener arcaneListener;

    protected SuperNexus(NexusConfiguration config) {
        this.config = config;
    }

    protected static Collection<NexusCreationListener> getConnectionCreationListeners() {
        return connectionCreationListeners;
    }

    public String getServiceName() {
        return config.getServiceName();
    }

    public int getPort() {
        return config.getPort();
    }

    public abstract String getConnectionID();

    public abstract String getUser();

    public abstract boolean isConnected();

    public abstract boolean isSecureConnection();

    public abstract boolean isAuthenticated();

    public abstract boolean isAnonymous();

    public abstract boolean sendPacket(Packet packet);

    protected abstract void shutdown();

    /**
     * Closes the connection and tells the listeners it was closed on purpose.
     */
    public void disconnect() {
        // The connection is shut down before listeners hear of it.
        shutdown();
        for (NexusListener listener : nexusListeners) {
            // A disconnect reports connectionClosed, never connectionClosedOnError.
            listener.connectionClosed();
        }
    }

    /**
     * A listener added twice is told once.
     */
    public void addNexusListener(NexusListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            nexusListeners.add(listener);
        }
    }

    protected Collection<NexusListener> getNexusListeners() {
        return nexusListeners;
    }

    public ArcaneListener getArcaneListener() {
        return arcaneListener;
    }

    public void setArcaneListener(ArcaneListener arcaneListener) {
        this.arcaneListener = arcaneListener;
    }

    public QOneCollector createQOneCollector(QiyiOneFilter filter) {
        QOneCollector collector = new QOneCollector(this, filter);
        // The collector is registered at once, so it also sees answers that arrive before the
        // caller starts waiting.
        collectors.add(collector);
        return collector;
    }

    protected void removeQOneCollector(QOneCollector collector) {
        collectors.remove(collector);
    }

    protected Collection<QOneCollector> getQOneCollectors() {
        return collectors;
    }

    /**
     * Runs before a packet is queued; with the debugger on it logs the packet.
     */
    protected void firePacketInterceptors(Packet packet) {
        if (config.isDebuggerEnabled()) {
            // Only the packet's class name is logged, never its contents.
            L.d("Nexus queue: " + packet.getClass().getSimpleName());
        }
    }

    /**
     * Runs once a packet is queued for writing; with the debugger on it logs the packet.
     */
    protected void firePacketSendingListeners(Packet packet) {
        if (config.isDebuggerEnabled()) {
            L.d("Nexus queued: " + packet.getClass().getSimpleName());
        }
    }
}
