/*
 * Accepts a QYOneMessage whose element case equals the type number given at construction, such as
 * a field-number constant; any exception while checking is printed and yields false.
 */
package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.hcim.utils.CodeUtils;

public class TypeFilter implements QiyiOneFilter {

    private final int type;

    public TypeFilter(int type){
        this.type = type;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage one) {
        boolean pass = false;
        try {
            CodeUtils.checkNotNull(one);
            if(type == one.getElementCase()){
                pass = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return pass;
    }
}
