package com.peldario.joystick.u3d;

import android.view.KeyEvent;

/**
 * Holds one player's D-pad state so that a release coming too soon after its press can be held
 * back and sent later by the polling thread.
 */
public class BXPlayerKeyPadUpdate {
	private int keyCode;
	private int playerId;
	private int type;

	// 是否有延迟发送的抬起按键
	private boolean playerKeyUpdate;
	// 抬起按键被延迟的时间
	private long playerKeyUpdateTime;
	// 被延迟的抬起按键
	private int playerKeyUpdateCode;
	// 按键按下的时间
	private long playerKeyTime;

	public boolean isPlayerKeyUpdate() {
		return playerKeyUpdate;
	}

	public void setPlayerKeyUpdate(boolean playerKeyUpdate) {
		this.playerKeyUpdate = playerKeyUpdate;
	}

	public long getPlayerKeyUpdateTime() {
		return playerKeyUpdateTime;
	}

	public void setPlayerKeyUpdateTime(long playerKeyUpdateTime) {
		this.playerKeyUpdateTime = playerKeyUpdateTime;
	}

	public int getPlayerKeyUpdateCode() {
		return playerKeyUpdateCode;
	}

	public long getPlayerKeyTime() {
		return playerKeyTime;
	}

	public void setPlayerKeyTime(long playerKeyTime) {
		this.playerKeyTime = playerKeyTime;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getPlayerId() {
		return playerId;
	}

	public int getType() {
		return type;
	}

	// 40毫秒
	public static final long UPDATE_DELAY_TIME = 20 * 2;

	/**
	 * Only D-pad keys and center are recorded. The press time is what isCurrentKeyUpdate measures
	 * against. Always returns false.
	 */
	public boolean startKeyPadUpdate(int pKeyCode, int pPlayerId, int pType) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:// 19
		case KeyEvent.KEYCODE_DPAD_DOWN:// 20
		case KeyEvent.KEYCODE_DPAD_LEFT:// 21
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 22
		case KeyEvent.KEYCODE_DPAD_CENTER:// 23
			// 记录按键信息
			keyCode = pKeyCode;
			playerId = pPlayerId;
			type = pType;

			setPlayerKeyTime(System.currentTimeMillis());

			break;
		default:
			break;

		}
		return false;
	}

	/**
	 * Returns true when the release is held back, and the caller then sends nothing. Only the last
	 * pressed key's release is held. For example, a press at t=1000 and a key-up at t=1030 gives
	 * 30 < 40, so it is held. At t=1050 it is sent right away.
	 */
	public synchronized boolean isCurrentKeyUpdate(int pKeyCode, int pPlayerId, int pType) {
		boolean isUpdate = true;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:// 19
		case KeyEvent.KEYCODE_DPAD_DOWN:// 20
		case KeyEvent.KEYCODE_DPAD_LEFT:// 21
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 22
		case KeyEvent.KEYCODE_DPAD_CENTER:// 23
			// 按下后过快抬起时，延迟发送抬起按键
			if (pKeyCode == keyCode && (System.currentTimeMillis() - getPlayerKeyTime()) < UPDATE_DELAY_TIME) {
				playerKeyUpdateCode = pKeyCode;
				setPlayerKeyUpdate(true);
				setPlayerKeyUpdateTime(System.currentTimeMillis());
			} else {
				isUpdate = false;
			}
			break;
		default:
			isUpdate = false;
			break;

		}

		return isUpdate;
	}

	public synchronized boolean isDelayKeyPadTimeOver() {
		if (isPlayerKeyUpdate()) {
			// The test is strictly greater than 40, so a check at exactly 40 ms waits for the next
			// poll.
			if ((System.currentTimeMillis() - getPlayerKeyUpdateTime()) > UPDATE_DELAY_TIME) {
				// 延迟时间已过，重置按键更新状态
				setPlayerKeyUpdate(false);
				return true;
			}
		}
		return false;
	}

}
