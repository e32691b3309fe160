package com.iqiyi.nexus.filter;

import android.text.TextUtils;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.CodeUtils;

/**
 * Matches a message whose payload id equals oneId exactly.
 */
public class IdFilter implements QiyiOneFilter {

    private final String oneId;

    public IdFilter(String oneId){
        this.oneId = oneId;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage one) {
        try {
            CodeUtils.checkNotNull(one);
            String key = null;
            // Element case values select which payload carries the id.
            switch (one.getElementCase()){
                case 4:{
                    // If the case is set but its payload is missing, the check throws, the catch
                    // below logs it, and accept returns false.
                    CodeUtils.checkNotNull(one.getAuth());
                    key = one.getAuth().mId;
                    break;
                }
                case 5:{
                    CodeUtils.checkNotNull(one.getAuthrsp());
                    key = one.getAuthrsp().mId;
                    break;
                }
                case 2:{
                    CodeUtils.checkNotNull(one.getMsg());
                    key = one.getMsg().mId;
                    break;
                }
                case 3:{
                    CodeUtils.checkNotNull(one.getMsgrsp());
                    key = one.getMsgrsp().mId;
                    break;
                }
                case 8:{
                    CodeUtils.checkNotNull(one.getCmd());
                    key = one.getCmd().mId;
                    break;
                }
                case 9:{
                    CodeUtils.checkNotNull(one.getCmdrsp());
                    key = one.getCmdrsp().mId;
                    break;
                }
                case 10:{
                    CodeUtils.checkNotNull(one.getError());
                    key = one.getError().mId;
                    break;
                }
                case 11:{
                    CodeUtils.checkNotNull(one.getLogout());
                    key = one.getLogout().mId;
                    break;
                }
                case 12:{
                    CodeUtils.checkNotNull(one.getLogoutrsp());
                    key = one.getLogoutrsp().mId;
                    break;
                }
                case 6:{
                    CodeUtils.checkNotNull(one.getPing());
                    key = one.getPing().mId;
                    break;
                }
                case 7:{
                    CodeUtils.checkNotNull(one.getPong());
                    key = one.getPong().mId;
                    break;
                }
                case 16:{
                    CodeUtils.checkNotNull(one.getNegrsp());
                    key = one.getNegrsp().mId;
                    break;
                }
            }
           return TextUtils.equals(key,oneId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
