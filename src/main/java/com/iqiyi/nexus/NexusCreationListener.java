package com.iqiyi.nexus;

/**
 * Told when a new connection has been established for the first time.
 */
public interface NexusCreationListener {

    /**
     * Creation listeners are kept in one process-wide set in SuperNexus.
     */
    void connectionCreated(SuperNexus connection);
}
