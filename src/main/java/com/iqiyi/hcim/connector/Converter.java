/*
 * Converts between the SDK's entity objects (messages, receipts, notices, commands, errors, login
 * and device info) and the nano protobuf packet classes in both directions, and builds the small
 * control packets (ping, message response, logout) and the QYOneMessage envelope that wraps one
 * packet. Outbound converters stamp packets with an mId taken from one shared synchronized
 * counter, and they read business and domain defaults from HCSDK's config, so the SDK must be
 * configured before they run. Inbound converters map numeric wire codes to entity subclasses and
 * fall back to a default for codes they don't know. Custom notice bodies are wrapped in, and
 * unwrapped from, an "extra" JSON field only when BizManager reports hotchat mode.
 */
package com.iqiyi.hcim.connector;

import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.DeleteCommand;
import com.iqiyi.hcim.entity.ImDevice;
import com.iqiyi.hcim.entity.ImLoginInfo;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.entity.NoGroupError;
import com.iqiyi.hcim.entity.NotInGroupError;
import com.iqiyi.hcim.entity.OfflineNotice;
import com.iqiyi.hcim.entity.OnlineNotice;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.entity.SpeakingNotice;
import com.iqiyi.hcim.entity.TypingNotice;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.manager.BizManager;
import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责 数据实体和 Proto 对象之间的转换。
 */
class Converter {
    /**
     * Random part chosen once when the class loads, so ids from one process share it and differ
     * from ids made in another run; combined with the counter it gives ids such as prefix + "-0",
     * prefix + "-1".
     */
    private static String prefix = HCTools.randomString(5) + "-";
    /**
     * Static counter shared by every packet builder; it is read and advanced only inside the
     * synchronized nextId.
     */
    private static long randomId = 0;

    /**
     * Both null and "" count as missing, so optional proto fields keep their default values
     * instead of being set to an empty string.
     */
    private static boolean hasField(String fieldValue) {
        return !TextUtils.isEmpty(fieldValue);
    }

    /**
     * Synchronized because packets may be built on different threads; the post-increment makes the
     * first id end in "0" and no two calls return the same id.
     */
    private static synchronized String nextId() {
        return prefix + Long.toString(randomId++);
    }

    protected static ProtoPackets.QNegotiation convert(boolean supportTls) {
        ProtoPackets.QNegotiation imNegotiation = new ProtoPackets.QNegotiation();
        imNegotiation.supportTLS = supportTls;
        // Every outbound packet built here gets a fresh mId from nextId.
        imNegotiation.mId = nextId();
        return imNegotiation;
    }

    protected static ProtoPackets.QDevice convert(ImDevice device) {
        ProtoPackets.QDevice protoDevice = new ProtoPackets.QDevice();
        // Device id is copied unconditionally; each of the fields below is copied only when
        // non-empty.
        protoDevice.deviceId = device.getDeviceId();

        if (hasField(device.getDeviceModel())) {
            protoDevice.deviceModel = device.getDeviceModel();
        }

        if (hasField(device.getPlatform())) {
            protoDevice.platform = device.getPlatform();
        }

        if (hasField(device.getPushToken())) {
            protoDevice.pushToken = device.getPushToken();
        }

        if (hasField(device.getPushDeviceId())) {
            protoDevice.pushDevice = device.getPushDeviceId();
        }

        if (hasField(device.getDeviceName())) {
            protoDevice.deviceName = device.getDeviceName();
        }

        if (hasField(device.getOs())) {
            protoDevice.os = device.getOs();
        }

        return protoDevice;
    }

    /**
     * Builds the login packet and embeds the converted device; SASL type and login type are sent
     * as their toString forms, while business and extra are optional.
     */
    protected static ProtoPackets.QAuth convert(ImLoginInfo loginInfo, ImDevice device) {
        ProtoPackets.QDevice protoDevice = convert(device);
        ProtoPackets.QAuth protoAuth = new ProtoPackets.QAuth();
        protoAuth.mId = nextId();
        protoAuth.appVersion = loginInfo.getClientVersion();
        protoAuth.type = loginInfo.getSaslType().toString();
        protoAuth.userId = loginInfo.getAccount();
        protoAuth.authstr = loginInfo.getToken();
        protoAuth.loginType = loginInfo.getLoginType().toString();
        protoAuth.domain = loginInfo.getDomain();
        protoAuth.device = protoDevice;

        if (hasField(loginInfo.getBusiness())) {
            protoAuth.business = loginInfo.getBusiness();
        }

        if (hasField(loginInfo.getExtra())) {
            protoAuth.extra = loginInfo.getExtra();
        }
        return protoAuth;
    }

    /**
     * Inbound message without a known receiver; the recipient then always comes from the packet's
     * own "to" address.
     */
    protected static BaseMessage convert(ProtoPackets.QMessage protoMsg) {
        return convert(protoMsg, null);
    }

    protected static BaseMessage convert(ProtoPackets.QMessage protoMsg, String receiver) {
        BaseMessage baseMessage;
        // A present msgReceipt selects the receipt path, and then body, type, request and hint are
        // ignored; the shared fields below are filled for both kinds.
        if (protoMsg.msgReceipt == null) {
            baseMessage = new BaseMessage(protoMsg.bodyContent);
            baseMessage.setType(convert(protoMsg.msgTypeInfo));

            // A gid of 0 or below means the message is not a group message, so the receiver
            // argument is used only for group messages.
            if (protoMsg.gid > 0) {
                baseMessage.setGroupId(String.valueOf(protoMsg.gid));
                if (receiver != null) {
                    baseMessage.setTo(receiver);
                }
            }

            ProtoPackets.QMessageRequest qRequest = protoMsg.msgRequest;
            if (qRequest != null) {
                // Request type is copied as received, unlike the outbound path, which always sends
                // 2.
                baseMessage.setRequestType(qRequest.requestType);
            }

            ProtoPackets.QMessageHint msgHint = protoMsg.msgHint;
            if (msgHint != null) {
                baseMessage.setHint(msgHint.hint);
                // A false pushswitch leaves the message's push switch unchanged rather than
                // setting it off.
                if (msgHint.pushswitch) {
                    baseMessage.setPushSwitch(BaseMessage.PUSH_SWITCH_ON);
                }
                // The at list is comma separated on the wire, e.g. "u1,u2" becomes [u1, u2];
                // Arrays.asList gives a fixed-size list.
                if (!TextUtils.isEmpty(msgHint.at)) {
                    String[] atUsers = msgHint.at.split(",");
                    baseMessage.setAtList(Arrays.asList(atUsers));
                }
            }
        } else {
            baseMessage = convert(protoMsg.msgReceipt); // 转换回执消息
        }

        // Keeps the group receiver set above; otherwise the recipient is the wire user id, or ""
        // when the packet has no "to" address.
        if (TextUtils.isEmpty(baseMessage.getTo())) {
            baseMessage.setTo(convert(protoMsg.to));
        }
        baseMessage.setMessageId(protoMsg.messageId);
        baseMessage.setEncryptType(protoMsg.encType);
        baseMessage.setFrom(convert(protoMsg.from));
        baseMessage.setStoreId(protoMsg.storeId);
        baseMessage.setDate(protoMsg.createTime);
        // msgTypeInfo is read here on both paths, so receipt packets must carry it as well.
        baseMessage.setPrivacyType(convert(protoMsg.msgTypeInfo.privacyType));
        baseMessage.setSessionType(convertSessionType(protoMsg.sessionType));
        baseMessage.setBusiness(protoMsg.businessType);
        return baseMessage;
    }

    private static BaseMessage convert(ProtoPackets.QMessageReceipt protoReceipt) {
        // Receipt fields refer to the message being acknowledged, not to the receipt packet; the
        // packet's own ids are set later by the caller.
        ReceiptMessage receipt = new ReceiptMessage(protoReceipt.messageStatus, protoReceipt.messageId, protoReceipt.storeId);
        receipt.setTotal(protoReceipt.total);
        receipt.setSendTotal(protoReceipt.sendTotal);
        receipt.setReadTotal(protoReceipt.readTotal);

        // Same gid rule as for messages: only positive values become a group id.
        if (protoReceipt.gid > 0) {
            receipt.setReceiptGroupId(String.valueOf(protoReceipt.gid));
        }
        return receipt;
    }

    /**
     * Wire codes 0, 1 and 2 map to chat, groupchat and sync; any other code falls back to chat.
     */
    private static BaseMessage.SessionType convertSessionType(int sessionType) {
        BaseMessage.SessionType type;
        switch (sessionType) {
            case 0:
                type = BaseMessage.SessionType.chat;
                break;
            case 1:
                type = BaseMessage.SessionType.groupchat;
                break;
            case 2:
                type = BaseMessage.SessionType.sync;
                break;
            default:
                type = BaseMessage.SessionType.chat;
        }
        return type;
    }

    /**
     * Only code 1 means PRIVATE; 0 and any unknown code give PUBLIC.
     */
    private static BaseMessage.PrivacyType convert(int privacyType) {
        BaseMessage.PrivacyType type;
        switch (privacyType) {
            case 0:
                type = BaseMessage.PrivacyType.PUBLIC;
                break;
            case 1:
                type = BaseMessage.PrivacyType.PRIVATE;
                break;
            default:
                type = BaseMessage.PrivacyType.PUBLIC;
        }

        return type;
    }

    /**
     * An acknowledgement carries only the id of the message it confirms.
     */
    protected static String convert(ProtoPackets.QMessageResponse msgResp) {
        return msgResp.messageId;
    }

    /**
     * Builds an outbound message; group messages get a "muc." recipient domain and session type 1,
     * and all others get type 0, so this path never sends sync.
     */
    protected static ProtoPackets.QMessage convert(BaseMessage msg) {
        HCConfig config = HCSDK.INSTANCE.getConfig();

        ProtoPackets.QMessage protoMsg = new ProtoPackets.QMessage();
        protoMsg.mId = nextId();
        protoMsg.messageId = msg.getMessageId();
        // The group id string becomes the wire gid; the inbound path treats gid 0 or below as not
        // a group.
        protoMsg.gid = NumUtils.parseLong(msg.getGroupId());
        protoMsg.createTime = msg.getDate();
        protoMsg.storeId = msg.getStoreId();
        protoMsg.msgTypeInfo = convert(msg.getType(), msg.getPrivacyType());
        protoMsg.from = convert(msg.getFrom(), false);
        protoMsg.to = convert(msg.getTo(), msg.isFromGroup());
        protoMsg.encType = msg.getEncryptType();
        protoMsg.sessionType = msg.isFromGroup() ? 1 : 0;
        // The hint object is omitted when there is no hint text, no push switch and no at list.
        protoMsg.msgHint = convert(msg.getHint(), msg.getPushSwitch(), msg.getAtList());

        // Falls back to the configured business when the message has none.
        protoMsg.businessType = TextUtils.isEmpty(msg.getBusiness()) ? config.getBusiness() : msg.getBusiness();

        // Receipts send an empty body and the receipt details instead of content.
        if (msg instanceof ReceiptMessage) {
            ReceiptMessage receipt = (ReceiptMessage) msg;
            protoMsg.msgReceipt = convert(receipt);
            protoMsg.bodyContent = "";
        } else {
            protoMsg.bodyContent = msg.getBody();
            // Any non-zero request type is sent as 2; for example a local request type 1 still
            // goes out as 2.
            if (msg.getRequestType() != 0) {
                ProtoPackets.QMessageRequest imMsgRequest = new ProtoPackets.QMessageRequest();
                imMsgRequest.requestType = 2;
                protoMsg.msgRequest = imMsgRequest;
            }
        }

        return protoMsg;
    }

    /**
     * Builds an outbound notice; typing and speaking notices use fixed codes 4 and 5, and any
     * other notice is sent as custom code 1.
     */
    protected static ProtoPackets.QNotice convert(BaseNotice notice) {
        HCConfig config = HCSDK.INSTANCE.getConfig();

        ProtoPackets.QNotice protoNtc = new ProtoPackets.QNotice();
        protoNtc.mId = nextId();
        protoNtc.createTime = notice.getDate();
        // Same business fallback as for messages and commands.
        protoNtc.business = TextUtils.isEmpty(notice.getBusiness()) ? config.getBusiness() : notice.getBusiness();
        protoNtc.gid = NumUtils.parseLong(notice.getGroupId());
        protoNtc.from = convert(notice.getFrom(), false);
        protoNtc.to = convert(notice.getTo(), notice.isFromGroup());
        protoNtc.content = notice.getBody();
        protoNtc.noticeId = notice.getMessageId();

        if (notice instanceof TypingNotice) {
            protoNtc.type = 4; // 正在输入通知
        } else if (notice instanceof SpeakingNotice) {
            protoNtc.type = 5; // 正在录音
        } else if (notice instanceof OfflineNotice) {
            throw new IllegalArgumentException("OfflineNotice can not convert to QNotice.");
        } else if (notice instanceof OnlineNotice) {
            throw new IllegalArgumentException("OnlineNotice can not convert to QNotice.");
        } else {
            protoNtc.type = 1;
            // For custom notices the plain body set above is replaced by the hotchat-aware form
            // from customNoticeJson.
            protoNtc.extTypeName = notice.getCustomType();
            protoNtc.content = customNoticeJson(notice.getBody());
        }
        return protoNtc;
    }

    /**
     * Builds an outbound command; only a revoke sets its type (2), and every other command keeps
     * the packet's default type.
     */
    protected static ProtoPackets.QCommand convert(BaseCommand cmd) {
        HCConfig config = HCSDK.INSTANCE.getConfig();

        ProtoPackets.QCommand protoCmd = new ProtoPackets.QCommand();
        protoCmd.mId = nextId();
        protoCmd.from = convert(cmd.getFrom(), false);
        protoCmd.to = convert(cmd.getTo(), cmd.isFromGroup());
        protoCmd.content = cmd.getBody();
        protoCmd.cmdId = cmd.getMessageId();
        protoCmd.business = TextUtils.isEmpty(cmd.getBusiness()) ? config.getBusiness() : cmd.getBusiness();

        if (cmd instanceof RevokeCommand) {
            protoCmd.type = 2; // 消息撤回
        }
        return protoCmd;
    }

    /**
     * Inbound command: revoke (2), kickoff (3) and query (5) need JSON content, upload (4) and
     * delete (6) don't, and every other case becomes a custom command.
     */
    protected static BaseCommand convert(ProtoPackets.QCommand protoCmd) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(protoCmd.content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseCommand baseCommand = null;
        if (jsonObject != null) {
            switch (protoCmd.type) {
                case 2: // 撤销消息
                    baseCommand = RevokeCommand.fill(jsonObject);
                    break;
                case 3: // 踢线
                    baseCommand = KickoffCommand.fill(jsonObject);
                    break;
                case 5: // 查询
                    baseCommand = QueryCommand.fill(jsonObject);
                    break;
            }
        }

        // Runs even when parsing failed, because upload takes no content and delete keeps the raw
        // content string.
        switch (protoCmd.type) {
            case 4: // 上传
                baseCommand = new UploadCommand();
                break;
            case 6: // 删除
                baseCommand = new DeleteCommand(protoCmd.content);
                break;
        }

        // Reached for unknown codes, for failed JSON, or when a fill method returned null; the
        // wire extTypeName becomes the custom type.
        if (baseCommand == null) { // 这里是自定义command 类型
            baseCommand = new BaseCommand(protoCmd.content);
            baseCommand.setType(BaseMessage.Type.CUSTOM.setCustomType(protoCmd.extTypeName));
        }

        baseCommand.setBusiness(protoCmd.business);
        baseCommand.setMessageId(protoCmd.cmdId);
        baseCommand.setDate(protoCmd.createTime);
        baseCommand.setFrom(convert(protoCmd.from));
        baseCommand.setTo(convert(protoCmd.to));

        // Group id is set only for positive gid, matching the message path.
        if (protoCmd.gid > 0) {
            baseCommand.setGroupId(String.valueOf(protoCmd.gid));
        }
        return baseCommand;
    }

    /**
     * Inbound notice; any exception, such as invalid JSON for online or offline notices, is logged
     * and not thrown, so callers can get null or a partly filled notice.
     */
    protected static BaseNotice convert(ProtoPackets.QNotice protoNtc) {
        BaseNotice baseNotice = null;
        String noticeContent = protoNtc.content;
        try {
            switch (protoNtc.type) {
                case 2:
                    baseNotice = OnlineNotice.fill(new JSONObject(noticeContent));
                    break;
                case 3:
                    baseNotice = OfflineNotice.fill(new JSONObject(noticeContent));
                    break;
                case 4:
                    baseNotice = new TypingNotice();
                    break;
                case 5:
                    baseNotice = new SpeakingNotice();
                    break;
                default:
                    // Any code other than 2 to 5, including 1, is treated as a custom notice whose
                    // body is unwrapped by customNoticeBody.
                    baseNotice = new BaseNotice(customNoticeBody(noticeContent)); // 标准之外的 BaseNotice。
                    baseNotice.setCustomType(protoNtc.extTypeName);
            }

            baseNotice.setBusiness(protoNtc.business);
            baseNotice.setMessageId(protoNtc.noticeId);
            baseNotice.setDate(protoNtc.createTime);
            baseNotice.setFrom(convert(protoNtc.from));
            baseNotice.setTo(convert(protoNtc.to));
            baseNotice.setGroupId(String.valueOf(protoNtc.gid));

            if (protoNtc.gid > 0) {
                baseNotice.setGroupId(String.valueOf(protoNtc.gid));
            }

        } catch (Exception e) {
            L.e("Converter, convert QNotice, error: " + e.getMessage());
        }

        return baseNotice;
    }

    /**
     * Outbound half of the custom body format: empty input gives "", hotchat mode wraps the body
     * as {"extra": body}, and other modes send it unchanged; e.g. "hi" in hotchat becomes
     * {"extra":"hi"}.
     */
    private static String customNoticeJson(String customBody) {
        String json = customBody;

        if (TextUtils.isEmpty(customBody)) {
            json = "";
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                if (BizManager.getInstance().isHotchat()) {
                    jsonObject.put("extra", customBody);
                    json = jsonObject.toString();
                } else {
                    json = customBody;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    /**
     * This is the inbound half of the custom notice body format. In hotchat mode it unwraps the
     * "extra" field. Anything else, JSON or plain text, is returned unchanged.
     */
    private static String customNoticeBody(String noticeJson) {
        // Starts as the raw content so that any parse failure returns the original text.
        String body = noticeJson;

        if (TextUtils.isEmpty(noticeJson)) {
            body = "";
        } else {
            try {
                JSONObject jsonObject = new JSONObject(noticeJson);
                // Unwrapping needs both hotchat mode and an "extra" key; e.g. {"extra":"hi"} gives
                // "hi", while {"a":1} is returned as the full JSON string.
                if (BizManager.getInstance().isHotchat() && jsonObject.has("extra")) {
                    body = jsonObject.optString("extra");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * 转换为回执消息体
     */
    private static ProtoPackets.QMessageReceipt convert(ReceiptMessage msg) {
        // Outbound receipt: it points at the acknowledged message's id, store id and group, and
        // always sends status 2; the totals are not sent.
        ProtoPackets.QMessageReceipt protoReceipt = new ProtoPackets.QMessageReceipt();
        protoReceipt.messageId = msg.getReceiptMessageId();
        protoReceipt.storeId = msg.getReceiptStoreId();
        protoReceipt.messageStatus = 2;
        protoReceipt.gid = NumUtils.parseLong(msg.getReceiptGroupId());
        return protoReceipt;
    }

    private static ProtoPackets.QMessageHint convert(String notification, String pushSwitch, List<String> atList) {
        // Stays null when there is nothing to send, so the message carries no hint object.
        ProtoPackets.QMessageHint protoHint = null;

        boolean hasAtList = atList != null && !atList.isEmpty();
        if (hasField(notification) || hasField(pushSwitch) || hasAtList) {
            protoHint = new ProtoPackets.QMessageHint();
            if (hasField(notification)) {
                protoHint.hint = notification;
            }

            if (hasField(pushSwitch)) {
                // True only for PUSH_SWITCH_ON; any other non-empty value sends false.
                protoHint.pushswitch = BaseMessage.PUSH_SWITCH_ON.equals(pushSwitch);
            }

            if (hasAtList) {
                StringBuilder buff = new StringBuilder();
                for (String userId : atList) {
                    // Each id is prefixed with a comma and the first one is then dropped, e.g.
                    // [u1, u2] gives ",u1,u2" and then "u1,u2".
                    buff.append(",").append(userId);
                }
                protoHint.at = buff.substring(1, buff.length());
            }
        }
        return protoHint;
    }

    private static String convert(ProtoPackets.QUID protoUid) {
        // A missing address gives "" rather than null; the domain is dropped on the way in.
        return protoUid == null ? "" : protoUid.user;
    }

    private static ProtoPackets.QUID convert(String sessionId, boolean isGroupId) {
        // Outbound addresses take their domain from the config, so this throws when the SDK has no
        // config yet.
        HCConfig config = HCSDK.INSTANCE.getConfig();
        if (config == null) {
            throw new NullPointerException("IM-SDK 未初始化");
        }

        ProtoPackets.QUID imUid = new ProtoPackets.QUID();
        imUid.user = sessionId;
        imUid.domain = config.getServiceName();
        if (isGroupId) {
            // Group recipients use the "muc." sub-domain; e.g. a service name "im.host" gives
            // "muc.im.host".
            imUid.domain = "muc." + imUid.domain;
        }
        return imUid;
    }

    /**
     * Wire codes 0 to 14 map to the entity types, and unknown codes become UNKNOWN; the wire
     * typeName is then stored as the type's custom name.
     */
    protected static BaseMessage.Type convert(ProtoPackets.QMessageTypeInfo typeInfo) {
        BaseMessage.Type messageType;
        switch (typeInfo.messageType) {
            case 0:
                messageType = BaseMessage.Type.UNKNOWN;
                break;
            case 1:
                messageType = BaseMessage.Type.CUSTOM;
                break;
            case 2:
                messageType = BaseMessage.Type.TEXT;
                break;
            case 3:
                messageType = BaseMessage.Type.VIDEO;
                break;
            case 4:
                messageType = BaseMessage.Type.AUDIO;
                break;
            case 5:
                messageType = BaseMessage.Type.IMAGE;
                break;
            case 6:
                messageType = BaseMessage.Type.FILE;
                break;
            case 7:
                messageType = BaseMessage.Type.VCARD;
                break;
            case 8:
                messageType = BaseMessage.Type.MIX;
                break;
            case 9:
                messageType = BaseMessage.Type.WEBCAM;
                break;
            case 10:
                messageType = BaseMessage.Type.GIF;
                break;
            case 11:
                messageType = BaseMessage.Type.RECEIPT;
                break;
            case 12:
                messageType = BaseMessage.Type.ALERT;
                break;
            case 13:
                messageType = BaseMessage.Type.SIGHT;
                break;
            case 14:
                messageType = BaseMessage.Type.REDBAG;
                break;
            default:
                messageType = BaseMessage.Type.UNKNOWN;
        }
        messageType.setCustomType(typeInfo.typeName);
        return messageType;
    }

    /**
     * A null type gives a null type info, so the message is sent without type information.
     */
    protected static ProtoPackets.QMessageTypeInfo convert(BaseMessage.Type type, BaseMessage.PrivacyType privacyType) {
        ProtoPackets.QMessageTypeInfo messageTypeInfo = null;

        if (type == null) return null;

        messageTypeInfo = new ProtoPackets.QMessageTypeInfo();
        messageTypeInfo.messageType = convert(type);

        // Uses the custom type name when one is set, otherwise the lowercase type name, e.g. TEXT
        // gives "text".
        if (hasField(type.getCustomType())) {
            messageTypeInfo.typeName = type.getCustomType();
        } else {
            messageTypeInfo.typeName = type.name().toLowerCase();
        }

        // Null or PUBLIC privacy is sent as 0 and PRIVATE as 1, the reverse of the inbound privacy
        // mapping.
        if (privacyType == null) {
            messageTypeInfo.privacyType = 0;
        } else {
            switch (privacyType) {
                case PRIVATE:
                    messageTypeInfo.privacyType = 1;
                    break;
                case PUBLIC:
                    messageTypeInfo.privacyType = 0;
                    break;
                default:
                    messageTypeInfo.privacyType = 0;
            }
        }
        return messageTypeInfo;
    }

    /**
     * Reverse of the inbound type table for codes 1 to 14; UNKNOWN and any type not listed are
     * sent as 0.
     */
    private static int convert(BaseMessage.Type type) {
        int protoMsgType = 0;
        switch (type) {
            case CUSTOM:
                protoMsgType = 1;
                break;
            case TEXT:
                protoMsgType = 2;
                break;
            case VIDEO:
                protoMsgType = 3;
                break;
            case AUDIO:
                protoMsgType = 4;
                break;
            case IMAGE:
                protoMsgType = 5;
                break;
            case FILE:
                protoMsgType = 6;
                break;
            case VCARD:
                protoMsgType = 7;
                break;
            case MIX:
                protoMsgType = 8;
                break;
            case WEBCAM:
                protoMsgType = 9;
                break;
            case GIF:
                protoMsgType = 10;
                break;
            case RECEIPT:
                protoMsgType = 11;
                break;
            case ALERT:
                protoMsgType = 12;
                break;
            case SIGHT:
                protoMsgType = 13;
                break;
            case REDBAG:
                protoMsgType = 14;
                break;
        }
        return protoMsgType;
    }

    /**
     * Error codes 2, 3 and 4 give typed errors parsed from errorInfo; any other code gives a plain
     * BaseError holding the raw info.
     */
    protected static BaseError convert(ProtoPackets.QError protoErr) {
        BaseError baseError;
        switch (protoErr.type) {
            case 2:
                baseError = NotInGroupError.parse(protoErr.errorInfo);
                break;
            case 3:
                baseError = NoGroupError.parse(protoErr.errorInfo);
                break;
            case 4:
                baseError = ConflictError.parse(protoErr.errorInfo);
                break;
            default:
                baseError = new BaseError().setErrorInfo(protoErr.errorInfo);
        }
        return baseError;
    }

    // --------------------------- 对象构建 ---------------------

    /**
     * 创建一个 心跳包
     */
    static ProtoPackets.QPing buildPing() {
        // Heartbeat packet carrying only a fresh mId.
        ProtoPackets.QPing imPing = new ProtoPackets.QPing();
        imPing.mId = nextId();
        return imPing;
    }

    /**
     * 创建一个 消息回执包
     */
    static ProtoPackets.QMessageResponse buildMessageResponse(String messageId, BaseMessage.SessionType type) {
        // Acknowledges a received message by id; a null session type leaves sessionType at its
        // default, and the codes match the inbound session mapping (chat 0, groupchat 1, sync 2).
        ProtoPackets.QMessageResponse imMsgRsp = new ProtoPackets.QMessageResponse();
        imMsgRsp.mId = nextId();
        imMsgRsp.messageId = messageId;
        if (type != null) {
            switch (type) {
                case groupchat:
                    imMsgRsp.sessionType = 1;
                    break;
                case chat:
                    imMsgRsp.sessionType = 0;
                    break;
                case sync:
                    imMsgRsp.sessionType = 2;
                    break;
                default:
                    imMsgRsp.sessionType = 1;
            }
        }
        return imMsgRsp;
    }

    /**
     * 登出业务层
     */
    static ProtoPackets.QLogout buildLogout(String sessionId) {
        // Logout packet naming the session to end.
        ProtoPackets.QLogout imLogout = new ProtoPackets.QLogout();
        imLogout.sessionId = sessionId;
        imLogout.mId = nextId();
        return imLogout;
    }

    /**
     * 打包
     */
    static ProtoPackets.QYOneMessage buildOne(Object element) {
        // Wraps one packet in the envelope with a fixed version string; an object of any type not
        // listed gives an envelope with only the version set.
        ProtoPackets.QYOneMessage oneMessage = new ProtoPackets.QYOneMessage();
        oneMessage.version = "0.1";

        if (element instanceof ProtoPackets.QMessage) {
            oneMessage.setMsg((ProtoPackets.QMessage) element);
        } else if (element instanceof ProtoPackets.QMessageResponse) {
            oneMessage.setMsgrsp((ProtoPackets.QMessageResponse) element);
        } else if (element instanceof ProtoPackets.QAuth) {
            oneMessage.setAuth((ProtoPackets.QAuth) element);
        } else if (element instanceof ProtoPackets.QAuthResponse) {
            oneMessage.setAuthrsp((ProtoPackets.QAuthResponse) element);
        } else if (element instanceof ProtoPackets.QPing) {
            oneMessage.setPing((ProtoPackets.QPing) element);
        } else if (element instanceof ProtoPackets.QPong) {
            oneMessage.setPong((ProtoPackets.QPong) element);
        } else if (element instanceof ProtoPackets.QCommand) {
            oneMessage.setCmd((ProtoPackets.QCommand) element);
        } else if (element instanceof ProtoPackets.QCommandResponse) {
            oneMessage.setCmdrsp((ProtoPackets.QCommandResponse) element);
        } else if (element instanceof ProtoPackets.QError) {
            oneMessage.setError((ProtoPackets.QError) element);
        } else if (element instanceof ProtoPackets.QLogout) {
            oneMessage.setLogout((ProtoPackets.QLogout) element);
        } else if (element instanceof ProtoPackets.QLogoutResponse) {
            oneMessage.setLogoutrsp((ProtoPackets.QLogoutResponse) element);
        } else if (element instanceof ProtoPackets.QNegotiation) {
            oneMessage.setNeg((ProtoPackets.QNegotiation) element);
        } else if (element instanceof ProtoPackets.QNotice) {
            oneMessage.setNotice((ProtoPackets.QNotice) element);
        } else if (element instanceof ProtoPackets.QNoticeResponse) {
            oneMessage.setNoticersp((ProtoPackets.QNoticeResponse) element);
        }
        return oneMessage;
    }
}
