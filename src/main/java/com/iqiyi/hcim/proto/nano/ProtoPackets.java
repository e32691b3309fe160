/*
 * Defines protobuf-nano message classes for a messaging protocol. QYOneMessage is the envelope: it
 * carries a version string and at most one of fifteen payload messages, picked by a case number.
 * Every class keeps its fields public and resets them to defaults in clear(). Each serializes by
 * pairing computeSerializedSize with writeTo, and both skip any field still at the default that
 * clear() assigns. Parsing runs through parseFrom into mergeFrom, a loop that maps wire tags to
 * fields, merges nested messages into instances already present and skips unknown tags; int fields
 * with a listed set of values discard anything outside that set.
 */
package com.iqiyi.hcim.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Groups the message classes as nested types. Nested classes of an interface are implicitly public
 * and static, so callers reach them as ProtoPackets.QMessage and so on without an enclosing
 * instance.
 */
public interface ProtoPackets {


    /**
     * Envelope message. Field 1 is version, and fields 2 to 16 form a single choice: the current
     * member lives in element_ and its field number in elementCase_. Setting or parsing a payload
     * of one kind discards a payload of any other kind, so at most one payload is ever written.
     */
    final class QYOneMessage extends
            MessageNano{

        /**
         * Payload field numbers, equal to the values elementCase_ takes. Each payload is
         * length-delimited (wire type 2), so its tag is number * 8 + 2. For example, MSG 2 gives
         * 18, AUTH 4 gives 34 and NEGRSP 16 gives 130; these are the case labels used in
         * mergeFrom.
         */
        public static final int MSG_FIELD_NUMBER = 2;
        public static final int MSGRSP_FIELD_NUMBER = 3;
        public static final int AUTH_FIELD_NUMBER = 4;
        public static final int AUTHRSP_FIELD_NUMBER = 5;
        public static final int PING_FIELD_NUMBER = 6;
        public static final int PONG_FIELD_NUMBER = 7;
        public static final int CMD_FIELD_NUMBER = 8;
        public static final int CMDRSP_FIELD_NUMBER = 9;
        /**
         * ERROR is field 10, so a held QError makes getElementCase() return 10 and travels under
         * tag 82.
         */
        public static final int ERROR_FIELD_NUMBER = 10;
        public static final int LOGOUT_FIELD_NUMBER = 11;
        public static final int LOGOUTRSP_FIELD_NUMBER = 12;
        public static final int NOTICE_FIELD_NUMBER = 13;
        public static final int NOTICERSP_FIELD_NUMBER = 14;
        public static final int NEG_FIELD_NUMBER = 15;
        public static final int NEGRSP_FIELD_NUMBER = 16;
        /**
         * Shared zero-length array, created on the first call to emptyArray(). It is volatile so
         * that a thread seeing it non-null also sees a fully constructed array.
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage[] _emptyArray;
        /**
         * Field 1. The empty string counts as unset, so it is neither written nor counted in the
         * size.
         */
        public String version;
        /**
         * Current payload, typed as Object because it may be any of the fifteen payload classes.
         * Getters, writeTo and computeSerializedSize cast it according to elementCase_, so the two
         * fields must always be changed together.
         */
        private Object element_;
        /**
         * Field number of the payload in element_, or 0 when none is held. Values 2 to 16 match
         * the *_FIELD_NUMBER constants above.
         */
        private int elementCase_ = 0;

        /**
         * Double-checked locking on the library's shared lazy-init lock. The unlocked test skips
         * the lock once the array exists. The test inside the lock stops two racing threads from
         * each publishing a different array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Builds a fresh envelope and fills it from the whole byte array through
         * MessageNano.mergeFrom. Bytes that are not a valid encoding are reported as
         * InvalidProtocolBufferNanoException.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage(), data);
        }

        /**
         * Reads from a stream the caller has already positioned, stopping at tag 0 (end of input)
         * or at an end-group tag, and returns the new envelope.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage()).mergeFrom(input);
        }

        /**
         * Returns the field number of the held payload, or 0 if there is none. Switch on this
         * before calling a getter, since getters for the other kinds return null.
         */
        public int getElementCase() {
            return this.elementCase_;
        }

        /**
         * Drops the payload and resets the case in one step, so no stale object stays reachable.
         * Version and cachedSize are left untouched; clear() handles those.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage clearElement() {
            this.elementCase_ = 0;
            this.element_ = null;
            return this;
        }

        /**
         * Via clear(), a new envelope starts with version "", no payload and cachedSize -1, the
         * state that both building and parsing expect.
         */
        public QYOneMessage() {
            this.clear();
        }

        /**
         * True only while a QMessage is held, that is, while the case is 2.
         */
        public boolean hasMsg() {
            return this.elementCase_ == 2;
        }

        /**
         * The cast cannot fail: case 2 is set only together with a QMessage, either by setMsg or
         * by mergeFrom's tag 18 branch. Any other case yields null rather than an exception.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage getMsg() {
            return this.elementCase_ == 2 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage) this.element_ : null;
        }

        /**
         * A null argument throws before any state changes, so the previous payload survives the
         * failed call. Otherwise the QMessage replaces whatever payload was held. For example,
         * after setAuth(a) then setMsg(m), hasAuth() is false and getAuth() returns null.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setMsg(com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 2;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 3, which mergeFrom reads under tag 26 (3 * 8 + 2).
         */
        public boolean hasMsgrsp() {
            return this.elementCase_ == 3;
        }

        /**
         * Returns null unless case 3 is current, so a null result also means another kind, or
         * none, is held.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse getMsgrsp() {
            return this.elementCase_ == 3 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse) this.element_ : null;
        }

        /**
         * Same contract as setMsg: null throws and leaves the state as it was; otherwise any held
         * payload is replaced and the case becomes 3.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setMsgrsp(com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 3;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 4; on the wire this payload appears under tag 34.
         */
        public boolean hasAuth() {
            return this.elementCase_ == 4;
        }

        /**
         * The cast to QAuth relies on case 4 being set only together with a QAuth instance.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth getAuth() {
            return this.elementCase_ == 4 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QAuth becomes the only payload and the case becomes 4.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setAuth(com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 4;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 5, tag 42.
         */
        public boolean hasAuthrsp() {
            return this.elementCase_ == 5;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse getAuthrsp() {
            return this.elementCase_ == 5 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse) this.element_ : null;
        }

        /**
         * Replaces any held payload with the QAuthResponse and sets the case to 5; null throws
         * first.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setAuthrsp(com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 5;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 6, tag 50.
         */
        public boolean hasPing() {
            return this.elementCase_ == 6;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPing getPing() {
            return this.elementCase_ == 6 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QPing) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QPing replaces the current payload and the case becomes 6.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setPing(com.iqiyi.hcim.proto.nano.ProtoPackets.QPing value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 6;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 7, tag 58.
         */
        public boolean hasPong() {
            return this.elementCase_ == 7;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPong getPong() {
            return this.elementCase_ == 7 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QPong) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QPong replaces the current payload and the case becomes 7.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setPong(com.iqiyi.hcim.proto.nano.ProtoPackets.QPong value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 7;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 8, tag 66.
         */
        public boolean hasCmd() {
            return this.elementCase_ == 8;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand getCmd() {
            return this.elementCase_ == 8 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QCommand becomes the payload and the case becomes 8.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setCmd(com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 8;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 9, tag 74.
         */
        public boolean hasCmdrsp() {
            return this.elementCase_ == 9;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse getCmdrsp() {
            return this.elementCase_ == 9 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QCommandResponse replaces the current payload and the case
         * becomes 9.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setCmdrsp(com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 9;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 10, tag 82.
         */
        public boolean hasError() {
            return this.elementCase_ == 10;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QError getError() {
            return this.elementCase_ == 10 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QError) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QError becomes the payload and the case becomes 10.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setError(com.iqiyi.hcim.proto.nano.ProtoPackets.QError value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 10;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 11, tag 90.
         */
        public boolean hasLogout() {
            return this.elementCase_ == 11;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout getLogout() {
            return this.elementCase_ == 11 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QLogout replaces the current payload and the case becomes 11.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setLogout(com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 11;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 12, tag 98.
         */
        public boolean hasLogoutrsp() {
            return this.elementCase_ == 12;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse getLogoutrsp() {
            return this.elementCase_ == 12 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QLogoutResponse becomes the payload and the case becomes 12.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setLogoutrsp(com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 12;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 13, tag 106.
         */
        public boolean hasNotice() {
            return this.elementCase_ == 13;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice getNotice() {
            return this.elementCase_ == 13 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QNotice replaces the current payload and the case becomes 13.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setNotice(com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 13;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 14, tag 114.
         */
        public boolean hasNoticersp() {
            return this.elementCase_ == 14;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse getNoticersp() {
            return this.elementCase_ == 14 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QNoticeResponse becomes the payload and the case becomes 14.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setNoticersp(com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 14;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 15, tag 122.
         */
        public boolean hasNeg() {
            return this.elementCase_ == 15;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation getNeg() {
            return this.elementCase_ == 15 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QNegotiation replaces the current payload and the case
         * becomes 15.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setNeg(com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 15;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Case 16. Its tag, 130, is the only one in this envelope that needs two bytes on the
         * wire.
         */
        public boolean hasNegrsp() {
            return this.elementCase_ == 16;
        }

        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse getNegrsp() {
            return this.elementCase_ == 16 ? (com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse) this.element_ : null;
        }

        /**
         * Null throws; otherwise the QNegotiationResponse becomes the payload and the case becomes
         * 16.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage setNegrsp(com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse value) {
            if (value == null) {
                throw new NullPointerException();
            } else {
                this.elementCase_ = 16;
                this.element_ = value;
                return this;
            }
        }

        /**
         * Resets version to "" and drops the payload through clearElement. It then sets cachedSize
         * to -1 so that a size cached before the reset is not reused. A reused instance cleared
         * this way matches a new one.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage clear() {
            this.version = "";
            this.clearElement();
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field number: version first if non-empty, then the single
         * payload branch whose number equals elementCase_. With case 0, only version is written,
         * if present. An envelope with an empty version and no payload therefore encodes to zero
         * bytes.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.version.equals("")) {
                output.writeString(1, this.version);
            }

            // The cast to MessageNano holds for every payload kind, since each payload class
            // extends it. writeMessage emits the tag, the payload's length and then its body.
            if (this.elementCase_ == 2) {
                output.writeMessage(2, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 3) {
                output.writeMessage(3, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 4) {
                output.writeMessage(4, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 5) {
                output.writeMessage(5, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 6) {
                output.writeMessage(6, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 7) {
                output.writeMessage(7, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 8) {
                output.writeMessage(8, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 9) {
                output.writeMessage(9, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 10) {
                output.writeMessage(10, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 11) {
                output.writeMessage(11, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 12) {
                output.writeMessage(12, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 13) {
                output.writeMessage(13, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 14) {
                output.writeMessage(14, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 15) {
                output.writeMessage(15, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 16) {
                output.writeMessage(16, (MessageNano) this.element_);
            }

            // Lets the base class append its own output after the declared fields.
            super.writeTo(output);
        }

        /**
         * Must add exactly the bytes writeTo emits, condition for condition. If the two disagree,
         * the length prefix written for this envelope inside an outer buffer will not match its
         * body. Example: version "1.0" adds 1 tag byte, 1 length byte and 3 data bytes, 5 in all.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.version.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.version);
            }

            // For a held QMessage whose body is 5 bytes, this adds 1 (tag 18) + 1 (length 5) + 5 =
            // 7.
            if (this.elementCase_ == 2) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 3) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 4) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 5) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 6) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 7) {
                size += CodedOutputByteBufferNano.computeMessageSize(7, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 8) {
                size += CodedOutputByteBufferNano.computeMessageSize(8, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 9) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 10) {
                size += CodedOutputByteBufferNano.computeMessageSize(10, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 11) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 12) {
                size += CodedOutputByteBufferNano.computeMessageSize(12, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 13) {
                size += CodedOutputByteBufferNano.computeMessageSize(13, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 14) {
                size += CodedOutputByteBufferNano.computeMessageSize(14, (MessageNano) this.element_);
            }

            if (this.elementCase_ == 15) {
                size += CodedOutputByteBufferNano.computeMessageSize(15, (MessageNano) this.element_);
            }

            // Field 16's tag, 130, exceeds 127, so computeMessageSize counts two tag bytes here
            // instead of one.
            if (this.elementCase_ == 16) {
                size += CodedOutputByteBufferNano.computeMessageSize(16, (MessageNano) this.element_);
            }

            return size;
        }

        /**
         * Reads tags until readTag returns 0 at end of input. Unlisted tags go to
         * WireFormatNano.parseUnknownField, which skips them; it returns false on an end-group
         * tag, which also ends this message. Skipped fields are not kept, so they disappear if the
         * envelope is serialized again.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        return this;
                    }
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }

                    // Tag 10 is field 1 with wire type 2. A repeated occurrence overwrites the
                    // earlier version.
                    case 10: {
                        this.version = input.readString();
                        break;
                    }

                    // Tag 18 is field 2. If a QMessage is already held, it is kept and readMessage
                    // merges the new bytes into it; otherwise a new QMessage replaces any other
                    // payload. The case is recorded after the body has been read.
                    case 18: {
                        if (this.elementCase_ != 2) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 2;
                        break;
                    }

                    // Tag 26, field 3: merged into a held QMessageResponse, or else a fresh one
                    // replaces the current payload.
                    case 26: {
                        if (this.elementCase_ != 3) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 3;
                        break;
                    }

                    // Tag 34, field 4, QAuth, with the same merge-or-replace rule. Two QAuth
                    // chunks in one stream combine into one object.
                    case 34: {
                        if (this.elementCase_ != 4) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 4;
                        break;
                    }

                    // Tag 42, field 5, QAuthResponse.
                    case 42: {
                        if (this.elementCase_ != 5) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 5;
                        break;
                    }

                    // Tag 50, field 6, QPing.
                    case 50: {
                        if (this.elementCase_ != 6) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QPing();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 6;
                        break;
                    }

                    // Tag 58, field 7, QPong.
                    case 58: {
                        if (this.elementCase_ != 7) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QPong();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 7;
                        break;
                    }

                    // Tag 66, field 8, QCommand.
                    case 66: {
                        if (this.elementCase_ != 8) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 8;
                        break;
                    }

                    // Tag 74, field 9, QCommandResponse.
                    case 74: {
                        if (this.elementCase_ != 9) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 9;
                        break;
                    }

                    // Tag 82, field 10, QError.
                    case 82: {
                        if (this.elementCase_ != 10) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QError();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 10;
                        break;
                    }

                    // Tag 90, field 11, QLogout.
                    case 90: {
                        if (this.elementCase_ != 11) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 11;
                        break;
                    }

                    // Tag 98, field 12, QLogoutResponse.
                    case 98: {
                        if (this.elementCase_ != 12) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 12;
                        break;
                    }

                    // Tag 106, field 13, QNotice.
                    case 106: {
                        if (this.elementCase_ != 13) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 13;
                        break;
                    }

                    // Tag 114, field 14, QNoticeResponse.
                    case 114: {
                        if (this.elementCase_ != 14) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 14;
                        break;
                    }

                    // Tag 122, field 15, QNegotiation.
                    case 122: {
                        if (this.elementCase_ != 15) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 15;
                        break;
                    }

                    // Tag 130 is field 16 with wire type 2. readTag returns the decoded varint, so
                    // 130 matches even though it takes two bytes on the wire. No break follows,
                    // but leaving the switch simply returns to the loop.
                    case 130: {
                        if (this.elementCase_ != 16) {
                            this.element_ = new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse();
                        }

                        input.readMessage((MessageNano) this.element_);
                        this.elementCase_ = 16;
                    }
                }
            }
        }
    }

    /**
     * Reply to a logout, with mId in field 1 and code in field 2. Both are strings, and "" means
     * absent.
     */
    final class QLogoutResponse extends
            MessageNano {

        /**
         * Lazily created shared zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse[]
                _emptyArray;
        public   String      mId;
        public   String      code;

        /**
         * Double-checked locking on the library's shared lazy-init lock; the second null test
         * keeps racing callers from each creating an array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Starts from clear()'s defaults: both strings empty and cachedSize -1.
         */
        public QLogoutResponse() {
            this.clear();
        }

        /**
         * Resets both strings and invalidates the cached size, so the next size query recomputes
         * it instead of returning a stale value.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse clear() {
            this.mId           = "";
            this.code        = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Skips empty strings, so a reply with both fields empty encodes to zero bytes.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }
            if (!this.code.equals("")) {
                output.writeString(2, this.code);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: mId "abc" adds 1 tag byte + 1 length byte + 3 = 5, and code
         * "0" adds 1 + 1 + 1 = 3, for a total of 8.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1,
                        this.mId);
            }
            if (!this.code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2,
                        this.code);
            }
            return size;
        }

        /**
         * Tag 10 sets mId and tag 18 sets code, with the last occurrence winning. Tag 0 or an
         * end-group tag stops the loop, and other tags are skipped. The final case has no break,
         * but it falls out of the switch back into the loop.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.code = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new reply; malformed data raises
         * InvalidProtocolBufferNanoException.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse parseFrom(byte[] data) throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse(), data);
        }

        /**
         * Parses from a positioned stream, stopping at tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogoutResponse().mergeFrom(input);
        }
    }

    /**
     * Logout request carrying mId in field 1 and sessionId in field 2. Empty strings are not
     * serialized.
     */
    final class QLogout extends MessageNano {

        /**
         * Zero-length array shared by all callers of emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout[]   _emptyArray;
        public                  String      mId;
        public                  String sessionId;

        /**
         * Builds the array once under InternalNano.LAZY_INIT_LOCK, checking again inside the lock
         * so only one array is ever published.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * clear() gives both strings the value "" and sets cachedSize to -1.
         */
        public QLogout() {
            this.clear();
        }

        /**
         * Resetting cachedSize matters when an instance is reused; otherwise a size computed for
         * the old strings could be returned.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout clear() {
            this.mId = "";
            this.sessionId = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Field 1 is written before field 2, and either is left out when empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.sessionId.equals("")) {
                output.writeString(2, this.sessionId);
            }

            super.writeTo(output);
        }

        /**
         * Example: a sessionId of 20 ASCII characters adds 1 + 1 + 20 = 22 bytes, while an empty
         * one adds nothing.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.sessionId);
            }

            return size;
        }

        /**
         * Tag 10 is mId and tag 18 is sessionId, both string fields with wire type 2. Other tags
         * are skipped and not kept.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout
        mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.sessionId = input.readString();
                }
            }
        }

        /**
         * Fills a new QLogout from the whole array; invalid bytes raise
         * InvalidProtocolBufferNanoException.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout
        parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout(), data);
        }

        /**
         * Reads a QLogout from the stream's current position until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout
        parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new com.iqiyi.hcim.proto.nano.ProtoPackets.QLogout()).mergeFrom(input);
        }
    }

    /**
     * Error payload. It holds identifying and descriptive strings in fields 1, 2, 5 and 6, an
     * optional nested QModule in field 3, and an int32 type in field 4 that is limited to the
     * QErrorType values when parsed.
     */
    final class QError extends MessageNano {

        /**
         * Zero-length array handed out by emptyArray(), created on first use.
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QError[] _emptyArray;
        public String mId;
        public String business;
        /**
         * Nested module in field 3. Null means absent and is not written.
         */
        public QModule modu;
        /**
         * One of the QErrorType values. The default, 1 (CUSTOM), is not written, so a peer's
         * explicit 1 and an absent field parse the same way.
         */
        public int    type;
        public String extTypeName;
        public String errorInfo;

        /**
         * Creates the shared array once, guarded by the library lock with a second check inside
         * it.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QError[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QError[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with type 1, empty strings, no module and cachedSize -1.
         */
        public QError() {
            this.clear();
        }

        /**
         * Sets type to 1 rather than 0 so that the default matches the value writeTo skips. modu
         * is set to null, not cleared in place, so a module object shared elsewhere is left
         * unchanged.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QError clear() {
            this.mId           = "";
            this.business   = "";
            this.modu        = null;
            this.type       = 1;
            this.extTypeName = "";
            this.errorInfo   = "";
            this.cachedSize  = -1;
            return this;
        }

        /**
         * Writes fields 1 to 6 in order, skipping empty strings, a null modu and a type of 1.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.business.equals("")) {
                output.writeString(2, this.business);
            }

            // A non-null QModule is written even when all its fields are at their defaults. With
            // mtype 1 it still costs two bytes: tag 26 and length 0.
            if (this.modu != null) {
                output.writeMessage(3, this.modu);
            }

            // type is encoded as an int32 varint; any value from 2 to 5 takes one byte after tag
            // 32.
            if (this.type
                    != 1) {
                output.writeInt32(4, this
                        .type);
            }

            if (!this.extTypeName
                    .equals("")) {
                output.writeString(5, this.extTypeName);
            }

            if (!this.errorInfo.equals("")) {
                output.writeString(6, this.errorInfo);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: type 4 adds computeInt32Size(4, 4) = 1 tag byte + 1 value byte
         * = 2, while type 1 adds nothing.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.business.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(2, this.business);
            }

            // computeMessageSize counts the nested QModule's own size plus its tag and length
            // prefix.
            if (this.modu != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.modu);
            }

            if (this
                    .type != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.type);
            }

            if (!this.extTypeName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.extTypeName);
            }

            if (!this.errorInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.errorInfo);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag, skipping unknown ones.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QError mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    // Tag 32 is field 4 as a varint. Values 1 to 5 fall through into the
                    // assignment; any other value is read and dropped, leaving type as it was. The
                    // continue on both paths restarts the outer loop.
                    case 32:
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.type = value;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tags 10, 18, 42 and 50 are the string fields mId, business, extTypeName and
                    // errorInfo; for each, the last occurrence wins.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.business = input.readString();
                        break;
                    // Tag 26: an existing modu is reused, so a second occurrence merges into it
                    // instead of replacing it.
                    case 26:
                        if (this.modu == null) {
                            this.modu = new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule();
                        }

                        input.readMessage(this.modu);
                        break;
                    case 42:
                        this.extTypeName = input.readString();
                        break;
                    case 50:
                        this.errorInfo = input.readString();

                }
            }
        }

        /**
         * Parses a whole byte array into a new QError.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QError parseFrom(byte[] data) throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QError(), data);
        }

        /**
         * Parses a QError from the stream's current position.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QError parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QError().mergeFrom(input);
        }

        /**
         * Values accepted for type when parsing. CUSTOM, 1, is the default that clear() assigns.
         */
        public interface QErrorType {
            int CUSTOM   = 1;
            int NOTINGROUP = 2;
            int NOGROUP    = 3;
            int CONFLICT   = 4;
            int NOTAUTH    = 5;
        }
    }

    /**
     * Acknowledgement of a notice, with mId in field 1 and noticeId in field 2.
     */
    final class QNoticeResponse extends
            MessageNano {

        /**
         * Zero-length array shared through emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse[]
                _emptyArray;
        public   String      mId;
        public   String      noticeId;

        /**
         * Lazy creation with double-checked locking, so the array is built at most once.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Uses clear() to start both strings empty with no cached size.
         */
        public QNoticeResponse() {
            this.clear();
        }

        /**
         * Resets both strings and marks the cached size as unknown with -1.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse clear() {
            this.mId           = "";
            this.noticeId        = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes mId and then noticeId, each only when non-empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }
            if (!this.noticeId.equals("")) {
                output.writeString(2, this.noticeId);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo; for example, a noticeId of 10 ASCII characters adds 12 bytes: one tag
         * byte, one length byte and 10 data bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1,
                        this.mId);
            }
            if (!this.noticeId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2,
                        this.noticeId);
            }
            return size;
        }

        /**
         * Tag 10 reads mId and tag 18 reads noticeId; any other tag is skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.noticeId = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new acknowledgement.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse parseFrom(byte[] data) throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse(), data);
        }

        /**
         * Parses from a positioned stream until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QNoticeResponse().mergeFrom(input);
        }
    }
    /**
     * Notice payload with eleven fields: strings for the ids, business, extTypeName and content;
     * an optional QModule and two QUID endpoints; int64 gid and createTime; and an int32 type
     * limited to the QNoticeType values when parsed.
     */
    final class QNotice extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice[] _emptyArray;
        public String mId;
        public String noticeId;
        public String business;
        public QModule modu;
        /**
         * Field 5, a nested address. Null means absent.
         */
        public QUID from;
        /**
         * Field 6, a nested address. Null means absent.
         */
        public QUID to;
        /**
         * Field 7, an int64. 0 is the default and is not written.
         */
        public long   gid;
        /**
         * Field 8, one of QNoticeType. The default is 1 rather than 0.
         */
        public int    type;
        public String extTypeName;
        public String content;
        /**
         * Field 11, an int64. 0 is the default and is not written.
         */
        public long   createTime;

        /**
         * Applies clear() so type starts at 1 and all other fields are empty, zero or null.
         */
        public QNotice() {
            this.clear();
        }

        /**
         * Double-checked creation of the shared empty array under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Resets strings to "", nested messages to null and numbers to 0, except type, which
         * becomes 1 to match the value writeTo skips.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice clear() {
        this.mId           = "";
            this.noticeId    = "";
            this.business    = "";
            this.modu        = null;
            this.from        = null;
            this.to          = null;
            this.gid         = 0L;
            this.type        = 1;
            this.extTypeName = "";
            this.content     = "";
            this.createTime  = 0L;
            this.cachedSize  = -1;
            return this;
        }

        /**
         * Writes fields 1 to 11 in order, skipping every value that equals its clear() default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.noticeId.equals("")) {
                output.writeString(2, this.noticeId);
            }

            if (!this.business.equals("")) {
                output.writeString(3, this.business);
            }

            if (this.modu != null) {
                output.writeMessage(4, this.modu);
            }

            if (this.from != null) {
                output.writeMessage(5, this.from);
            }

            if (this.to != null) {
                output.writeMessage(6, this.to);
            }

            // writeInt64 uses a plain varint, so a negative gid costs 10 value bytes, while a
            // value up to 127 costs one.
            if (this.gid != 0L) {
                output.writeInt64(7, this.gid);
            }

            // type 1 is not sent; the receiver's clear() restores it.
            if (this.type != 1) {
                output.writeInt32(8, this.type);
            }

            if (!this.extTypeName.equals("")) {
                output.writeString(9, this.extTypeName);
            }

            if (!this.content.equals("")) {
                output.writeString(10, this.content);
            }

            if (this.createTime != 0L) {
                output.writeInt64(11, this.createTime);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo field for field. Example: gid 300 needs two varint bytes, so it adds 1
         * tag byte + 2 = 3.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.noticeId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.noticeId);
            }

            if (!this.business.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(3, this.business);
            }

            if (this.modu != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.modu);
            }

            if (this.from != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.from);
            }

            if (this.to != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.to);
            }

            if (this.gid != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.gid);
            }

            if (this.type != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.type);
            }

            if (!this.extTypeName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.extTypeName);
            }

            if (!this.content.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.content);
            }

            if (this.createTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(11, this.createTime);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag; unknown tags are skipped and dropped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    // Tag 64 is field 8 as a varint. Values 1 to 5 set type, and any other value
                    // is discarded, leaving type as it was.
                    case 64:
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.type = value;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tags 10, 18 and 26 are mId, noticeId and business.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.noticeId = input.readString();
                        break;
                    case 26:
                        this.business = input.readString();
                        break;
                    // Tags 34, 42 and 50 are modu, from and to. Each nested message is created
                    // only when null; otherwise the new bytes merge into the existing one.
                    case 34:
                        if (this.modu == null) {
                            this.modu = new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule();
                        }

                        input.readMessage(this.modu);
                        break;
                    case 42:
                        if (this.from == null) {
                            this.from = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.from);
                        break;
                    case 50:
                        if (this.to == null) {
                            this.to = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.to);
                        break;
                    // Tag 56 is field 7, gid; tag 88 below is field 11, createTime. Both are int64
                    // varints.
                    case 56:
                        this.gid = input.readInt64();
                        break;
                    // Tags 74 and 82 are the strings extTypeName and content.
                    case 74:
                        this.extTypeName = input.readString();
                        break;
                    case 82:
                        this.content = input.readString();
                        break;
                    case 88:
                        this.createTime = input.readInt64();

                }
            }
        }

        /**
         * Parses a complete byte array into a new QNotice.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice parseFrom(byte[] data) throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice(), data);
        }

        /**
         * Parses a QNotice from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new com.iqiyi.hcim.proto.nano.ProtoPackets.QNotice().mergeFrom(input);
        }

        /**
         * Values accepted for type when parsing a notice. CUSTOM, 1, is the default.
         */
        public interface QNoticeType {
            int CUSTOM   = 1;
            int ONLINE   = 2;
            int OFFLINE  = 3;
            int TYPING   = 4;
            int SPEAKING = 5;
        }
    }

    /**
     * Reply to a command, with mId, cmdId, code and data as string fields 1 to 4.
     */
    final class QCommandResponse extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse[]
                _emptyArray;
        public   String      mId;
        public   String      cmdId;
        public   String      code;
        public   String      data;

        /**
         * Builds the shared array once under the library lock, checking again inside it.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with all four strings empty through clear().
         */
        public QCommandResponse() {
            this.clear();
        }

        /**
         * Resets the four strings and sets cachedSize to -1 so a stale size is not reused.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse clear() {
            this.mId           = "";
            this.cmdId        = "";
            this.code        = "";
            this.data        = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes the four strings in field order, each only when non-empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.cmdId.equals("")) {
                output.writeString(2, this.cmdId);
            }

            if (!this.code.equals("")) {
                output.writeString(3, this.code);
            }

            if (!this.data.equals("")) {
                output.writeString(4, this.data);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: code "200" and data "" add 1 + 1 + 3 = 5 bytes in total.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.cmdId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.cmdId);
            }

            if (!this.code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.code);
            }

            if (!this.data.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.data);
            }

            return size;
        }

        /**
         * Tags 10, 18, 26 and 34 map to fields 1 to 4; any other tag is skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.cmdId = input.readString();
                        break;
                    case 26:
                        this.code = input.readString();
                        break;
                    case 34:
                        this.data = input.readString();

                }
            }
        }

        /**
         * Parses a complete byte array into a new reply.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse(), data);
        }

        /**
         * Parses from a positioned stream until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommandResponse().mergeFrom(input);
        }
    }
    /**
     * Command payload laid out like QNotice, with cmdId in field 2 and a type limited to the six
     * QCommandType values, 1 to 6, when parsed.
     */
    final class QCommand extends
            MessageNano {

        /**
         * Zero-length array handed out by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand[]
                _emptyArray;
        public   String      mId;
        public   String      cmdId;
        public   String      business;
        public   QModule     modu;
        public   QUID        from;
        public   QUID        to;
        public   long        gid;
        /**
         * Field 8, one of QCommandType; the default, 1, is not written.
         */
        public   int         type;
        public   String      extTypeName;
        public   String      content;
        public   long        createTime;

        /**
         * Double-checked lazy creation of the shared empty array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): type 1 and every other field empty, zero or null.
         */
        public QCommand() {
            this.clear();
        }

        /**
         * Sets type to 1 so the default matches what writeTo leaves out; nested messages become
         * null.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand clear() {
            this.mId           = "";
            this.cmdId        = "";
            this.business   = "";
            this.modu        = null;
            this.from        = null;
            this.to          = null;
            this.gid         = 0L;
            this.type        = 1;
            this.extTypeName = "";
            this.content     = "";
            this.createTime  = 0L;
            this.cachedSize  = -1;
            return this;
        }

        /**
         * Writes fields 1 to 11 in order, leaving out values equal to their defaults.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.cmdId.equals("")) {
                output.writeString(2, this.cmdId);
            }

            if (!this.business.equals("")) {
                output.writeString(3, this.business);
            }

            // Nested messages are written whenever non-null, even if all their own fields are at
            // their defaults.
            if (this.modu != null) {
                output.writeMessage(4, this.modu);
            }

            if (this.from != null) {
                output.writeMessage(5, this.from);
            }

            if (this.to != null) {
                output.writeMessage(6, this.to);
            }

            if (this.gid != 0L) {
                output.writeInt64(7, this.gid);
            }

            if (this.type != 1) {
                output.writeInt32(8, this.type);
            }

            if (!this.extTypeName.equals("")) {
                output.writeString(9, this.extTypeName);
            }

            if (!this.content.equals("")) {
                output.writeString(10, this.content);
            }

            if (this.createTime != 0L) {
                output.writeInt64(11, this.createTime);
            }

            super.writeTo(output);
        }

        /**
         * Must add exactly what writeTo emits. Example: type 3 adds 2 bytes (tag 64 and value 3),
         * while type 1 adds none.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.cmdId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.cmdId);
            }

            if (!this.business.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.business);
            }

            if (this.modu != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.modu);
            }

            if (this.from != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.from);
            }

            if (this.to != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.to);
            }

            if (this.gid != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.gid);
            }

            if (this.type != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.type);
            }

            if (!this.extTypeName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.extTypeName);
            }

            if (!this.content.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.content);
            }

            if (this.createTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(11, this.createTime);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag, skipping and discarding unknown ones.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    // Tag 64 is field 8 as a varint. Values 1 to 6 are kept, including 6 (DELETE),
                    // which QNotice's parser would not accept; any other value is read and
                    // dropped.
                    case 64:
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.type = value;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tags 10, 18 and 26 are mId, cmdId and business.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.cmdId = input.readString();
                        break;
                    case 26:
                        this.business = input.readString();
                        break;
                    // Tags 34, 42 and 50 are modu, from and to, each created when null and
                    // otherwise merged in place.
                    case 34:
                        if (this.modu == null) {
                            this.modu = new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule();
                        }

                        input.readMessage(this.modu);
                        break;
                    case 42:
                        if (this.from == null) {
                            this.from = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.from);
                        break;
                    case 50:
                        if (this.to == null) {
                            this.to = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.to);
                        break;
                    // Tag 56 is gid, tag 74 extTypeName, tag 82 content and tag 88 createTime.
                    case 56:
                        this.gid = input.readInt64();
                        break;
                    case 74:
                        this.extTypeName = input.readString();
                        break;
                    case 82:
                        this.content = input.readString();
                        break;
                    case 88:
                        this.createTime = input.readInt64();

                }
            }
        }

        /**
         * Parses a complete byte array into a new QCommand.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand(), data);
        }

        /**
         * Parses a QCommand from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return new com.iqiyi.hcim.proto.nano.ProtoPackets.QCommand().mergeFrom(input);
        }

        /**
         * Values accepted for type when parsing a command. CUSTOM, 1, is the default.
         */
        public interface QCommandType {
            int CUSTOM     = 1;
            int REVOKE     = 2;
            int KICKOFF    = 3;
            int UPLOADLOG  = 4;
            int QUERY      = 5;
            int DELETE     = 6;
        }
    }

    /**
     * Single int32 field, mtype (field 1), holding a QModuleType value.
     */
    final class QModule extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QModule[] _emptyArray;
        public int mtype;

        /**
         * Creates the shared array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QModule[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with mtype 1 through clear().
         */
        public QModule() {
            this.clear();
        }

        /**
         * Sets mtype to 1, the value writeTo leaves out, and invalidates the cached size.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QModule clear() {
            this.mtype = 1;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Only a non-default mtype produces output. For example, mtype 2 writes tag 8 and value 2,
         * two bytes, while mtype 1 yields an empty message.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.mtype != 1) {
                output.writeInt32(1, this.mtype);
            }

            super.writeTo(output);
        }

        /**
         * Returns 2 for mtype 2 and 0 for mtype 1, matching writeTo.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.mtype != 1) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.mtype);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag; unknown tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QModule mergeFrom(CodedInputByteBufferNano
                                                                                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint. Only 1 or 2 are stored, and any other value is
                    // read and dropped.
                    case 8:
                        int value = input.readInt32();
                        switch (value) {
                            case 1:
                            case 2:
                                this.mtype = value;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Parses a complete byte array into a new QModule.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QModule parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule(), data);
        }

        /**
         * Parses a QModule from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QModule parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return (new com.iqiyi.hcim.proto.nano.ProtoPackets.QModule()).mergeFrom(input);
        }

        /**
         * Values accepted for mtype. MESSAGE, 1, is the default.
         */
        public interface QModuleType {
            int MESSAGE    = 1;
            int CONNECTION = 2;
        }
    }

    /**
     * Single string field, mId (field 1); with mId empty it encodes to zero bytes.
     */
    final class QPong extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QPong[] _emptyArray;
        public   String      mId;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPong[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QPong[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with mId "" through clear().
         */
        public QPong() {
            this.clear();
        }

        /**
         * Resets mId and marks the cached size as unknown.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPong clear() {
            this.mId           = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes tag 10 and the string only when mId is non-empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            super.writeTo(output);
        }

        /**
         * Example: mId "p1" adds 1 + 1 + 2 = 4 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this
                    .mId.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            return size;
        }

        /**
         * Tag 10 sets mId; other tags are skipped, and tag 0 or an end-group tag ends the loop.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPong mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QPong.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPong parseFrom(byte[] data) throws
                InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QPong(), data);
        }

        /**
         * Parses a QPong from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPong parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return (new com.iqiyi.hcim.proto.nano.ProtoPackets.QPong()).mergeFrom(input);
        }
    }

    /**
     * Single string field, mId (field 1), with the same layout as QPong, so the two are told apart
     * only by the envelope case, 6 or 7.
     */
    final class QPing extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QPing[] _emptyArray;
        public String mId;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPing[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QPing[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with mId "" through clear().
         */
        public QPing() {
            this.clear();
        }

        /**
         * Resets mId and sets cachedSize to -1.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPing clear() {
            this.mId           = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes mId only when it is non-empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo; an empty mId gives size 0.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this
                    .mId.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            return size;
        }

        /**
         * Tag 10 sets mId, with the last occurrence winning; other tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QPing mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QPing.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPing parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QPing(), data);
        }

        /**
         * Parses a QPing from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QPing parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return (new com.iqiyi.hcim.proto.nano.ProtoPackets.QPing()).mergeFrom(input);
        }
    }

    /**
     * Authentication reply with string fields 1 to 5 and 7, and timestamp as an unsigned 64-bit
     * varint in field 6.
     */
    final class QAuthResponse extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse[]
                _emptyArray;
        public   String      mId;
        public   String      code;
        public   String      msg;
        public   String      authStr;
        public   String      sessionId;
        /**
         * Field 6, written with writeUInt64 and read with readUInt64, so any long, negative ones
         * included, comes back as the same bit pattern.
         */
        public   long        timestamp;
        /**
         * Field 7, a string; "" means absent.
         */
        public   String      hydratoken;

        /**
         * Builds the shared empty array once, with a second check under the lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty strings and timestamp 0.
         */
        public QAuthResponse() {
            this.clear();
        }

        /**
         * Resets all seven fields and the cached size.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse clear() {
            this.mId           = "";
            this.code        = "";
            this.msg         = "";
            this.authStr     = "";
            this.sessionId   = "";
            this.timestamp   = 0L;
            this.hydratoken = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 7 in order, each only when it differs from its default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.code.equals("")) {
                output.writeString(2, this.code);
            }

            if (!this.msg.equals("")) {
                output.writeString(3, this.msg);
            }

            if (!this.authStr.equals("")) {
                output.writeString(4, this.authStr);
            }

            if (!this.sessionId.equals("")) {
                output.writeString(5, this.sessionId);
            }

            if (this.timestamp != 0L) {
                // Example: timestamp 1 encodes as tag 48 followed by one byte. A negative long,
                // which stands for an unsigned value of 2^63 or more, takes 10 bytes.
                output.writeUInt64(6, this.timestamp);
            }

            if (!this.hydratoken.equals("")) {
                output.writeString(7, this.hydratoken);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo, using computeUInt64Size for field 6 so the count matches the unsigned
         * encoding.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.code);
            }

            if (!this.msg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.msg);
            }

            if (!this.authStr.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.authStr);
            }

            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.sessionId);
            }

            if (this.timestamp != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(6, this.timestamp);
            }

            if (!this.hydratoken.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.hydratoken);
            }

            return size;
        }

        /**
         * Tags 10, 18, 26, 34 and 42 are string fields 1 to 5, tag 48 is the field 6 varint and
         * tag 58 is field 7.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.code = input.readString();
                        break;
                    case 26:
                        this.msg = input.readString();
                        break;
                    case 34:
                        this.authStr = input.readString();
                        break;
                    case 42:
                        this.sessionId = input.readString();
                        break;
                    case 48:
                        this.timestamp = input.readUInt64();
                        break;
                    case 58:
                        this.hydratoken = input.readString();

                }
            }
        }

        /**
         * Parses a complete byte array into a new reply.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse(), data);
        }

        /**
         * Parses from a positioned stream until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthResponse().mergeFrom(input);
        }
    }

    /**
     * Authentication request with string fields 1 to 4 and 6 to 10, plus two optional nested
     * messages: QDevice in field 5 and QAuthExt in field 11.
     */
    final class QAuth extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth[] _emptyArray;
        public String  mId;
        public String  type;
        public String  userId;
        public String  authstr;
        /**
         * Field 5. Null means absent; a non-null device is written even if all its strings are
         * empty.
         */
        public QDevice device;
        public String  loginType;
        public String  business;
        public String  domain;
        public String  extra;
        public String  appVersion;
        /**
         * Field 11. Null means absent.
         */
        public QAuthExt authExt;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty strings and both nested messages null.
         */
        public QAuth() {
            this.clear();
        }

        /**
         * Resets every field; nested messages are set to null rather than cleared in place.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth clear() {
            this.mId           = "";
            this.type        = "";
            this.userId      = "";
            this.authstr     = "";
            this.device      = null;
            this.loginType   = "";
            this.business    = "";
            this.domain      = "";
            this.extra       = "";
            this.appVersion  = "";
            this.authExt     = null;
            this.cachedSize  = -1;
            return this;
        }

        /**
         * Writes fields 1 to 11 in order, skipping empty strings and null nested messages.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.type.equals("")) {
                output.writeString(2, this.type);
            }

            if (!this.userId.equals("")) {
                output.writeString(3, this.userId);
            }

            if (!this.authstr.equals("")) {
                output.writeString(4, this.authstr);
            }

            // A device object with all seven strings empty still costs two bytes: tag 42 and
            // length 0.
            if (this.device != null) {
                output.writeMessage(5, this.device);
            }

            if (!this.loginType.equals("")) {
                output.writeString(6, this.loginType);
            }

            if (!this.business.equals("")) {
                output.writeString(7, this.business);
            }

            if (!this.domain.equals("")) {
                output.writeString(8, this.domain);
            }

            if (!this.extra.equals("")) {
                output.writeString(9, this.extra);
            }

            if (!this.appVersion.equals("")) {
                output.writeString(10, this.appVersion);
            }

            if (this.authExt != null) {
                output.writeMessage(11, this.authExt);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Nested sizes include each sub-message's tag and length prefix.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.type.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.type);
            }

            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.userId);
            }

            if (!this.authstr.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.authstr);
            }

            if (this.device != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.device);
            }

            if (!this.loginType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.loginType);
            }

            if (!this.business.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.business);
            }

            if (!this.domain.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.domain);
            }

            if (!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.extra);
            }

            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.appVersion);
            }

            if (this.authExt != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, this.authExt);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag, skipping unknown ones.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth mergeFrom(CodedInputByteBufferNano
                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tags 10 to 34 in steps of 8 are the string fields 1 to 4.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.type = input.readString();
                        break;
                    case 26:
                        this.userId = input.readString();
                        break;
                    case 34:
                        this.authstr = input.readString();
                        break;
                    // Tag 42 is field 5. An existing device is reused, so repeated chunks merge
                    // into one QDevice.
                    case 42:
                        if (this.device == null) {
                            this.device = new QDevice();
                        }

                        input.readMessage(this.device);
                        break;
                    // Tags 50 to 82 in steps of 8 are the string fields 6 to 10.
                    case 50:
                        this.loginType = input.readString();
                        break;
                    case 58:
                        this.business = input.readString();
                        break;
                    case 66:
                        this.domain = input.readString();
                        break;
                    case 74:
                        this.extra = input.readString();
                        break;
                    case 82:
                        this.appVersion = input.readString();
                        break;
                    // Tag 90 is field 11, merged into an existing authExt when there is one.
                    case 90:
                        if (this.authExt == null) {
                            this.authExt = new QAuthExt();
                        }

                        input.readMessage(this.authExt);
                }
            }
        }

        /**
         * Parses a complete byte array into a new QAuth.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QAuth(), data);
        }

        /**
         * Parses a QAuth from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuth parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QAuth().mergeFrom(input);
        }
    }

    /**
     * Extension to QAuth: qypid is a string in field 1, and ip and ts are unsigned 64-bit varints
     * in fields 2 and 3.
     */
    final class QAuthExt extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt[] _emptyArray;

        public String qypid;
        /**
         * Field 2, a uint64; 0 means absent.
         */
        public long   ip;
        /**
         * Field 3, a uint64; 0 means absent.
         */
        public long   ts;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty string and both numbers 0.
         */
        public QAuthExt() {
            this.clear();
        }

        /**
         * Resets the three fields and the cached size.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt clear() {
            this.qypid      = "";
            this.ip        = 0L;
            this.ts        = 0L;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes qypid, ip and ts in order, each only when non-default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.qypid.equals("")) {
                output.writeString(1, this.qypid);
            }

            if (this.ip != 0L) {
                output.writeUInt64(2, this.ip);
            }

            if (this.ts != 0L) {
                output.writeUInt64(3, this.ts);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: ts 200 needs two varint bytes, so it adds 1 + 2 = 3.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.qypid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.qypid);
            }

            if (this.ip != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(2, this.ip);
            }

            if (this.ts != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(3, this.ts);
            }

            return size;
        }

        /**
         * Tag 10 is qypid, tag 16 is ip and tag 24 is ts; other tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt mergeFrom(CodedInputByteBufferNano
                                                                                 input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.qypid = input.readString();
                        break;
                    case 16:
                        this.ip = input.readUInt64();
                        break;
                    case 24:
                        this.ts = input.readUInt64();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QAuthExt.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QAuthExt(), data);
        }

        /**
         * Parses a QAuthExt from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QAuthExt parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QAuthExt().mergeFrom(input);
        }
    }

    /**
     * Seven string fields, numbered 1 to 7 in declaration order, each left out when empty.
     */
    final class QDevice extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice[] _emptyArray;
        public String deviceId;
        public String deviceModel;
        public String platform;
        public String os;
        public String pushToken;
        public String pushDevice;
        public String deviceName;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with all seven strings empty through clear().
         */
        public QDevice() {
            this.clear();
        }

        /**
         * Resets all seven strings and sets cachedSize to -1.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice clear() {
            this.deviceId    = "";
            this.deviceModel = "";
            this.platform    = "";
            this.os          = "";
            this.pushToken   = "";
            this.pushDevice  = "";
            this.deviceName  = "";
            this.cachedSize  = -1;
            return this;
        }

        /**
         * Writes the strings in field order, skipping empty ones.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.deviceId.equals("")) {
                output.writeString(1, this.deviceId);
            }

            if (!this.deviceModel.equals("")) {
                output.writeString(2, this.deviceModel);
            }

            if (!this.platform.equals("")) {
                output.writeString(3, this.platform);
            }

            if (!this.os.equals("")) {
                output.writeString(4, this.os);
            }

            if (!this.pushToken.equals("")) {
                output.writeString(5, this.pushToken);
            }

            if (!this.pushDevice.equals("")) {
                output.writeString(6, this.pushDevice);
            }

            if (!this.deviceName.equals("")) {
                output.writeString(7, this.deviceName);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo; an all-empty device has size 0.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
            }

            if (!this.deviceModel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.deviceModel);
            }

            if (!this.platform.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.platform);
            }

            if (!this.os.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.os);
            }

            if (!this.pushToken.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.pushToken);
            }

            if (!this.pushDevice.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.pushDevice);
            }

            if (!this.deviceName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.deviceName);
            }

            return size;
        }

        /**
         * Tags 10 to 58 in steps of 8 map to fields 1 to 7; other tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice mergeFrom(CodedInputByteBufferNano
                                                                                input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.deviceId = input.readString();
                        break;
                    case 18:
                        this.deviceModel = input.readString();
                        break;
                    case 26:
                        this.platform = input.readString();
                        break;
                    case 34:
                        this.os = input.readString();
                        break;
                    case 42:
                        this.pushToken = input.readString();
                        break;
                    case 50:
                        this.pushDevice = input.readString();
                        break;
                    case 58:
                        this.deviceName = input.readString();

                }
            }
        }

        /**
         * Parses a complete byte array into a new QDevice.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QDevice(), data);
        }

        /**
         * Parses a QDevice from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QDevice parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QDevice().mergeFrom(input);
        }
    }

    /**
     * Reply to a message, with mId (field 1), messageId (field 2) and sessionType (field 3), whose
     * values come from QMessage.QSessionType.
     */
    final class QMessageResponse extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse[]
                _emptyArray;
        /**
         * Field 2, though it is declared first; wire order follows field numbers, not declaration
         * order.
         */
        public String messageId;
        public String mId;
        /**
         * Field 3. 0 is the default and is not written.
         */
        public int sessionType;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty strings and sessionType 0.
         */
        public QMessageResponse() {
            this.clear();
        }

        /**
         * Resets the three fields and invalidates the cached size.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse clear() {
            this.mId = "";
            this.messageId = "";
            this.sessionType = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes mId, then messageId, then sessionType, each only when non-default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.messageId.equals("")) {
                output.writeString(2, this.messageId);
            }

            if (this.sessionType != 0) {
                output.writeInt32(3, this.sessionType);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: sessionType 1 adds 2 bytes (tag 24 and value 1).
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.messageId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.messageId);
            }

            if (this.sessionType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.sessionType);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag, skipping unknown ones.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 24 is field 3 as a varint. Values 0 to 3 are stored, and any other value
                    // is read and discarded.
                    case 24:
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.sessionType = value;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tag 10 is mId and tag 18 is messageId.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.messageId = input.readString();

                }
            }
        }

        /**
         * Parses a complete byte array into a new reply.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QMessageResponse(), data);
        }

        /**
         * Parses from a positioned stream until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QMessageResponse().mergeFrom(input);
        }
    }

    /**
     * Message payload with fifteen fields: two ids, a QMessageTypeInfo, a session type, QUID
     * endpoints, int64 group, time and store values, a QMessageHint, body and business strings, an
     * encryption type, and optional receipt and request sub-messages.
     */
    final class QMessage extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage[] _emptyArray;
        public String          mId;
        public String          messageId;
        /**
         * Field 3. Null means absent.
         */
        public QMessageTypeInfo msgTypeInfo;
        /**
         * Field 4, one of QSessionType. 0 is the default and is not written.
         */
        public int             sessionType;
        public QUID            from;
        public QUID            to;
        /**
         * Field 7, an int64.
         */
        public long            gid;
        /**
         * Field 8, an int64; 0 means absent.
         */
        public long            createTime;
        /**
         * Field 9. Null means absent.
         */
        public QMessageHint    msgHint;
        /**
         * Field 10, an int64; 0 means absent.
         */
        public long            storeId;
        public String          bodyContent;
        public String          businessType;
        /**
         * Field 13, one of QEncrypType. 0 is the default and is not written.
         */
        public int             encType;
        /**
         * Field 14. Null means absent.
         */
        public QMessageReceipt msgReceipt;
        /**
         * Field 15. Null means absent.
         */
        public QMessageRequest msgRequest;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty strings, zero numbers and null sub-messages.
         */
        public QMessage() {
            this.clear();
        }

        /**
         * Resets all fifteen fields; every default here is "", 0 or null, matching the checks in
         * writeTo.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage clear() {
            this.mId = "";
            this.messageId = "";
            this.msgTypeInfo = null;
            this.sessionType = 0;
            this.from = null;
            this.to = null;
            this.gid = 0L;
            this.createTime = 0L;
            this.msgHint = null;
            this.storeId = 0L;
            this.bodyContent = "";
            this.businessType = "";
            this.encType = 0;
            this.msgReceipt = null;
            this.msgRequest = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 15 in ascending order, skipping every field that still holds its
         * clear() default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }

            if (!this.messageId.equals("")) {
                output.writeString(2, this.messageId);
            }

            if (this.msgTypeInfo != null) {
                output.writeMessage(3, this.msgTypeInfo);
            }

            if (this.sessionType != 0) {
                output.writeInt32(4, this.sessionType);
            }

            if (this.from != null) {
                output.writeMessage(5, this.from);
            }

            if (this.to != null) {
                output.writeMessage(6, this.to);
            }

            // int64 fields use plain varints, so a negative gid, createTime or storeId costs 10
            // value bytes.
            if (this.gid != 0L) {
                output.writeInt64(7, this.gid);
            }

            if (this.createTime != 0L) {
                output.writeInt64(8, this.createTime);
            }

            if (this.msgHint != null) {
                output.writeMessage(9, this.msgHint);
            }

            if (this.storeId != 0L) {
                output.writeInt64(10, this.storeId);
            }

            if (!this.bodyContent.equals("")) {
                output.writeString(11, this.bodyContent);
            }

            if (!this.businessType.equals("")) {
                output.writeString(12, this.businessType);
            }

            // encType is written only when non-zero; the default 0 is restored on the receiving
            // side by clear().
            if (this.encType != 0) {
                output.writeInt32(13, this.encType);
            }

            if (this.msgReceipt != null) {
                output.writeMessage(14, this.msgReceipt);
            }

            if (this.msgRequest != null) {
                output.writeMessage(15, this.msgRequest);
            }

            super.writeTo(output);
        }

        /**
         * Must add exactly what writeTo emits. Example: encType 2 adds tag 104 and value 2, 2
         * bytes, while encType 0 adds nothing.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (!this.messageId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.messageId);
            }

            if (this.msgTypeInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.msgTypeInfo);
            }

            if (this.sessionType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.sessionType);
            }

            if (this.from != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.from);
            }

            if (this.to != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(6, this.to);
            }

            if (this.gid != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.gid);
            }

            if (this.createTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(8, this.createTime);
            }

            if (this.msgHint != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(9, this.msgHint);
            }

            if (this.storeId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(10, this.storeId);
            }

            if (!this.bodyContent.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.bodyContent);
            }

            if (!this.businessType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.businessType);
            }

            if (this.encType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, this.encType);
            }

            if (this.msgReceipt != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(14, this.msgReceipt);
            }

            if (this.msgRequest != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(15, this.msgRequest);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag; unknown tags are skipped and not kept.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {


                    case 0:
                        return this;
                    // Tag 32 is field 4 as a varint. sessionType keeps only 0 to 3, and any other
                    // value is read and dropped.
                    case 32:
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.sessionType = value;
                            default:
                                continue;
                        }
                    // Tag 104 is field 13 (13 * 8 + 0) as a varint. encType keeps only 0 to 4, and
                    // any other value leaves it unchanged.
                    case 104:
                        int encValue = input.readInt32();
                        switch (encValue) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.encType = encValue;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;

                    // Tags 10 and 18 are the string fields mId and messageId.
                    case 10:
                        this.mId = input.readString();
                        break;
                    case 18:
                        this.messageId = input.readString();
                        break;
                    // Tag 26 is field 3. An existing msgTypeInfo is reused, so split chunks merge
                    // into one object.
                    case 26:
                        if (this.msgTypeInfo == null) {
                            this.msgTypeInfo = new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo();
                        }

                        input.readMessage(this.msgTypeInfo);
                        break;
                    // Tags 42 and 50 are the from and to addresses, each created when null and
                    // otherwise merged.
                    case 42:
                        if (this.from == null) {
                            this.from = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.from);
                        break;
                    case 50:
                        if (this.to == null) {
                            this.to = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID();
                        }

                        input.readMessage(this.to);
                        break;
                    // Tag 56 is gid and tag 64 is createTime, both int64 varints.
                    case 56:
                        this.gid = input.readInt64();
                        break;
                    case 64:
                        this.createTime = input.readInt64();
                        break;
                    // Tag 74 is field 9, merged into an existing msgHint when there is one.
                    case 74:
                        if (this.msgHint == null) {
                            this.msgHint = new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint();
                        }

                        input.readMessage(this.msgHint);
                        break;
                    // Tag 80 is field 10, storeId.
                    case 80:
                        this.storeId = input.readInt64();
                        break;
                    // Tags 90 and 98 are the strings bodyContent and businessType.
                    case 90:
                        this.bodyContent = input.readString();
                        break;
                    case 98:
                        this.businessType = input.readString();
                        break;
                    // Tag 114 is field 14, merged into an existing msgReceipt when there is one.
                    case 114:
                        if (this.msgReceipt == null) {
                            this.msgReceipt = new
                                    com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt();
                        }

                        input.readMessage(this.msgReceipt);
                        break;

                    // Tag 122 is field 15, merged into an existing msgRequest. No break follows,
                    // but leaving the switch returns to the loop.
                    case 122: {
                        if (this.msgRequest == null) {
                            this.msgRequest = new
                                    com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest();
                        }

                        input.readMessage(this.msgRequest);
                    }
                }
            }
        }

        /**
         * Parses a complete byte array into a new QMessage.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage(), data);
        }

        /**
         * Parses a QMessage from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessage().mergeFrom(input);
        }

        /**
         * Values accepted for encType when parsing. NONE, 0, is the default and is never written.
         */
        public interface QEncrypType {

            int NONE       = 0;
            int AES256     = 1;
            int AES128     = 2;
            int AES256_New = 3;
            int RSA        = 4;
        }

        /**
         * Values accepted for sessionType when parsing, also used by QMessageResponse. P2P, 0, is
         * the default.
         */
        public interface QSessionType {

            int P2P   = 0;
            int Group = 1;
            int SYNC  = 2;
            int Room  = 3;
        }
    }

    /**
     * Describes a message's kind, with messageType (field 1) from QMessageType, typeName (field 2)
     * and privacyType (field 3) from QMessagePrivacyType.
     */
    final class QMessageTypeInfo extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo[]
                _emptyArray;
        public int messageType;
        public String typeName;
        public int privacyType;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): both numbers 0 and typeName empty.
         */
        public QMessageTypeInfo() {
            this.clear();
        }

        /**
         * Resets the three fields; 0 is the default for both enum-like ints.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo clear() {
            this.messageType = 0;
            this.typeName = "";
            this.privacyType = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes messageType, typeName and privacyType in field order, each only when non-default.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.messageType != 0) {
                output.writeInt32(1, this.messageType);
            }

            if (!this.typeName.equals("")) {
                output.writeString(2, this.typeName);
            }

            if (this.privacyType != 0) {
                output.writeInt32(3, this.privacyType);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: messageType 2 and privacyType 1 add 2 + 2 = 4 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.messageType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.messageType);
            }

            if (!this.typeName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.typeName);
            }

            if (this.privacyType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.privacyType);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag. Case labels appear out of field order;
         * Java matches them by value, so the order has no effect.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 24 is field 3. privacyType keeps only 0 or 1, and any other value is
                    // read and dropped.
                    case 24:
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                                this.privacyType = value;
                            default:
                                continue;
                        }
                    // Tag 8 is field 1. messageType keeps only 0 to 14, the QMessageType values;
                    // any other value leaves it as it was.
                    case 8:
                        int msgValue = input.readInt32();
                        switch (msgValue) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                this.messageType = msgValue;
                            default:
                                continue;
                        }
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tag 18 is typeName, with the last occurrence winning.
                    case 18:
                        this.typeName = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QMessageTypeInfo.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo(), data);
        }

        /**
         * Parses a QMessageTypeInfo from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageTypeInfo().mergeFrom(input);
        }

        /**
         * Values accepted for messageType when parsing. UNKNOWN, 0, is the default and is never
         * written.
         */
        public interface QMessageType {
            int UNKNOWN = 0;

            int CUSTOM  = 1;
            int TXT     = 2;
            int VIDEO   = 3;
            int AUDIO   = 4;
            int IMAGE   = 5;
            int FILE    = 6;
            int VCARD   = 7;
            int MIX     = 8;
            int WEBCAM  = 9;
            int GIF     = 10;
            int RECEIPT = 11;
            int ALERT   = 12;
            int SIGHT   = 13;
            int REDBAG  = 14;
        }

        /**
         * Values accepted for privacyType. PUBLIC, 0, is the default.
         */
        public interface QMessagePrivacyType {
            int PUBLIC  = 0;
            int PRIVATE = 1;
        }
    }

    /**
     * Single int32 field, requestType (field 1), with 0 as the default.
     */
    final class QMessageRequest extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest[]
                _emptyArray;
        public            int requestType;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with requestType 0 through clear().
         */
        public QMessageRequest() {
            this.clear();
        }

        /**
         * Resets requestType and marks the cached size as unknown.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest clear() {
            this.requestType = 0;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes tag 8 and the value only when requestType is non-zero.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.requestType != 0) {
                output.writeInt32(1, this.requestType);
            }

            super.writeTo(output);
        }

        /**
         * A negative requestType is sign-extended by the int32 encoding, so it counts 1 tag byte +
         * 10 value bytes = 11.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();

            if (this.requestType != 0) {
                size +=
                        CodedOutputByteBufferNano.computeInt32Size(1, this.requestType);
            }

            return size;
        }

        /**
         * Unlike the enum-like fields elsewhere in this file, any int32 read under tag 8 is stored
         * as is.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest mergeFrom(CodedInputByteBufferNano input)
                throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 8:
                        this.requestType = input.readInt32();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QMessageRequest.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest(), data);
        }

        /**
         * Parses a QMessageRequest from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageRequest().mergeFrom(input);
        }
    }

    /**
     * Receipt data: messageId, storeId, messageStatus (values from QMessageStatus), three int32
     * counters and gid, in fields 1 to 7.
     */
    final class QMessageReceipt extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt[]
                _emptyArray;
        public            String      messageId;
        public            long        storeId;
        /**
         * Field 3, one of QMessageStatus. 0 is the default and is not written.
         */
        public            int         messageStatus;
        /**
         * Fields 4, 5 and 6 are plain int32 counters with no range check on parse.
         */
        public            int         sendTotal;
        public            int         readTotal;
        public            int         total;
        public            long        gid;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): empty messageId and all numbers 0.
         */
        public QMessageReceipt() {
            this.clear();
        }

        /**
         * Resets all seven fields and sets cachedSize to -1.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt clear() {
            this.messageId = "";
            this.storeId = 0L;
            this.messageStatus = 0;
            this.sendTotal = 0;
            this.readTotal = 0;
            this.total = 0;
            this.gid = 0L;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes fields 1 to 7 in order, skipping zeros and the empty string.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.messageId.equals("")) {
                output.writeString(1, this.messageId);
            }

            if (this.storeId != 0L) {
                output.writeInt64(2, this.storeId);
            }

            if (this.messageStatus != 0) {
                output.writeInt32(3, this.messageStatus);
            }

            if (this.sendTotal != 0) {
                output.writeInt32(4, this.sendTotal);
            }

            if (this.readTotal != 0) {
                output.writeInt32(5, this.readTotal);
            }

            if (this.total != 0) {
                output.writeInt32(6, this.total);
            }

            if (this.gid != 0L) {
                output.writeInt64(7, this.gid);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: sendTotal 3 and readTotal 2 add 2 bytes each, 4 in all.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.messageId.equals("")) {
                size +=
                        CodedOutputByteBufferNano.computeStringSize(1, this.messageId);
            }

            if (this.storeId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.storeId);
            }

            if (this.messageStatus != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.messageStatus);
            }

            if (this.sendTotal != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.sendTotal);
            }

            if (this.readTotal != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.readTotal);
            }

            if (this.total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.total);
            }

            if (this.gid != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(7, this.gid);
            }

            return size;
        }

        /**
         * Loops over tags until tag 0 or an end-group tag, skipping unknown ones.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    // Tag 10 is messageId and tag 16 is storeId.
                    case 10:
                        this.messageId = input.readString();
                        break;
                    case 16:
                        this.storeId = input.readInt64();
                        break;
                    // Tag 24 is field 3. messageStatus keeps only 0 to 2, and any other value is
                    // read and dropped.
                    case 24:
                        int value = input.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.messageStatus = value;
                            default:
                                continue;
                        }
                    // Tags 32, 40 and 48 are the counters, stored without any range check.
                    case 32:
                        this.sendTotal = input.readInt32();
                        break;
                    case 40:
                        this.readTotal = input.readInt32();
                        break;
                    case 48:
                        this.total = input.readInt32();
                        break;
                    // Tag 56 is gid, an int64 varint.
                    case 56:
                        this.gid = input.readInt64();

                }
            }
        }

        /**
         * Parses a complete byte array into a new QMessageReceipt.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt(), data);
        }

        /**
         * Parses a QMessageReceipt from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageReceipt().mergeFrom(input);
        }

        /**
         * Values accepted for messageStatus. NORMAL, 0, is the default.
         */
        public interface QMessageStatus {

            int NORMAL = 0;
            int SENDED = 1;
            int READED = 2;
        }
    }

    /**
     * Hint data: at (field 1), hint (field 2) and pushswitch (field 3), a bool whose default is
     * true.
     */
    final class QMessageHint extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint[]
                _emptyArray;
        public String at;
        public String hint;
        /**
         * Field 3. The default is true, so only false is sent.
         */
        public boolean pushswitch;

        /**
         * Starts from clear(): empty strings and pushswitch true.
         */
        public QMessageHint() {
            this.clear();
        }

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Sets pushswitch to true, not false, so the default matches the value writeTo leaves out.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint clear() {
            this.at = "";
            this.hint = "";
            this.pushswitch = true;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes at and hint when non-empty, then pushswitch only when it is false.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.at.equals("")) {
                output.writeString(1, this.at);
            }

            if (!this.hint.equals("")) {
                output.writeString(2, this.hint);
            }

            // The check is inverted because true is the default restored by clear(). false encodes
            // as tag 24 followed by byte 0.
            if (!this.pushswitch) {
                output.writeBool(3, this.pushswitch);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo: a false pushswitch adds computeBoolSize = 1 tag byte + 1 value byte =
         * 2.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.at.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.at);
            }

            if (!this.hint.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.hint);
            }

            if (!this.pushswitch) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.pushswitch);
            }

            return size;
        }

        /**
         * Tag 24 sets pushswitch; a sent true leaves the same result as an absent field. Tags 10
         * and 18 are at and hint.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 24:
                        this.pushswitch = input.readBool();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.at = input.readString();
                        break;
                    case 18:
                        this.hint = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QMessageHint.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint(), data);
        }

        /**
         * Parses a QMessageHint from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QMessageHint parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QMessageHint().mergeFrom(input);
        }
    }

    /**
     * Three-part address with user, domain and resource as string fields 1 to 3. It serves as the
     * from and to fields of QNotice, QCommand and QMessage.
     */
    final class QUID extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QUID[] _emptyArray;

        public String user;
        public String domain;
        public String resource;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QUID[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts with all three strings empty through clear().
         */
        public QUID() {
            this.clear();
        }

        /**
         * Resets the three strings and invalidates the cached size.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QUID clear() {
            this.user       = "";
            this.domain     = "";
            this.resource   = "";
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes user, domain and resource in order, each only when non-empty.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.user.equals("")) {
                output.writeString(1, this.user);
            }

            if (!this.domain.equals("")) {
                output.writeString(2, this.domain);
            }

            if (!this.resource.equals("")) {
                output.writeString(3, this.resource);
            }

            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: user "u1" and domain "d" add 4 + 3 = 7 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.user.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.user);
            }

            if (!this.domain.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.domain);
            }

            if (!this.resource.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.resource);
            }

            return size;
        }

        /**
         * Tags 10, 18 and 26 map to user, domain and resource; other tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QUID mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.user = input.readString();
                        break;
                    case 18:
                        this.domain = input.readString();
                        break;
                    case 26:
                        this.resource = input.readString();
                }
            }
        }

        /**
         * Parses a complete byte array into a new QUID.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QUID parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID(), data);
        }

        /**
         * Parses a QUID from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QUID parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new com.iqiyi.hcim.proto.nano.ProtoPackets.QUID().mergeFrom(input);
        }
    }

    /**
     * Negotiation reply with mId (field 1) and needTLS (field 2), a bool sent only when true.
     */
    final class QNegotiationResponse extends
            MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse[]
                _emptyArray;
        public             String      mId;
        public             boolean     needTLS;

        /**
         * Double-checked lazy creation of the shared array.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): mId empty and needTLS false.
         */
        public QNegotiationResponse() {
            this.clear();
        }
        /**
         * Resets both fields; false is the default that writeTo leaves out.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse clear() {

            this.mId = "";

            this.needTLS        = false;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes mId when non-empty, then needTLS only when it is true.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }
            // A true needTLS encodes as tag 16 followed by byte 1, two bytes.
            if (this.needTLS) {
                output.writeBool(2, this.needTLS);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo, adding 2 bytes for a true needTLS.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (this.needTLS) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.needTLS);
            }

            return size;
        }

        /**
         * Tag 10 is mId and tag 16 is needTLS; other tags are skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;

                    case 16:
                        this.needTLS = input.readBool();

                }
            }
        }

        /**
         * Parses a complete byte array into a new reply.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse(), data);
        }

        /**
         * Parses from a positioned stream until tag 0 or an end-group tag.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiationResponse().mergeFrom(input);
        }
    }

    /**
     * Negotiation request with mId (field 1) and supportTLS (field 2), the same layout as
     * QNegotiationResponse; the envelope case, 15 or 16, tells the two apart.
     */
    final class QNegotiation extends MessageNano {

        /**
         * Zero-length array returned by emptyArray().
         */
        private static volatile com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation[] _emptyArray;
        public String  mId;
        public boolean supportTLS;

        /**
         * Builds the shared empty array once under the library lock.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray =
                                new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Starts from clear(): mId empty and supportTLS false.
         */
        public QNegotiation() {
            this.clear();
        }
        /**
         * Resets both fields and sets cachedSize to -1.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation clear() {

            this.mId = "";

            this.supportTLS        = false;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Writes mId when non-empty, then supportTLS only when it is true.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.mId.equals("")) {
                output.writeString(1, this.mId);
            }
            if (this.supportTLS) {
                output.writeBool(2, this.supportTLS);
            }
            super.writeTo(output);
        }

        /**
         * Mirrors writeTo. Example: mId "n" with supportTLS true gives 3 + 2 = 5 bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.mId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.mId);
            }

            if (this.supportTLS) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.supportTLS);
            }

            return size;
        }

        /**
         * Tag 10 is mId and tag 16 is supportTLS, with the last occurrence winning; other tags are
         * skipped.
         */
        public com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {

                    case 0:
                        return this;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    case 10:
                        this.mId = input.readString();
                        break;

                    case 16:
                        this.supportTLS = input.readBool();

                }
            }
        }

        /**
         * Parses a complete byte array into a new QNegotiation.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation(), data);
        }

        /**
         * Parses a QNegotiation from a positioned stream.
         */
        public static com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation parseFrom(
                CodedInputByteBufferNano input) throws IOException {
            return
                    new com.iqiyi.hcim.proto.nano.ProtoPackets.QNegotiation().mergeFrom(input);
        }
    }

}
