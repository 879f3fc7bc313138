package com.umeng.update;

/**
 * Stand-in for the update SDK, which can't be had here: told the result of an update check.
 * Status 0: a newer version; 1: none; 2: no Wi-Fi; 3: timed out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
