/*
 * Runs an in-app update check through the update agent. The constructor stores the Context that
 * both the check and the update dialog use. updateVersion sets the agent's flags and its result,
 * dialog-button and download listeners, then starts the check with update(context).
 */
package com.peldario.bombermantvTwo;

import android.content.Context;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmUpdateSDK {
	/**
	 * Set only by the constructor. It is read later inside the update callback, so it must still
	 * be usable when the result arrives.
	 */
	private Context context = null;

	public UmUpdateSDK(Context _context) {
		System.out.println("友盟 Context");
		this.context = _context;
	}

	/**
	 * Every setting here goes through static setters on the agent, so it applies to the whole
	 * agent and not to this instance.
	 */
	public void updateVersion() {

		System.out.println("友盟 更新");
		// 清除下载监听
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setUpdateOnlyWifi(true);// 设置是否只在连Wi-Fi时才弹出升级对话框
		// With auto popup off, the dialog appears only through the explicit showUpdateDialog call
		// in the status 0 branch below.
		UmengUpdateAgent.setUpdateAutoPopup(false);// 设置是否自动弹出升级对话框
		// 设置监听友盟更新的回调
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				System.out.println("友盟 更新 = " + updateStatus);
				// Any status other than 0 to 3 matches no case and is only printed.
				switch (updateStatus) {
				case 0: {// 有更新
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					System.out.println("友盟 有更新 ");
					break;
				}
				case 1: {// 无更新
					System.out.println("友盟 没有更新 ");
					break;
				}
				case 2: {// 无WIFI
					System.out.println("友盟 WIFI ");
					break;
				}
				case 3: {// 超时
					System.out.println("友盟 超时");
					break;
				}
				}
			}
		});
		// 友盟更新
		UmengUpdateAgent.update(context);
		// 设置更新对话框按钮点击的监听器，不更新则退出游戏
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				System.out.println("友盟 更新 = " + status);
				// Status 5 only logs. Statuses 6 and 7 both close the game, and any other value
				// does nothing.
				switch (status) {
				case 5: {
					System.out.println("友盟 我要更新 ");
					break;
				}
				case 6: {
					System.out.println("友盟 不更新也不让玩 ");
					// Relies on the static MainActivity.instance being set when the button is
					// clicked.
					MainActivity.instance.finish();
					break;
				}
				case 7: {
					System.out.println("友盟 不更新不让玩 ");
					MainActivity.instance.finish();
					break;
				}
				}
			}
		});
		// 设置下载事件监听器
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {
				System.out.println("友盟 download start");
			}

			@Override
			public void OnDownloadUpdate(int progress) {
				System.out.println("友盟 download progress = " + progress + "%");
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				System.out.println("友盟 download file path : " + file);
			}
		});
	}
}
