/*
 * Core chat message model shared by the command and notice subtypes. It holds addressing, type,
 * storage, delivery and receipt state, and its chained setters return the instance. It can cross
 * process boundaries as an Android Parcel or be Java-serialized. The nested Type enum classifies
 * content and supplies the string used as a command type, and EncryptType maps integer codes to
 * named schemes. writeToParcel and the Parcel constructor must list fields in exactly the same
 * order, and subclasses append their own fields after this base block.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iqiyi.hcim.connector.Shadow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseMessage implements Serializable, Shadow, Parcelable {

    /**
     * 未知状态
     */
    public static final int STATUS_UNKNOW = 100;
    /**
     * 正在发送
     */
    public static final int STATUS_SENDING = 101;
    /**
     * 发送成功
     */
    public static final int STATUS_SENT = 102;
    /**
     * 超时
     */
    public static final int STATUS_TIMEOUT = 103;

    /**
     * 过程失败
     */
    public static final int STATUS_FAILED = 104;

    public static final int STATUS_HTTP_SENT = 105;


    /** 返回的消息为正常消息 */
    public static final int STORE_STATUS_NORMAL = 0;

    /** 返回的消息为撤回状态 */
    public static final int STORE_STATUS_REVOKED = 1;

    /**
     *返回的消息为删除状态
     */
    public static final int STORE_STATUS_DELETED = 2;

    /**
     * isCommand compares the sender against this id to tell command messages apart.
     */
    public static final String UID_COMMANDER = "1296604560";
    public static final String PUSH_SWITCH_ON = "on";
    public static final String PUSH_SWITCH_OFF = "off";

    /**
     * RECEIPT_TYPE_READ is the value that isRequestReadReceipt checks requestType against.
     */
    public static final long RECEIPT_TYPE_SEND = 1;
    public static final long RECEIPT_TYPE_READ = 2;

    /**
     * Only TEXT and IMAGE get an explicit custom string. Every other constant falls back to its
     * lowercased name in getCustomType.
     */
    public enum Type {
        UNKNOWN, CUSTOM,
        TEXT("txt"),
        IMAGE("img"),
        AUDIO, SIGHT, VIDEO, GIF, ALERT, VCARD, FILE, WEBCAM, MIX, RECEIPT, REDBAG;

        /**
         * Enum constants are singletons, so a value stored here through setCustomType is shared by
         * every message that refers to that constant.
         */
        private String customType;

        Type() {
        }

        Type(String type) {
            this.customType = type;
        }

        /**
         * Looks the string up by constant name, not by custom string. "TEXT" gives TEXT, while
         * "txt" or any unknown name gives CUSTOM after the lookup exception is printed.
         */
        public static Type value(String type) {
            Type result = Type.CUSTOM;
            try {
                result = Type.valueOf(type);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }

        public String getCustomType() {
            // A null or empty custom string falls back to the name; for example, AUDIO yields
            // "audio" while TEXT yields "txt".
            return TextUtils.isEmpty(customType) ? name().toLowerCase() : customType;
        }

        /**
         * Changes the shared constant in place and returns it, so the next getCustomType on any
         * message of this type sees the new value.
         */
        public Type setCustomType(String customType) {
            this.customType = customType;
            return this;
        }
    }

    public enum SessionType {
        chat, groupchat, sync
    }

    public enum PrivacyType {
        PUBLIC, PRIVATE,
    }

    public enum EncryptType{
        /**
         * Each constant carries the integer code returned by getValue, and newInstance reverses
         * that mapping.
         */
        NO_ENCRYPT(0),
        AES256(1),
        @Deprecated AES128(2),
        QIM_ENCRYPT(3);

        private int encryptValue;
        EncryptType(int value) {
            encryptValue = value;
        }
        /**
         * Maps a code back to its constant. Codes outside 0 to 3, such as 7, fall back to
         * NO_ENCRYPT.
         */
        public static EncryptType newInstance( int value) {
            EncryptType encryptTypeTmp = EncryptType.NO_ENCRYPT;
            switch (value){
                case 0:
                    encryptTypeTmp = EncryptType.NO_ENCRYPT;
                    break;
                case 1:
                    encryptTypeTmp = EncryptType.AES256;
                    break;
                case 2:
                    encryptTypeTmp = EncryptType.AES128;
                    break;
                case 3:
                    encryptTypeTmp = EncryptType.QIM_ENCRYPT;
                    break;
            }
            return encryptTypeTmp;
        }
        public int getValue() {
            return encryptValue;
        }
    }

    protected String hint;
    protected String body;
    protected String from;
    protected String to;
    protected String messageId;
    protected long date;
    protected String groupId;
    protected Type type;
    protected String business;
    protected PrivacyType privacyType;
    protected SessionType sessionType;
    protected String pushSwitch;
    /**
     * 消息延迟时间
     */
    protected long queueDate;
    /**
     * 存储时的id
     */
    protected long storeId;
    /**
     * 消息状态
     */
    protected int storeStatus;
    /**
     * @的谁
     */
    protected List<String> atList;
    /**
     * 发送状态
     */
    protected int sendStatus;
    /**
     * 加密类型
     */
    protected int encryptType;
    protected boolean isFromCloudStore;
    /**
     * 回执类型
     */
    protected long receiptType;

    /**
     * Compared with RECEIPT_TYPE_READ by isRequestReadReceipt. Unlike receiptType, it is not shown
     * by toString.
     */
    protected long requestType;
    /**
     * The push switch defaults to on for messages built here, and every other field starts unset
     * until a setter runs. The Parcel constructor does not apply this default; it restores
     * whatever was written.
     */
    public BaseMessage(String body) {
        this.body = body;
        this.pushSwitch = PUSH_SWITCH_ON;
    }

    public String getHint() {
        return hint;
    }

    public BaseMessage setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public boolean isFromGroup() {
        // Group membership is inferred only from a non-empty groupId, so a null groupId and ""
        // both return false.
        return !TextUtils.isEmpty(groupId);
    }

    public String getGroupId() {
        return groupId;
    }

    public BaseMessage setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public Type getType() {
        return type;
    }

    public BaseMessage setType(Type type) {
        this.type = type;
        return this;
    }

    public PrivacyType getPrivacyType() {
        return privacyType;
    }

    public BaseMessage setPrivacyType(PrivacyType privacyType) {
        this.privacyType = privacyType;
        return this;
    }

    public long getDate() {
        return date;
    }

    public BaseMessage setDate(long date) {
        this.date = date;
        return this;
    }

    public String getBody() {
        return body;
    }

    public BaseMessage setBody(String content) {
        this.body = content;
        return this;
    }

    public String getTo() {
        return to;
    }

    public BaseMessage setTo(String to) {
        this.to = to;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public BaseMessage setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public BaseMessage setFrom(String from) {
        this.from = from;
        return this;
    }

    public long getQueueDate() {
        return queueDate;
    }

    public BaseMessage setQueueDate(long queueDate) {
        this.queueDate = queueDate;
        return this;
    }

    public long getStoreId() {
        return storeId;
    }

    public BaseMessage setStoreId(long storeId) {
        this.storeId = storeId;
        return this;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public BaseMessage setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
        return this;
    }

    public List<String> getAtList() {
        // Created lazily so that callers and addAtUid can add to the returned list. After
        // setAtList, the list passed in is the one returned and mutated.
        if (atList == null) {
            atList = new ArrayList<>();
        }
        return atList;
    }

    public BaseMessage setAtList(List<String> atList) {
        this.atList = atList;
        return this;
    }

    public BaseMessage addAtUid(String atUid) {
        getAtList().add(atUid);
        return this;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public BaseMessage setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
        return this;
    }

    public int getEncryptType() {
        return encryptType;
    }

    public BaseMessage setEncryptType(int encryptType) {
        // Stores a raw int; EncryptType.newInstance can map it to a constant.
        this.encryptType = encryptType;
        return this;
    }

    public boolean isFromCloudStore() {
        return isFromCloudStore;
    }

    public BaseMessage setFromCloudStore(boolean fromCloudStore) {
        isFromCloudStore = fromCloudStore;
        return this;
    }

    public String getPushSwitch() {
        return pushSwitch;
    }

    public BaseMessage setPushSwitch(String pushSwitch) {
        this.pushSwitch = pushSwitch;
        return this;
    }

    public long getReceiptType() {
        return receiptType;
    }

    public BaseMessage setReceiptType(long receiptType) {
        this.receiptType = receiptType;
        return this;
    }

    public long getRequestType() {
        return requestType;
    }

    public BaseMessage setRequestType(long requestType) {
        this.requestType = requestType;
        return this;
    }

    public boolean isRequestReadReceipt() {
        // True only when requestType equals 2 (RECEIPT_TYPE_READ); receiptType is not consulted.
        return this.requestType == RECEIPT_TYPE_READ;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public BaseMessage setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public String getBusiness() {
        return business;
    }

    public BaseMessage setBusiness(String business) {
        this.business = business;
        return this;
    }

    public boolean isCommand() {
        // TextUtils.equals treats two nulls as equal, but UID_COMMANDER is non-null, so a null
        // sender yields false.
        return TextUtils.equals(UID_COMMANDER, getFrom());
    }

    @Override
    public String toString() {
        // Uses getBody, so a subclass override of that getter shows here.
        return "BaseMessage{" +
                "atList=" + atList +
                ", date=" + date +
                ", body='" + getBody() + '\'' +
                ", hint='" + hint + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", messageId='" + messageId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", type='" + type + '\'' +
                ", sessionType='" + sessionType + '\'' +
                ", pushSwitch='" + pushSwitch + '\'' +
                ", queueDate=" + queueDate +
                ", storeId=" + storeId +
                ", storeStatus=" + storeStatus +
                ", sendStatus=" + sendStatus +
                ", encryptType=" + encryptType +
                ", isFromCloudStore=" + isFromCloudStore +
                ", receiptType=" + receiptType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseMessage> CREATOR = new Creator<BaseMessage>() {
        @Override
        public BaseMessage createFromParcel(Parcel in) {
            return new BaseMessage(in);
        }

        @Override
        public BaseMessage[] newArray(int size) {
            return new BaseMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor reads the same sequence,
        // and BaseNotice appends its customType after business, so inserting or moving a write
        // breaks every reader.
        dest.writeLong(this.date);
        dest.writeString(this.body);
        dest.writeString(this.hint);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.messageId);
        dest.writeString(this.groupId);
        // Enums travel as ordinals, with -1 standing for null. Reordering or inserting constants
        // changes what stored ordinals decode to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.sessionType == null ? -1 : this.sessionType.ordinal());
        dest.writeInt(this.privacyType == null ? -1 : this.privacyType.ordinal());
        dest.writeString(this.pushSwitch);
        dest.writeLong(this.queueDate);
        dest.writeLong(this.storeId);
        dest.writeInt(this.storeStatus);
        dest.writeStringList(this.atList);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.encryptType);
        // The flag is encoded as one byte, 1 for true and 0 for false, and read back as non-zero.
        dest.writeByte(this.isFromCloudStore ? (byte) 1 : (byte) 0);
        dest.writeLong(this.receiptType);
        dest.writeLong(this.requestType);
        dest.writeString(this.business);
    }

    /**
     * Restores state in write order. pushSwitch comes from the parcel, not from the on default of
     * the String constructor.
     */
    protected BaseMessage(Parcel in) {
        this.date = in.readLong();
        this.body = in.readString();
        this.hint = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.messageId = in.readString();
        this.groupId = in.readString();
        int tmpType = in.readInt();
        // An ordinal of -1 restores null, and any other value indexes values(); for example, 2
        // gives TEXT. Only the ordinal is carried, so a custom string set on the constant is not
        // transferred.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        int tmpSessionType = in.readInt();
        this.sessionType = tmpSessionType == -1 ? null : SessionType.values()[tmpSessionType];
        int tmpPrivacyType = in.readInt();
        this.privacyType = tmpPrivacyType == -1 ? null : PrivacyType.values()[tmpPrivacyType];
        this.pushSwitch = in.readString();
        this.queueDate = in.readLong();
        this.storeId = in.readLong();
        this.storeStatus = in.readInt();
        this.atList = in.createStringArrayList();
        this.sendStatus = in.readInt();
        this.encryptType = in.readInt();
        this.isFromCloudStore = in.readByte() != 0;
        this.receiptType = in.readLong();
        this.requestType = in.readLong();
        business = in.readString();
    }
}
