/*
 * Base callback for packets that fail to parse; its default handler does nothing.
 */
package com.iqiyi.nexus.parsing;

public abstract class ParsingExceptionCallback {

    public void handleUnparsablePacket(UnparsablePacket stanzaData)
                    throws Exception {
    }

}
