package com.umeng.update;

/**
 * Stand-in for the update SDK, which can't be had here: told how a download goes. This stand-in
 * downloads nothing, so it is never called.
 */
public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
