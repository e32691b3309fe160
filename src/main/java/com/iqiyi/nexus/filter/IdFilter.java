/*
 * Accepts a QYOneMessage only when the id held by whichever payload it carries equals the id given
 * at construction. accept switches on the element case to reach that payload, reads its mId and
 * compares it with the stored id. Any exception raised along the way is printed and the message is
 * rejected, so callers get false rather than an error.
 */
package com.iqiyi.nexus.filter;

import android.text.TextUtils;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.CodeUtils;

public class IdFilter implements QiyiOneFilter {

    /**
     * Id to match, fixed at construction and compared exactly as given, with no trimming or case
     * folding.
     */
    private final String oneId;

    public IdFilter(String oneId){
        this.oneId = oneId;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage one) {
        try {
            CodeUtils.checkNotNull(one);
            // Stays null when the element case matches none of the twelve cases below, so such a
            // message can only match a null oneId.
            String key = null;
            // Element case values select which payload carries the id.
            switch (one.getElementCase()){
                // Every branch follows the same pattern: check the payload the case names, then
                // take its mId. A payload type with no branch here falls through with a null key.
                case ProtoPackets.QYOneMessage.AUTH_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getAuth());
                    key = one.getAuth().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.AUTHRSP_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getAuthrsp());
                    key = one.getAuthrsp().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.MSG_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getMsg());
                    key = one.getMsg().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.MSGRSP_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getMsgrsp());
                    key = one.getMsgrsp().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.CMD_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getCmd());
                    key = one.getCmd().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.CMDRSP_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getCmdrsp());
                    key = one.getCmdrsp().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.ERROR_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getError());
                    key = one.getError().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.LOGOUT_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getLogout());
                    key = one.getLogout().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.LOGOUTRSP_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getLogoutrsp());
                    key = one.getLogoutrsp().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.PING_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getPing());
                    key = one.getPing().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.PONG_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getPong());
                    key = one.getPong().mId;
                    break;
                }
                case ProtoPackets.QYOneMessage.NEGRSP_FIELD_NUMBER:{
                    CodeUtils.checkNotNull(one.getNegrsp());
                    key = one.getNegrsp().mId;
                    break;
                }
            }
           // TextUtils.equals is null-safe and treats two nulls as equal; with oneId "a1", a
           // MSGRSP whose mId is "a1" passes and one whose mId is null fails.
           return TextUtils.equals(key,oneId);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return false;
    }
}
