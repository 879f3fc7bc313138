/*
 * update works out the status and calls the listener before it returns, whereas the SDK's update
 * asks its server in the background and reports later.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the update SDK, whose update server can't be had here. The server's latest
 * versionCode is the system property umeng.update.versionCode: absent, the check times out.
 * Nothing is downloaded.
 */
public class UmengUpdateAgent {
	public static final String SERVER_VERSION_CODE = "umeng.update.versionCode";

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;
	private static UmengDownloadListener downloadListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void update(Context context) {
		int status;
		UpdateResponse response = null;
		String latest = System.getProperty(SERVER_VERSION_CODE);
		if (updateOnlyWifi && !isWifi(context)) {
			status = 2;
		} else if (latest == null) {
			status = 3;
		} else {
			response = new UpdateResponse(Integer.parseInt(latest.trim()));
			status = response.versionCode > getVersionCode(context) ? 0 : 1;
		}
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
		if (status == 0 && updateAutoPopup) {
			showUpdateDialog(context, response);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("Update")
				.setMessage("Version " + response.versionCode + " is available.")
				.setPositiveButton("Update", button(5))
				.setNegativeButton("Ignore", button(6))
				.setNeutralButton("Not now", button(7))
				.show();
	}

	private static DialogInterface.OnClickListener button(final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
			}
		};
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
