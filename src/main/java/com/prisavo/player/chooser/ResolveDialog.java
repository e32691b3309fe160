/*
 * Shows a dialog listing the labels of the given resolved activities. Picking one aims the
 * caller's intent at that activity's package and class, starts it through ActivityIntentUtil and
 * closes the dialog.
 */
package com.prisavo.player.chooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.prisavo.tools.component.ActivityIntentUtil;

import java.util.List;

/**
 * 列出可用的播放器，选中后用给定的 intent 启动它
 */
public class ResolveDialog {
	private final AlertDialog mDialog;

	public ResolveDialog(final Context context, final List<ResolveInfo> resolveInfos, final Intent intent) {
		PackageManager pm = context.getPackageManager();
		CharSequence[] labels = new CharSequence[resolveInfos.size()];
		for (int i = 0; i < labels.length; i++) {
			// labels and resolveInfos share indexes, so the clicked position maps straight back to
			// its entry.
			labels[i] = resolveInfos.get(i).loadLabel(pm);
		}
		mDialog = new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityInfo chosen = resolveInfos.get(which).activityInfo;
				// This changes the passed intent itself, so the caller's object stays aimed at the
				// chosen activity.
				intent.setClassName(chosen.packageName, chosen.name);
				ActivityIntentUtil.startActivity(context, intent);
				dialog.dismiss();
			}
		}).create();
	}

	public void show() {
		mDialog.show();
	}
}
