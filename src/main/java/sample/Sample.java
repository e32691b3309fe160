/*
 * Shows two uses: starting an update service through intent extras, and opening a dialog that
 * lists activities able to view browsable content.
 */
package sample;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.prisavo.app.SoftUpdateService;
import com.prisavo.player.chooser.ResolveDialog;

import java.util.List;

public class Sample {
	public void startSoftUpdate(Context mContext){
		Intent lIntent=new Intent(mContext, SoftUpdateService.class);
        String lDownLoadDic=null;
        lIntent.putExtra("PACKAGE_NAME", "com.prisavo.live.taiwan.apone");
        // Passes a null save directory, so the extra is present but holds no value.
        lIntent.putExtra("DOWNLOAD_APK_SAVE_DIRECTORY", lDownLoadDic);
        lIntent.putExtra("FORCED_OPEN_DIALOG", false);
        mContext.startService(lIntent);
	}

    public void showPrisavoPlayerList(Context mContext){
        //判断本机是否安装了其他播放器
        List<ResolveInfo> resolveInfos = mContext.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        System.out.println("resolveInfos size "+resolveInfos.size());
        Intent startIntent = new Intent();
        startIntent.setData(null);
        // The dialog gets every matched activity and an intent with no data to launch.
        ResolveDialog resolveDialog = new ResolveDialog(mContext, resolveInfos, startIntent);
        resolveDialog.show();
    }
}
