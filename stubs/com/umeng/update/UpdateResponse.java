package com.umeng.update;

/**
 * Stand-in for the update SDK, which can't be had here: what the update server answered.
 */
public class UpdateResponse {
	public final int versionCode;

	public UpdateResponse(int versionCode) {
		this.versionCode = versionCode;
	}
}
