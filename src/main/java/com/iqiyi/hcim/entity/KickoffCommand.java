/*
 * Models the command received when another device takes over this login, holding the kicking
 * device as an OnlineDevice and the raw JSON as the command body. It crosses process boundaries as
 * a Parcelable, writing the base command and then the device.
 */
package com.iqiyi.hcim.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class KickoffCommand extends BaseCommand implements Parcelable {

    private OnlineDevice kicker;

    private KickoffCommand(String commandBody, OnlineDevice kickerDevice) {
        super(commandBody);
        kicker = kickerDevice;
    }

    /**
     * 由踢号设备信息创建指令，设备 id 为空时返回 null
     */
    public static KickoffCommand fill(JSONObject kickerJson) {
        KickoffCommand kc = null;
        // Any exception, including one from OnlineDevice.fill, is printed and turns into a null
        // result.
        try{
            OnlineDevice kicker = OnlineDevice.fill(kickerJson);
            if(!TextUtils.isEmpty(kicker.getDeviceId())){
                kc = new KickoffCommand(kickerJson.toString(), kicker);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return kc;
    }

    public OnlineDevice getKicker() {
        return kicker;
    }

    public KickoffCommand setKicker(OnlineDevice kicker) {
        this.kicker = kicker;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in step with the Parcel constructor, which reads the superclass fields first
        // and this device second.
        dest.writeSerializable(this.kicker);
    }

    public static final Creator<KickoffCommand> CREATOR = new Creator<KickoffCommand>() {
        @Override
        public KickoffCommand createFromParcel(Parcel source) {
            return new KickoffCommand(source);
        }

        @Override
        public KickoffCommand[] newArray(int size) {
            return new KickoffCommand[size];
        }
    };

    protected KickoffCommand(Parcel in) {
        super(in);
        this.kicker = (OnlineDevice) in.readSerializable();
    }
}
