package com.iqiyi.hcim.connector;

/**
 * Gets each framed packet that the connection reads.
 */
public interface ArcaneListener {

    void onArcaneReceive(Arcane arcane) throws Exception;
}
