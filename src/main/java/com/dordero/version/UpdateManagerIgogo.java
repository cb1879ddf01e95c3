package com.dordero.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dordero.hbapi.HBApiClient;

/**
 * Checks the server for a newer version of the app and tells the user.
 */
public class UpdateManagerIgogo {

	private static UpdateManagerIgogo updateManager = null;

	/**
	 * Bound to the main looper, so results posted from the worker thread update dialogs and toasts
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily created under the class lock, so every caller shares one instance and one Handler.
	 */
	public static synchronized UpdateManagerIgogo getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManagerIgogo();
		}
		return updateManager;
	}

	private UpdateManagerIgogo() {
	}

	/**
	 * Asks HBApiClient.getUpdateInfo on a worker thread. A new version is shown in a dialog with
	 * its message and download url, whose button opens the url. With isShowMsg the check shows a
	 * progress dialog, and "no update" is also told; without it only a new version is shown.
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		final ProgressDialog progress;
		if (isShowMsg) {
			// The dialog cannot be cancelled (last argument false), so the user waits until the
			// result is posted.
			progress = ProgressDialog.show(context, null, "正在检测，请稍后...", true, false);
		} else {
			progress = null;
		}
		new Thread() {
			@Override
			public void run() {
				// This runs on the worker thread. A null info is treated by showResult as no new
				// version.
				final UpdataInfo info = HBApiClient.getUpdateInfo();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// progress is non-null only when isShowMsg is set.
						if (progress != null && progress.isShowing()) {
							try {
								progress.dismiss();
							} catch (IllegalArgumentException e) {
								// The window that held the dialog is already gone.
							}
						}
						showResult(context, info, isShowMsg);
					}
				});
			}
		}.start();
	}

	private void showResult(final Context context, final UpdataInfo info, boolean isShowMsg) {
		// A screen closed during the check has no window left for a dialog.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// A null info, a null url and an empty url all mean there is no new version.
		if (info == null || info.getUrl() == null || info.getUrl().length() < 1) {
			if (isShowMsg) {
				Toast.makeText(context, "您当前已经是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		String message = info.getDescription() + "\n\n下载地址：" + info.getUrl();
		new AlertDialog.Builder(context)
				.setTitle("软件版本更新")
				.setMessage(message)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
						// NEW_TASK lets the view be started from a context that is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
