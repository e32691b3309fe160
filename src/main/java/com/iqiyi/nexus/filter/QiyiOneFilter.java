package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

/**
 * Decides whether a collector takes a received QYOneMessage.
 */
public interface QiyiOneFilter {

    /**
     * True means the message is taken.
     */
    boolean accept(ProtoPackets.QYOneMessage one);
}
