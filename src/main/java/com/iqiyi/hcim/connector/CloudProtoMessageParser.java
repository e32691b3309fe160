/*
 * Turns one Base64 cloud-storage record into a BaseMessage. It decodes the string and parses the
 * bytes as a QYOneMessage, then hands the chosen element to Converter and marks the result as
 * coming from cloud storage. Empty input, a malformed packet or an unknown element all give null.
 */
package com.iqiyi.hcim.connector;

import android.text.TextUtils;
import android.util.Base64;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.proto.nano.ProtoPackets;

public class CloudProtoMessageParser {
    /**
     * 解析云存储proto包内的内容
     *
     * @param message 待解析的proto包内容，云存储为base64后串
     * @param tid 用于填充tid字段
     * @return 解析后的信息，仅支持单聊及其cmd
     */
    public static BaseMessage parse(String message, String tid) {
        BaseMessage baseMessage = null;
        if (!TextUtils.isEmpty(message)) {
            byte[] msgBuf = Base64.decode(message, Base64.NO_PADDING);
            //parse message
            try {
                ProtoPackets.QYOneMessage qyOneMessage = ProtoPackets.QYOneMessage.parseFrom(msgBuf);
                // The oneof case is compared with field-number constants; a chat message is
                // converted with the given tid, a command without it.
                switch (qyOneMessage.getElementCase()) {
                    case ProtoPackets.QYOneMessage.MSG_FIELD_NUMBER:
                        ProtoPackets.QMessage qMessage = qyOneMessage.getMsg();
                        baseMessage = Converter.convert(qMessage, tid).setFromCloudStore(true);
                        break;
                    case ProtoPackets.QYOneMessage.CMD_FIELD_NUMBER:
                        ProtoPackets.QCommand qCommand = qyOneMessage.getCmd();
                        baseMessage = Converter.convert(qCommand).setFromCloudStore(true);
                        break;
                    // Any other element case leaves the result null.
                    default:
                        break;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
            }
        }
        return baseMessage;
    }
}
