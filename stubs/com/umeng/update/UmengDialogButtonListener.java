package com.umeng.update;

/**
 * Stand-in for the update SDK, which can't be had here: told which update dialog button was
 * clicked. 5: update; 6: ignore; 7: not now.
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
