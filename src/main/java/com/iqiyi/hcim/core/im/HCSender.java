/*
 * Sends outgoing IM messages, notices and receipts one at a time through a single queue that a
 * state machine drains. sendMessage, and initMessageQueue for messages reloaded from the listener,
 * check and fill in each message with processMessage, mark its id in MSG_ID_SET, append it to
 * QUEUE and post handleMessageQueue to the single-thread executor. handleMessageQueue steps the
 * States enum on the queue head. It tries the persistent connection first, falls back to HTTP, and
 * waits and retries until the queue timeout. Each SENT_* state removes the head and reports its
 * status to the OnSendListener. The current state outlives a drain run in SenderState, and
 * hasNewMessage lets a long wait end early.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.http.HCHttpActions;
import com.iqiyi.hcim.listener.BaseCallback;
import com.iqiyi.hcim.manager.IMPingBackManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.service.conn.ConnState;
import com.iqiyi.hcim.utils.BroadcastUtils;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.SendException;
import com.iqiyi.hcim.utils.StandardTimeUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton: the queue, the id set and the state machine's state are static, while the
 * listener, the cached ack id and the run flags live on INSTANCE.
 */
public enum HCSender {
    INSTANCE;

    /**
     * Fallback queue timeout of 600000 ms, used when the configured value is exactly 0.
     */
    private static final long QUEUE_TIMEOUT = TimeUnit.MINUTES.toMillis(10);
    /**
     * The head is the message currently being sent; it stays in place through retries and only a
     * SENT_* state polls it.
     */
    private static final ConcurrentLinkedQueue<BaseMessage> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Set<String> MSG_ID_SET = new CopyOnWriteArraySet<>();

    /**
     * A single thread, so drain runs never overlap; a task posted while a run is active waits
     * behind it and then finds little or nothing left to do.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HCSender getInstance() {
        return INSTANCE;
    }

    /**
     * While null, initMessageQueue does nothing and send results are not reported to anyone.
     */
    private OnSendListener listener;

    /**
     * Set through updateCacheAckId and cleared by every SENT_* state before it polls the head.
     */
    private String cacheAckId;

    private boolean isEngineRunning;
    /**
     * Volatile because caller threads write it in sendMessage while the executor thread reads it
     * during AWAIT_LONG; START clears it at the beginning of each attempt.
     */
    private volatile boolean hasNewMessage;

    /**
     * Returns the configured timeout in milliseconds. Only exactly 0 falls back to QUEUE_TIMEOUT,
     * so a configured 0 gives 600000.
     */
    private static long getQueueTimeout() {
        long timeout = HCSDK.getInstance().getConfig().getSenderQueueTimeout();
        if (timeout == 0) {
            timeout = QUEUE_TIMEOUT;
        }
        return timeout;
    }


    /**
     * Must run before initMessageQueue, which reads the listener on another thread.
     */
    public void build(OnSendListener listener) {
        INSTANCE.listener = listener;
    }

    /**
     * Queries the listener for stored messages on its own new thread, so neither the caller nor
     * the sending executor waits on that query. With nothing stored it still posts a drain, so
     * anything already queued gets sent.
     */
    public void initMessageQueue() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<BaseMessage> sendingMessages = listener.getSortedSendingMessages();
                    if (sendingMessages == null || sendingMessages.isEmpty()) {
                        QuillHelper.write("Sender initMessageQueue, sendingMessages is null or empty.");
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handleMessageQueue();
                            }
                        });
                    } else {
                        QuillHelper.write("Sender initMessageQueue, size: " + sendingMessages.size());
                        sendMessages(sendingMessages);
                    }
                }
            }
        });
    }

    /**
     * 广播消息发送状态
     */
    public void modifySendStatus(String msgId, int status) {
        // Any exception thrown while getting the context or sending the broadcast is printed and
        // swallowed, so callers never see a failure.
        Bundle extra = new Bundle();
        extra.putString("id", msgId);
        extra.putInt("status", status);
        try {
            BroadcastUtils.send(CodeUtils.checkNotNull(HCSDK.INSTANCE.getSDKContext()), extra, "com.iqiyi.hotchat.msg.send.status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 废弃方法
     */
    @Deprecated
    public void revokeMessage(RevokeCommand command, BaseCallback<String> callback) {
        HCCommander.INSTANCE.revokeMessage(command, callback);
    }

    @Deprecated
    public enum EncryptType {
        NO_ENCRYPT(0),
        AES256(1),
        @Deprecated
        AES128(2),
        QIM_ENCRYPT(3);

        private int encryptValue;

        EncryptType(int encryptValue) {
            this.encryptValue = encryptValue;
        }

        public int getValue() {
            return this.encryptValue;
        }
    }

    /**
     * Notices and receipts share the message queue; processMessage skips the body check for them,
     * and SEND_BY_HTTP never sends a notice over HTTP.
     */
    public void sendNotice(BaseNotice notice) {
        sendMessage(notice);
    }

    public void sendReceipt(ReceiptMessage receipt) {
        sendMessage(receipt);
    }

    /**
     * resetRepeatCount runs even when processMessage then throws, in which case nothing is queued
     * and no drain is posted.
     */
    public void sendMessage(BaseMessage msg) {
        //有新消息时重置重试次数
        HCLogin.INSTANCE.resetRepeatCount();
        BaseMessage message = processMessage(msg);
        // Marked while queued, so sendMessages does not queue it a second time; every SENT_*
        // state that polls removes it again.
        MSG_ID_SET.add(message.getMessageId());
        // The result of add is not checked here, so a message whose id is already queued is
        // offered again.
        QUEUE.offer(message);
        // Raised here, not only by the queued task, so a loop waiting on this thread after a
        // failure sees the new message.
        this.hasNewMessage = true;
        //处理消息队列
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleMessageQueue();
            }
        });
    }

    /**
     * Queues the given messages, skipping those that are already being sent.
     */
    private void sendMessages(List<BaseMessage> sortedMessages) {
        // If processMessage throws for one message, the loop stops: earlier messages stay queued
        // and no drain task is posted.
        for (BaseMessage msg : sortedMessages) {
            BaseMessage message = processMessage(msg);
            // Skips ids already queued or being sent so a reload does not send them twice.
            if (MSG_ID_SET.add(message.getMessageId())) {
                QUEUE.offer(message);
            }
        }
        //处理消息队列
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleMessageQueue();
            }
        });
    }

    /**
     * Checks and completes the message in place and returns the same object. It throws
     * NullPointerException for a missing context, a null message, an empty body on ordinary typed
     * messages, or a missing recipient and group. It fills in an empty id, a zero date and an
     * empty sender.
     */
    private BaseMessage processMessage(BaseMessage msg) {
        Context context = HCSDK.INSTANCE.getSDKContext();

        if (context == null) {
            throw new NullPointerException("context 不能为空，请先初始化 SDK");
        }

        if (msg == null) {
            throw new NullPointerException("消息不能为空");
        }

        //notice、command 和 receipt 不用校验消息体
        if (msg.getType() != null) {
            if (msg.getType() != BaseMessage.Type.RECEIPT
                    && !(msg instanceof BaseNotice)
                    && !(msg instanceof BaseCommand)) {
                if (TextUtils.isEmpty(msg.getBody())) {
                    throw new NullPointerException("消息体不能为空");
                }
            }
            checkItype(msg);
        }

        if (TextUtils.isEmpty(msg.getTo()) && TextUtils.isEmpty(msg.getGroupId())) {
            throw new NullPointerException("会话ID不能为空");
        }

        if (TextUtils.isEmpty(msg.getMessageId())) {
            // The id is generated before the date and sender are filled in, so toString here
            // reflects the message as the caller passed it.
            msg.setMessageId(HCTools.genMsgId(context, msg.getTo(), msg.toString()));
        }

        if (msg.getDate() == 0) {
            msg.setDate(StandardTimeUtils.getStandardTime());
        }

        if (TextUtils.isEmpty(msg.getFrom())) {
            msg.setFrom(HCPrefUtils.getUid(context));
        }

        QuillHelper.write("Sender new msg -> " + messageInfo(msg));

        //queueTime mark for queue timeout
        msg.setQueueDate(SystemClock.elapsedRealtime());

        return msg;
    }

    /**
     * Drains QUEUE by repeatedly calling handle on the current state and storing the result,
     * stopping at DONE. It runs on the executor thread and may block there for seconds during
     * waits and network calls.
     */
    public void handleMessageQueue() {
        QuillHelper.write("Sender handleQueue, isRunning: " + this.isEngineRunning);
        this.hasNewMessage = true;
        // Only one loop drains the queue; later calls just raise hasNewMessage so a running loop
        // cuts its long wait short. isEngineRunning is a plain field with no locking, so this
        // relies on calls arriving through the single-thread executor.
        if (this.isEngineRunning) {
            return;
        }

        this.isEngineRunning = true;

        // Resumes from the state stored by the previous run; a run that ended in DONE starts over
        // at START.
        States state = SenderState.getState();
        if (States.DONE.equals(state)) {
            state = States.START;
        }

        while (!States.DONE.equals(state)) {
            BaseMessage item = QUEUE.peek();
            QuillHelper.write(String.format("Sender handleQueue(%s), [%s] -> %s",
                    QUEUE.size(), state, messageInfo(item)));
            // An empty queue ends the loop whatever the current state is, and each step's state is
            // stored so the next run can resume from it.
            if (!QUEUE.isEmpty()) {
                state = (States) state.handle();
            } else {
                state = States.DONE;
            }
            SenderState.setState(state);
        }

        this.isEngineRunning = false;
    }

    /**
     * Parses the body as JSON and adds "itype" from the type's custom type when it is missing; the
     * body is rewritten as re-serialized JSON either way. A body that is not JSON throws before
     * setBody and is left untouched.
     */
    private void checkItype(BaseMessage msg) {
        //CHECK itype append
        try {
            JSONObject jsonObject = new JSONObject(msg.getBody());
            if (!jsonObject.has("itype")) {
                jsonObject.put("itype", msg.getType().getCustomType());
            }
            msg.setBody(jsonObject.toString());

        } catch (JSONException e1) {
        }
    }

    private String messageInfo(BaseMessage msg) {
        return msg == null ? "null" : String.format("%s %s",
                msg.getClass().getSimpleName(), msg.getMessageId());
    }

    /**
     * Reports STATUS_HTTP_SENT as STATUS_SENT, so the listener never sees the HTTP-specific status
     * through this path.
     */
    private void uiCallback(BaseMessage msg) {
        if (listener != null) {
            if (msg.getSendStatus() == BaseMessage.STATUS_HTTP_SENT) {
                msg.setSendStatus(BaseMessage.STATUS_SENT);
            }
            listener.onMessageSent(msg);
        }
    }

    /**
     * The reported error code is the detail code when one is set, else the enum code. For example,
     * BAD_PARAMS with detail 6 reports "6", and UNKNOWN with no detail reports "8000". Any failure
     * in reporting is logged and swallowed.
     */
    private void pingback(int sendType, BaseMessage msg, long elapsed, SendCode code) {
        try {
            String errorCode = null;
            String errorMsg = null;
            if (code != null) {
                long detail = code.getDetailCode();
                errorCode = String.valueOf(detail == -1 ? code.getCode() : detail);
                errorMsg = code.getMessage();
            }
            String type = msg.getType() != null ? msg.getType().getCustomType() : null;
            IMPingBackManager.getInstance().addMessagePingBack(
                    sendType, msg.getMessageId(), type,
                    msg.isFromGroup(), elapsed, errorCode, errorMsg);

        } catch (Throwable tr) {
            L.e("Sender pingback", tr);
        }
    }

    /**
     * Ack id of the message sent last; a queued message with this id counts as sent.
     */
    private String getCacheAckId() {
        return this.cacheAckId;
    }

    private void clearCacheAckId() {
        this.cacheAckId = null;
    }

    protected void updateCacheAckId(String ackId) {
        this.cacheAckId = ackId;
    }

    interface MsgState {
        MsgState handle();
    }

    /**
     * True when more than the queue timeout has passed since processMessage stamped the queue
     * date. For example, with a timeout of 600000, a queue date of 1000 and a current time of
     * 601500, 600500 exceeds the limit. The listener gets STATUS_TIMEOUT at most once, because the
     * guard skips messages already marked with that status.
     */
    private static boolean isQueueTimeout(BaseMessage msg) {
        boolean isTimeout = true;
        if (msg != null) {
            if (msg.getSendStatus() != BaseMessage.STATUS_TIMEOUT
                    && SystemClock.elapsedRealtime() - msg.getQueueDate() > getQueueTimeout()) {
                msg.setSendStatus(BaseMessage.STATUS_TIMEOUT);
                INSTANCE.uiCallback(msg);
            }
            // The state machine gives up at the same configurable timeout as the 103 callback
            // above. A null head counts as timed out.
            isTimeout = SystemClock.elapsedRealtime() - msg.getQueueDate() > getQueueTimeout();
        }
        return isTimeout;
    }

    /**
     * Always returns a code: a SendException contributes its own code, and any other throwable
     * becomes UNKNOWN with the throwable's text. The elapsed time is stamped onto the returned
     * constant, which is shared, so these values stay on it until they are next set.
     */
    private SendCode httpSend(BaseMessage msg) {
        SendCode code;
        long start = SystemClock.elapsedRealtime();
        try {
            code = HCHttpActions.sendMessage(msg);
        } catch (SendException e) {
            code = e.getCode();
        } catch (Throwable tr) {
            L.e("Sender sendByHttp", tr);
            code = SendCode.UNKNOWN.setMessage(tr.toString());
        }
        return code.setElapsed(SystemClock.elapsedRealtime() - start);
    }

    /**
     * Any nonzero server time counts as the network being reachable.
     */
    public static boolean pingNetwork() {
        return HCHttpActions.getStandardTime() != 0;
    }

    /**
     * Static holder, so the state machine's position survives between drain runs.
     */
    static class SenderState {
        private static States state = States.START;

        public static States getState() {
            return state;
        }

        public static void setState(States state) {
            SenderState.state = state;
        }
    }

    /**
     * Each handle call looks at the head of QUEUE and returns the next state. Enum constants are
     * single shared instances, so their fields, fromState and lastEndTime, are shared across all
     * messages.
     */
    public enum States implements MsgState {

        START {
            @Override
            public States handle() {
                // Clearing the flag here lets a message that arrives later during this attempt cut
                // a later AWAIT_LONG short.
                INSTANCE.hasNewMessage = false;
                return CHECK_ACK_CACHE;
            }
        },
        CHECK_ACK_CACHE {
            @Override
            public States handle() {
                boolean isEqual = false;
                States state;

                BaseMessage msg = QUEUE.peek();
                String ackId = INSTANCE.getCacheAckId();
                if (msg != null) {
                    isEqual = TextUtils.equals(ackId, msg.getMessageId());
                    L.d("Sender checkAckCache, equals: " + isEqual
                            + " cacheAck: " + ackId + " msgAck: " + msg.getMessageId());
                }
                // A head whose id matches the cached ack counts as sent without being resent.
                // Otherwise a valid connection uses keep-alive, an invalid one goes straight to
                // HTTP, and any other connection state waits and retries through
                // CHECK_ERROR_CODE_TIMEOUT.
                if (msg == null || TextUtils.equals(msg.getMessageId(), ackId)) {
                    state = SENT_SUCCESSFUL;
                } else {
                    if (ConnState.INSTANCE.isValidState()) {
                        state = SEND_BY_KEEP_ALIVE;
                    } else if (ConnState.INSTANCE.isInvalidState()) {
                        state = SEND_BY_HTTP.setFrom(this);
                    } else {
                        state = CHECK_ERROR_CODE_TIMEOUT;
                    }
                }

                return state;
            }
        },
        SEND_BY_KEEP_ALIVE {
            // Used only to log the gap between consecutive keep-alive attempts.
            long lastEndTime;

            @Override
            public States handle() {
                States state;
                BaseMessage msg = QUEUE.peek();
                L.d("Sender sendByKeepAlive, after peek: " + msg.getBody());

                long send = SystemClock.elapsedRealtime();
                try {
                    // Any exception falls back to HTTP with SEND_BY_KEEP_ALIVE recorded as the
                    // origin, which later labels the pingback PERSISTENT_TIMEOUT.
                    Connector.INSTANCE.sendBaseMessage(msg);
                    long dur = SystemClock.elapsedRealtime() - send;
                    INSTANCE.pingback(IMPingBackManager.MESSAGE_SENT_KEEP_ALIVE, msg, dur, null);
                    state = SENT_SUCCESSFUL;
                } catch (Exception e) {
                    L.e("Sender sendByKeepAlive", e);
                    state = SEND_BY_HTTP.setFrom(this);
                } finally {
                    long end = SystemClock.elapsedRealtime();
                    L.d("Sender sendByKeepAlive, dur: " + (end - send) + " gap: " + (end - lastEndTime));
                    lastEndTime = end;
                }
                return state;
            }
        },
        SEND_BY_HTTP {
            @Override
            public States handle() {
                L.d("Sender sendByHttp, start from: " + fromState);

                HCPing.INSTANCE.sendOnChildThread();

                States state;
                BaseMessage msg = QUEUE.peek();
                // Notices and commands are never sent over HTTP, so they fail straight away with
                // STATUS_FAILED, as does a missing head.
                if (msg == null || msg instanceof BaseNotice || msg instanceof BaseCommand) {
                    state = SENT_EXCEPTION;
                } else {
                    L.d("Sender sendByHttp, after peek: " + msg.getBody());

                    SendCode code = INSTANCE.httpSend(msg);
                    L.d("Sender sendByHttp, after send: " + msg.getBody());

                    if (code.isHttpSuccessful()) {
                        // The detail code records why HTTP was used: INVALID_STATE when coming
                        // directly from the ack check, PERSISTENT_TIMEOUT after keep-alive failed.
                        SendCode detail = CHECK_ACK_CACHE.equals(fromState)
                                ? SendCode.INVALID_STATE : SendCode.PERSISTENT_TIMEOUT;
                        INSTANCE.pingback(IMPingBackManager.MESSAGE_SENT_HTTP, msg, code.getElapsed(), detail);
                        state = SENT_HTTP_SUCCESSFUL;

                    } else if (code.isBadParams() || code.isOtherException()) {
                        INSTANCE.pingback(IMPingBackManager.MESSAGE_SEND_EXCEPTION_OTHER, msg, code.getElapsed(), code);
                        state = CHECK_ERROR_CODE_TIMEOUT;

                    } else if (code.isBadResponseCode()) {
                        INSTANCE.pingback(IMPingBackManager.MESSAGE_SEND_EXCEPTION, msg, code.getElapsed(), code);
                        state = SENT_EXCEPTION;

                    } else {
                        HCTools.sleep(300, TimeUnit.MILLISECONDS);
                        state = CHECK_NETWORK_TIMEOUT;
                    }
                }
                return state;
            }
        },
        CHECK_NETWORK_TIMEOUT {
            @Override
            public States handle() {
                States state;
                BaseMessage msg = QUEUE.peek();
                // Past the timeout, the head fails with STATUS_TIMEOUT; otherwise the whole route,
                // including the connection check, is tried again without a further pause.
                if (isQueueTimeout(msg)) {
                    state = SENT_FAILED;
                } else {
                    state = CHECK_ACK_CACHE;
                }
                return state;
            }
        },
        CHECK_ERROR_CODE_TIMEOUT {
            @Override
            public States handle() {
                States state;
                BaseMessage msg = QUEUE.peek();
                // Past the timeout, the head fails with STATUS_FAILED; otherwise the machine waits
                // 3 s and restarts.
                if (isQueueTimeout(msg)) {
                    state = SENT_EXCEPTION;
                } else {
                    state = AWAIT_SHORT;
                }
                return state;
            }
        },
        SENT_FAILED {
            @Override
            public States handle() {
                INSTANCE.clearCacheAckId();
                BaseMessage poll = QUEUE.poll();
                if (poll != null) {
                    MSG_ID_SET.remove(poll.getMessageId());
                    poll.setSendStatus(BaseMessage.STATUS_TIMEOUT);
                    INSTANCE.uiCallback(poll);
                    // pingNetwork makes a blocking HTTP call on the executor thread, and its
                    // result chooses which failure pingback is recorded.
                    boolean isNetworkOk = pingNetwork();
                    int pingCode = isNetworkOk
                            ? IMPingBackManager.MSG_FAILS
                            : IMPingBackManager.MSG_FAILS_NO_NETWORK;
                    INSTANCE.pingback(pingCode, poll, 0, null);
                }
                // Each failure is followed by a long pause before the next message is tried.
                return AWAIT_LONG;
            }
        },
        SENT_EXCEPTION {
            @Override
            public States handle() {
                INSTANCE.clearCacheAckId();
                BaseMessage poll = QUEUE.poll();
                if (poll != null) {
                    MSG_ID_SET.remove(poll.getMessageId());
                    poll.setSendStatus(BaseMessage.STATUS_FAILED);
                    INSTANCE.uiCallback(poll);
                }
                return AWAIT_LONG;
            }
        },
        SENT_SUCCESSFUL {
            @Override
            public States handle() {
                INSTANCE.clearCacheAckId();
                BaseMessage poll = QUEUE.poll();
                if (poll != null) {
                    MSG_ID_SET.remove(poll.getMessageId());
                    poll.setSendStatus(BaseMessage.STATUS_SENT);
                    INSTANCE.uiCallback(poll);
                }
                return CHECK_NEXT;
            }
        },
        SENT_HTTP_SUCCESSFUL {
            @Override
            public States handle() {
                INSTANCE.clearCacheAckId();
                BaseMessage poll = QUEUE.poll();
                if (poll != null) {
                    MSG_ID_SET.remove(poll.getMessageId());
                    poll.setSendStatus(BaseMessage.STATUS_HTTP_SENT);
                    INSTANCE.uiCallback(poll);
                }
                return CHECK_NEXT;
            }
        },
        AWAIT_LONG {
            @Override
            public States handle() {
                States state;

                if (QUEUE.isEmpty()) {
                    state = DONE;

                } else {
                    // Waits up to ten 3-second sleeps, 30 s in all, checking hasNewMessage between
                    // sleeps. A message arriving 7 s in ends the wait after the sleep in progress,
                    // at 9 s.
                    for (int count = 0; count < 10; count++) {
                        if (!INSTANCE.hasNewMessage) {
                            HCTools.sleep(3, TimeUnit.SECONDS);

                        } else {
                            break;
                        }
                    }
                    state = START;
                }

                return state;
            }
        },
        AWAIT_SHORT {
            @Override
            public States handle() {
                States state;

                if (QUEUE.isEmpty()) {
                    state = DONE;

                } else {
                    // A fixed 3-second pause that ignores hasNewMessage.
                    HCTools.sleep(3, TimeUnit.SECONDS);
                    state = START;
                }

                return state;
            }
        },
        CHECK_NEXT {
            @Override
            public States handle() {
                States state;
                if (QUEUE.isEmpty()) {
                    state = DONE;

                } else {
                    state = START;
                }
                return state;
            }
        },
        /**
         * Never reached in practice, because the loop in handleMessageQueue stops before calling
         * handle on DONE.
         */
        DONE {
            @Override
            public States handle() {
                return this;
            }
        };

        /**
         * Only SEND_BY_HTTP reads its own value; it is set through setFrom just before that state
         * is entered.
         */
        States fromState;

        public States setFrom(States from) {
            fromState = from;
            return this;
        }
    }

    public interface OnSendListener {

        /**
         * The messages are queued in the order of the returned list; null or an empty list means
         * nothing is reloaded.
         */
        List<BaseMessage> getSortedSendingMessages();

        void onMessageSent(BaseMessage message);

        boolean isMessageSent(String messageId);
    }
}
