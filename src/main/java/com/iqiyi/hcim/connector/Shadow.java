package com.iqiyi.hcim.connector;

/**
 * Marks what the connector turns into a packet of its own (messages, notices, commands).
 */
public interface Shadow {
}
