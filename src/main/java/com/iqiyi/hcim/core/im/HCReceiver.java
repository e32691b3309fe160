/*
 * Receives incoming IM traffic, turns it into SDK entities and hands them to the one
 * OnReceiveListener registered through build, then decides whether each item is acknowledged to
 * the server. Live events arrive through the Connector.QimMessageListener callbacks. Raw XML
 * Message objects go through processMessage, which runs parseXmlMessage (type dispatch, then
 * revoke detection) and maps the result to a publish or an ack decision. The listener's boolean
 * return is the ack decision, and the private MessageResult sentinels stand for items that are
 * acked or skipped without being published. Every ack passes through processAck, which uses the
 * shared lastSuccessAck and repeatAckNum to hold back repeated acks for the same id.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.BroadcastUtils;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.xmpp.XMPPUtils;
import com.iqiyi.nexus.packet.Message;
import com.iqiyi.nexus.packet.NexusError;
import com.iqiyi.nexus.packet.XmlMessageReceipt;
import com.iqiyi.nexus.packet.XmlMessageRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public enum HCReceiver implements Connector.QimMessageListener {

    INSTANCE;

    /**
     * Read once when the enum is first loaded, so it keeps whatever context HCSDK held at that
     * moment; touching this class before HCSDK.init has stored its context leaves it null for the
     * uid lookups, broadcasts and offline pull below.
     */
    private Context context = HCSDK.INSTANCE.getSDKContext();
    /**
     * Set by build and read by every publish path; the publish helpers catch the exception that a
     * missing listener causes.
     */
    private OnReceiveListener listener;

    /**
     * Id of the last ack that Connector accepted without throwing, and how many times that same id
     * has come back since; both drive processAck.
     */
    private String lastSuccessAck = "";
    private int repeatAckNum = 0;

    /**
     * Single background thread, so offline command pulls from repeated initReceiver calls run one
     * after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HCReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before initReceiver, whose null check fails without a listener, and before any
     * event can be published; it also registers this enum with the Connector so live events start
     * arriving here.
     */
    public void build(OnReceiveListener listener) {
        this.listener = listener;
        Connector.INSTANCE.setQimMessageListener(this);
    }

    /**
     * Pulls commands stored while offline over HTTP and passes each non-null one to the listener;
     * the listener's return value is ignored here, so none of these commands is acked, and any
     * failure, including a missing listener, is only logged.
     */
    public void initReceiver() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CodeUtils.checkNotNull(listener, "OnReceiveListener is null.");
                    List<BaseCommand> commandList = HCHttpActions.pullOfflineCommand(context);
                    if (commandList != null) {
                        for (BaseCommand command : commandList) {
                            if (command != null) listener.onCommandReceive(command);
                        }
                    }
                } catch (Exception e) {
                    L.w("HCReceiver initReceiver, error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * A new id is acked at once. A repeat of the last successfully acked id is held back until it
     * has come in three times: with lastSuccessAck "a", the first and second repeats raise
     * repeatAckNum to 1 and 2 and send nothing, and the third makes it 3, which is above 2, so the
     * ack is resent and the count returns to 0.
     */
    private void processAck(String messageId, BaseMessage.SessionType type) {
        if (!TextUtils.equals(lastSuccessAck, messageId)) {
            sendMessageAck(messageId, type);

        } else {
            repeatAckNum += 1;
            if (repeatAckNum > 2) sendMessageAck(messageId, type);
        }
    }

    /**
     * lastSuccessAck and the counter change only after sendMessageResponse returns, so after a
     * failed send the next arrival of the same id counts as new and is acked again.
     */
    private void sendMessageAck(String messageId, BaseMessage.SessionType type) {
        try {
            Connector.INSTANCE.sendMessageResponse(messageId, type);
            lastSuccessAck = messageId;
            repeatAckNum = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the listener's ack decision; if the listener throws, or none is set, the result
     * stays true and the item is still acked.
     */
    private boolean publishCommand(BaseCommand baseCommand) {
        boolean result = true;
        try {
            result = listener.onCommandReceive(baseCommand);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean publishMessage(BaseMessage baseMessage) {
        boolean result = true;
        try {
            result = listener.onMessageReceive(baseMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean publishNotice(BaseNotice baseNotice) {
        boolean result = true;
        try {
            result = listener.onNoticeReceive(baseNotice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void publishError(BaseError baseError) {
        try {
            listener.onErrorReceive(baseError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike convertAckMessage, this path swallows any exception the listener throws.
     */
    private void publishMessageResponse(String messageId) {
        try {
            listener.onMessageACKReceive(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(BaseMessage baseMessage) {
        L.d("HCReceiver, onMessageReceived, baseMessage: " + baseMessage.toString());
        QuillHelper.write("Receiver msg -> " + baseMessage.getMessageId());


        // The listener's return value decides whether the server gets an ack, which carries the
        // message's own session type.
        boolean needAck = publishMessage(baseMessage);

        if (needAck) {
            processAck(baseMessage.getMessageId(), baseMessage.getSessionType());
        }
    }

    @Override
    public void onNoticeReceived(BaseNotice baseNotice) {
        L.d("HCReceiver, onNoticeReceived, notice: " + baseNotice.toString());
        QuillHelper.write("Receiver notice -> " + baseNotice.getMessageId());

        publishNotice(baseNotice);
    }

    @Override
    public void onCommandReceived(BaseCommand baseCommand) {
        L.d("HCReceiver, onCommandReceived, command: " + baseCommand);
        QuillHelper.write("Receiver command -> " + baseCommand.getMessageId());

        // Upload and query commands are handled inside the SDK and are never passed to the
        // listener or acked.
        if (!isInternalCommand(baseCommand)) {
            boolean needAck = publishCommand(baseCommand);

            if (needAck) {
                processAck(baseCommand.getMessageId(), baseCommand.getSessionType());
            }
        }
    }

    @Override
    public void onErrorReceived(BaseError baseError) {
        L.d("HCReceiver, onErrorReceived, error: " + baseError.toString());
        QuillHelper.write("Receiver error -> " + baseError.getErrorInfo());

        // Runs before the listener is told, so the connection state has already changed when
        // onErrorReceive runs.
        checkSpecialError(baseError);
        publishError(baseError);
    }

    private void checkSpecialError(BaseError error) {
        if (error instanceof ConflictError) {
            // ConflictError is the only error type that changes the connection state here; the
            // value 6000 is passed to ConnState as it stands.
            ConnState.INSTANCE.setConnState(6000);
        }
    }

    @Override
    public void onMessageResponseReceived(String messageId) {
        L.d("HCReceiver, onMessageResponseReceived, messageId: " + messageId);

        // The sender's ack cache is updated before the listener hears of it, the same order
        // convertAckMessage uses for acks that arrive as XML messages.
        HCSender.INSTANCE.updateCacheAckId(messageId);

        publishMessageResponse(messageId);
    }

    /**
     * Behaves like the two-argument overload with fromServer false. NeedAckFalse skips the ack,
     * NeedAckTrue acks without publishing, a BaseCommand goes to the command callback and anything
     * else to the message callback, and the callback's return value decides the ack.
     */
    public void processMessage(Message message) {
        boolean needAck;

        BaseMessage baseMessage = parseXmlMessage(message, false);

        if (baseMessage instanceof MessageResult.NeedAckFalse) {
            needAck = false;

        } else if (baseMessage instanceof MessageResult.NeedAckTrue) {
            needAck = true;

        } else if (baseMessage instanceof BaseCommand) {
            needAck = publishCommand((BaseCommand) baseMessage);

        } else {
            needAck = publishMessage(baseMessage);
        }

        if (needAck) {
            // Acks from this path carry no session type, and a missing message id is sent as an
            // empty id.
            String messageId = message.getMsgId() == null ? "" : message.getMsgId();
            processAck(messageId, null);
        }
    }

    /**
     * fromServer is passed on as the fromCloudStore flag of the built message and also turns
     * acking off: a message taken from the server is still published but never acked, whatever the
     * listener returns.
     */
    public void processMessage(Message message, boolean fromServer) {
        boolean needAck;

        BaseMessage baseMessage = parseXmlMessage(message, fromServer);

        if (baseMessage instanceof MessageResult.NeedAckFalse) {
            needAck = false;

        } else if (baseMessage instanceof MessageResult.NeedAckTrue) {
            needAck = true;

        } else if (baseMessage instanceof BaseCommand) {
            needAck = publishCommand((BaseCommand) baseMessage);

        } else {
            needAck = publishMessage(baseMessage);
        }

        if (needAck && !fromServer) {
            needAck = true;

        } else {
            needAck = false;
        }

        if (needAck) {
            String messageId = message.getMsgId() == null ? "" : message.getMsgId();
            processAck(messageId, null);
        }
    }

    /**
     * Converts by message type first, then swaps the result for a RevokeCommand when its body is
     * revoke JSON; otherwise the converted result is returned as is, which may be a MessageResult
     * sentinel.
     */
    public BaseMessage parseXmlMessage(Message message, boolean fromCloudStore) {
        BaseMessage baseMessage = convertMessage(message, fromCloudStore);

        BaseMessage revokeMessage = parseRevokeCommand(baseMessage);
        if (revokeMessage == null) revokeMessage = baseMessage;

        return revokeMessage;
    }

    private BaseMessage convertMessage(Message message, boolean fromCloudStore) {
        BaseMessage baseMessage;

        // Each type has its own converter; a null type matches no branch and falls to the last
        // one.
        if (Message.Type.chat.equals(message.getType())) {
            baseMessage = convertPrivateMessage(message, fromCloudStore);

        } else if (Message.Type.groupchat.equals(message.getType())) {
            baseMessage = convertGroupMessage(message, fromCloudStore);

        } else if (Message.Type.synchat.equals(message.getType())) {
            baseMessage = convertSyncMessage(message, fromCloudStore);

        } else if (Message.Type.receipt.equals(message.getType())) {
            baseMessage = convertReceiptMessage(message);

        } else if (Message.Type.ack.equals(message.getType())) {
            // An incoming ack only updates the sender cache and notifies the listener;
            // NeedAckFalse keeps it from being acked back.
            baseMessage = new MessageResult.NeedAckFalse();
            convertAckMessage(message.getMsgId());

        } else if (Message.Type.error.equals(message.getType())) {
            baseMessage = convertErrorMessage(message);

        } else {
            // Unknown types are acked but never published.
            baseMessage = new MessageResult.NeedAckTrue();
        }

        return baseMessage;
    }

    /**
     * Returns null, which means the original message is kept, when the body is empty, is not JSON,
     * has another itype, or has a revoke object without a messageId. Example: the body
     * {"itype":"revoke","revoke":{"messageId":"m1","groupId":42}} yields a RevokeCommand built
     * with "m1" whose to and groupId are "42"; with "userId":7 instead, to is "7" and groupId
     * stays empty.
     */
    private RevokeCommand parseRevokeCommand(BaseMessage baseMessage) {

        String body = baseMessage.getBody();

        RevokeCommand revokeCommand = null;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                String itype = jsonObject.optString("itype");

                if ("revoke".equals(itype)) {
                    // A revoke itype with no "revoke" object throws JSONException, so the message
                    // is kept as it came.
                    JSONObject revoke = jsonObject.getJSONObject("revoke");
                    String bodyFrom = revoke.optString("from");
                    String bodyMsgId = revoke.optString("messageId");

                    if (TextUtils.isEmpty(bodyMsgId)) return null;

                    // A revoke with no sender of its own is attributed to the sender of the
                    // carrying message.
                    if (TextUtils.isEmpty(bodyFrom)) bodyFrom = baseMessage.getFrom();

                    String bodyTo;
                    String bodyGroup = "";

                    // groupId wins over userId when both are present; optLong gives 0 for a value
                    // that is not a number, so such an id becomes "0".
                    if (!revoke.isNull("groupId")) {
                        bodyGroup = String.valueOf(revoke.optLong("groupId"));
                        bodyTo = bodyGroup;

                    } else if (!revoke.isNull("userId")) {
                        bodyTo = String.valueOf(revoke.optLong("userId"));

                    } else {
                        bodyTo = "";
                    }

                    // The id named in the revoke object goes to the constructor, while
                    // setMessageId keeps the carrying message's own id, which is the id
                    // processMessage acks.
                    revokeCommand = new RevokeCommand(bodyMsgId);

                    revokeCommand.setEncryptType(baseMessage.getEncryptType())
                            .setFrom(String.valueOf(bodyFrom))
                            .setTo(bodyTo).setGroupId(bodyGroup).setDate(baseMessage.getDate())
                            .setMessageId(baseMessage.getMessageId())
                            .setAtList(baseMessage.getAtList())
                            .setStoreId(baseMessage.getStoreId());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return revokeCommand;
    }

    /**
     * A sync becomes a message only when its sender equals the stored uid and its receiver is not
     * empty; it is built from the sync body and that body's encrypt type rather than from the
     * outer message. Any other sync is acked without being published.
     */
    private BaseMessage convertSyncMessage(Message message, boolean fromCloudStore) {
        BaseMessage baseMessage;

        if (message == null || message.getSync() == null || message.getSync().getSyncBody() == null) {
            baseMessage = new MessageResult.NeedAckTrue();

        } else {
            Message.Sync sync = message.getSync();

            String from = sync.getSenderUserId();

            if (!TextUtils.equals(HCPrefUtils.getUid(context), from)) {
                baseMessage = new MessageResult.NeedAckTrue();

            } else {
                String to = sync.getReceiverUserId();
                if (TextUtils.isEmpty(to)) {
                    baseMessage = new MessageResult.NeedAckTrue();

                } else {
                    Message.Body body = sync.getSyncBody();

                    // A missing date becomes 0, and a missing request gives request type 0, as in
                    // the private and group converters.
                    long date = message.getDate() == null ? 0 : message.getDate();
                    XmlMessageRequest request = message.getRequest();
                    long requestType = request != null ? request.getType() : 0;

                    baseMessage = new BaseMessage(body.getMessage())
                            .setEncryptType(body.getEncryptType()).setFrom(from).setTo(to)
                            .setDate(date).setMessageId(message.getMsgId())
                            .setFromCloudStore(fromCloudStore).setAtList(message.getAtList())
                            .setStoreId(message.getStoreId()).setHint(message.getHint())
                            .setPushSwitch(message.getPushSwitch()).setRequestType(requestType);
                }
            }
        }

        return baseMessage;
    }

    private BaseMessage convertReceiptMessage(Message message) {
        BaseMessage baseMessage;

        // A receipt without a sender is acked and dropped.
        if (message == null || TextUtils.isEmpty(message.getFrom())) {
            baseMessage = new MessageResult.NeedAckTrue();

        } else {
            String to = XMPPUtils.parseUserId(message.getTo());
            // When the parsed recipient is empty, the stored uid is used instead, as in the
            // private and group converters.
            if (TextUtils.isEmpty(to)) to = HCPrefUtils.getUid(context);

            String from = XMPPUtils.parseUserId(message.getFrom());

            long date = message.getDate() == null ? 0 : message.getDate();

            XmlMessageReceipt xmlReceipt = message.getReceipt();

            if (xmlReceipt == null) {
                baseMessage = new MessageResult.NeedAckTrue();

            } else {
                // Counters and the receipt group id come from the receipt element, while sender,
                // recipient, date and ids come from the outer message; a receipt is always marked
                // as not from the cloud store, whatever the caller passed.
                ReceiptMessage receiptMessage = new ReceiptMessage(xmlReceipt.getReceiptType(),
                        xmlReceipt.getMessageId(), xmlReceipt.getStoreId());

                receiptMessage.setTotal(xmlReceipt.getTotal());
                receiptMessage.setSendTotal(xmlReceipt.getSendTotal());
                receiptMessage.setReadTotal(xmlReceipt.getReadTotal());
                receiptMessage.setReceiptGroupId(xmlReceipt.getReceiptGroupId());

                receiptMessage.setEncryptType(message.getBodyType()).setFrom(from)
                        .setTo(to).setDate(date).setMessageId(message.getMsgId())
                        .setAtList(message.getAtList()).setFromCloudStore(false)
                        .setStoreId(message.getStoreId()).setHint(message.getHint())
                        .setPushSwitch(message.getPushSwitch());
                baseMessage = receiptMessage;
            }
        }

        return baseMessage;
    }

    private BaseMessage convertPrivateMessage(Message message, boolean fromCloudStore) {
        BaseMessage baseMessage;

        if (message == null || TextUtils.isEmpty(message.getFrom())) {
            baseMessage = new MessageResult.NeedAckTrue();

        } else {
            String body = message.getBody();
            // Only a null body is rejected, so a message with an empty body is still published.
            if (body == null) {
                baseMessage = new MessageResult.NeedAckTrue();

            } else {
                String to = XMPPUtils.parseUserId(message.getTo());
                if (TextUtils.isEmpty(to)) to = HCPrefUtils.getUid(context);

                String from = XMPPUtils.parseUserId(message.getFrom());

                long date = message.getDate() == null ? 0 : message.getDate();
                XmlMessageRequest request = message.getRequest();
                long requestType = request != null ? request.getType() : 0;

                baseMessage = new BaseMessage(body)
                        .setEncryptType(message.getBodyType()).setFrom(from)
                        .setTo(to).setDate(date).setMessageId(message.getMsgId())
                        .setAtList(message.getAtList()).setFromCloudStore(fromCloudStore)
                        .setStoreId(message.getStoreId()).setHint(message.getHint())
                        .setPushSwitch(message.getPushSwitch()).setRequestType(requestType);
            }
        }

        return baseMessage;
    }

    private BaseMessage convertGroupMessage(Message xmlMessage, boolean fromCloudStore) {
        BaseMessage baseMessage;

        if (xmlMessage == null) {
            baseMessage = new MessageResult.NeedAckTrue();

        } else {
            // For group messages the sender comes from the group sender jid and the group id from
            // the message's from address, and both must be non-empty.
            String senderJid = xmlMessage.getGroupSenderJid();
            String groupId = XMPPUtils.parseUserId(xmlMessage.getFrom());

            if (TextUtils.isEmpty(senderJid) || TextUtils.isEmpty(groupId)) {
                baseMessage = new MessageResult.NeedAckTrue();

            } else {
                String to = XMPPUtils.parseUserId(xmlMessage.getTo());
                if (TextUtils.isEmpty(to)) to = HCPrefUtils.getUid(context);

                String from = XMPPUtils.parseUserId(senderJid);

                long date = xmlMessage.getDate() == null ? 0 : xmlMessage.getDate();
                XmlMessageRequest request = xmlMessage.getRequest();
                long requestType = request != null ? request.getType() : 0;

                baseMessage = new BaseMessage(xmlMessage.getBody())
                        .setEncryptType(xmlMessage.getBodyType()).setFrom(from).setTo(to)
                        .setGroupId(groupId).setDate(date).setMessageId(xmlMessage.getMsgId())
                        .setAtList(xmlMessage.getAtList()).setFromCloudStore(fromCloudStore)
                        .setStoreId(xmlMessage.getStoreId()).setHint(xmlMessage.getHint())
                        .setPushSwitch(xmlMessage.getPushSwitch()).setRequestType(requestType);
            }
        }

        return baseMessage;
    }

    /**
     * Always returns NeedAckTrue, so error stanzas are acked and never reach the listener; the
     * only extra work is done for code 403 with type NOTINMUC.
     */
    private BaseMessage convertErrorMessage(Message message) {
        BaseMessage baseMessage;

        if (message == null) {
            baseMessage = new MessageResult.NeedAckTrue();

        } else {
            NexusError nexusError = message.getError();
            NexusError.Type type = nexusError.getType();

            if (nexusError.getCode() == 403 && NexusError.Type.NOTINMUC.equals(type)) {
                // The first element parsed from the from address is used as the group id and sent
                // with the group reject broadcast action.
                String[] idAndNickname = XMPPUtils.getGroupIdAndNicknameByFrom(message.getFrom());
                String mucId = idAndNickname[0];
                Bundle bundle = new Bundle();
                bundle.putString("groupId", mucId);
                bundle.putString("uid", HCPrefUtils.getUid(context));
                BroadcastUtils.send(context, mucId, "com.iqiyi.hotchat.group.reject");
            }

            baseMessage = new MessageResult.NeedAckTrue();
        }

        return baseMessage;
    }

    /**
     * Reached only through parseXmlMessage, so acks that arrive as XML follow the same
     * cache-then-listener order as onMessageResponseReceived; a null listener is skipped here
     * instead of being caught.
     */
    private void convertAckMessage(String messageId) {
        HCSender.INSTANCE.updateCacheAckId(messageId);

        if (listener != null) listener.onMessageACKReceive(messageId);
    }

    /**
     * True means the command was handled here and must not be published or acked: an upload
     * command starts QuillHelper's batch upload and a query command reports its state.
     */
    private boolean isInternalCommand(BaseCommand command) {
        boolean result = true;

        if (command instanceof UploadCommand) {
            QuillHelper.batchUpload(context);

        } else if (command instanceof QueryCommand) {
            ((QueryCommand) command).reportState();

        } else {
            result = false;
        }

        return result;
    }

    /**
     * The three boolean callbacks return whether the item should be acked to the server; errors
     * and acks have no ack decision.
     */
    public interface OnReceiveListener {
        boolean onMessageReceive(BaseMessage baseMessage);

        boolean onNoticeReceive(BaseNotice baseNotice);

        boolean onCommandReceive(BaseCommand baseCommand);

        void onErrorReceive(BaseError error);

        void onMessageACKReceive(String messageId);
    }

    /**
     * Sentinels the converters return in place of a real message; processMessage checks for them
     * first so they are never published, with NeedAckTrue meaning ack anyway and NeedAckFalse
     * meaning skip the ack.
     */
    private static class MessageResult {
        private static class NeedAckTrue extends BaseMessage { NeedAckTrue() { super(""); } }
        private static class NeedAckFalse extends BaseMessage { NeedAckFalse() { super(""); } }
    }
}
