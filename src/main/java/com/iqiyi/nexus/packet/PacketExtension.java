package com.iqiyi.nexus.packet;

/**
 * A child element of a packet, written as XML in its own namespace.
 */
public interface PacketExtension {

    String getElementName();

    String getNamespace();

    /**
     * Writes the whole element named by getElementName, in getNamespace.
     */
    String toXML();
}
