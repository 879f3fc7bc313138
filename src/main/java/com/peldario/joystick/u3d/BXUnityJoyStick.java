/*
 * Passes Android gamepad input to Unity by calling UnityPlayer.UnitySendMessage on the
 * "BXJoystick" object with semicolon-separated strings. init must run first: it sets up the
 * joystick SDK, creates one BXPlayerKeyPadUpdate per player and starts a polling thread. onKeyDown
 * records when a D-pad key was pressed. onKeyUp asks that player's object whether the release came
 * too soon, and if so holds it back instead of sending it. The polling thread later sends each
 * held release once its delay has passed. Player ids from BXJoyStick index the per-player array.
 */
package com.peldario.joystick.u3d;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.peldario.baxajoystick.BXJoyStick;
import com.peldario.baxajoystick.mode.player.BXPlayer;
import com.unity3d.player.UnityPlayer;

public class BXUnityJoyStick {
	/**
	 * Sizes both the SDK and the per-player array, so every player id used as an index must be
	 * below this value.
	 */
	public static int playerNum = 4;

	/**
	 * Computed once when the class loads. Changing playerNum later does not update it.
	 */
	public static String playerNumStr = playerNum + "";

	public static void init(Context context) {
		BXJoyStick.init(context, playerNum);
		playerPadKeyUpdate = new BXPlayerKeyPadUpdate[playerNum];

		for (int i = 0; i < playerPadKeyUpdate.length; i++) {
			playerPadKeyUpdate[i] = new BXPlayerKeyPadUpdate();
		}

		// The loop never exits. An interrupt is printed and polling continues, and each call to
		// init starts one more such thread.
		joyStickThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					updateJoyStickThread();
					try {
						// A held release goes out at the first poll more than 40 ms after it was
						// held. For example, a release held at t=1030 is sent at the first poll
						// after t=1070.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});

		joyStickThread.start();
	}

	private static Thread joyStickThread;

	/**
	 * Runs on the polling thread. isDelayKeyPadTimeOver clears the held flag when it returns true,
	 * so each held release is sent once.
	 */
	public static void updateJoyStickThread() {
		for (int i = 0; i < playerNum; i++) {
			BXPlayerKeyPadUpdate playerPadUpdate = playerPadKeyUpdate[i];
			if (playerPadUpdate.isDelayKeyPadTimeOver()) {
				// The message carries the Android keycode of the held release, not the getUnityKey
				// value. This matches only because D-pad codes 19–23 are the same in both.
				String pCode = playerPadUpdate.getPlayerKeyUpdateCode() + "";
				// The player id and type come from that player's last recorded D-pad press, not
				// from the release event.
				String pId = playerPadUpdate.getPlayerId() + "";
				String tId = playerPadUpdate.getType() + "";
				UnityPlayer.UnitySendMessage("BXJoystick", "ReceiveAnyUpKey",
						pCode + ";" + pId + ";" + tId);

			}

		}
	}

	public static void onWindowFocusChanged(boolean b) {
		BXJoyStick.onWindowFocusChanged(b);
	}

	/**
	 * Null until init runs. Calling onKeyDown or onKeyUp before that throws a NullPointerException
	 * when the array is indexed.
	 */
	private static BXPlayerKeyPadUpdate[] playerPadKeyUpdate;

	/**
	 * Generic button codes some pads send for face and shoulder buttons. getUnityKey maps them to
	 * the same Unity values as the standard KeyEvent buttons.
	 */
	private final static int KEYCODE_BUTTON_1_Y = KeyEvent.KEYCODE_BUTTON_1;
	private final static int KEYCODE_BUTTON_2_B = KeyEvent.KEYCODE_BUTTON_2;
	private final static int KEYCODE_BUTTON_3_A = KeyEvent.KEYCODE_BUTTON_3;
	private final static int KEYCODE_BUTTON_4_X = KeyEvent.KEYCODE_BUTTON_4;
	private final static int KEYCODE_BUTTON_5_L2 = KeyEvent.KEYCODE_BUTTON_5;
	private final static int KEYCODE_BUTTON_6_R2 = KeyEvent.KEYCODE_BUTTON_6;
	private final static int KEYCODE_BUTTON_7_L1 = KeyEvent.KEYCODE_BUTTON_7;
	private final static int KEYCODE_BUTTON_8_R1 = KeyEvent.KEYCODE_BUTTON_8;

	/**
	 * Values sent to Unity. The D-pad, back and menu values are the same numbers as their Android
	 * keycodes.
	 */
	private static final int UNITY_B = 97;
	private static final int UNITY_A = 96;
	private static final int UNITY_X = 99;
	private static final int UNITY_Y = 100;
	private static final int UNITY_L1 = 102;
	private static final int UNITY_R1 = 104;
	private static final int UNITY_L2 = 103;
	private static final int UNITY_R2 = 105;
	private static final int UNITY_THUMBL = 106;
	private static final int UNITY_THUMBR = 107;
	private static final int UNITY_BUTTON_START = 108;
	private static final int UNITY_BUTTON_SELECT = 109;
	private static final int UNITY_BUTTON_MODE = 110;
	private static final int UNITY_UP = 19;
	private static final int UNITY_DOWN = 20;
	private static final int UNITY_LEFT = 21;
	private static final int UNITY_RIGHT = 22;
	private static final int UNITY_ENTER = 23;
	private final static int UNITY_BACK = 4;
	private final static int UNITY_MENU = 82;

	// 将手柄按键映射为发给Unity的键值，不支持的按键返回-1
	private static int getUnityKey(int pKeyCode) {
		// -1 marks an unsupported key. Both key handlers then return false, so the event is not
		// consumed.
		int pKey = -1;
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			pKey = UNITY_UP;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			pKey = UNITY_DOWN;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			pKey = UNITY_LEFT;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			pKey = UNITY_RIGHT;
			break;
		case KeyEvent.KEYCODE_BACK:
		// Escape is treated the same as back.
		case KeyEvent.KEYCODE_ESCAPE:// 111
			pKey = UNITY_BACK;
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
		case KEYCODE_BUTTON_3_A:// 190
			pKey = UNITY_A;
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
		case KEYCODE_BUTTON_2_B:// 189
			pKey = UNITY_B;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
		case KEYCODE_BUTTON_4_X:
			pKey = UNITY_X;
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KEYCODE_BUTTON_1_Y:
			pKey = UNITY_Y;
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
		case KEYCODE_BUTTON_7_L1:
			pKey = UNITY_L1;
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
		case KEYCODE_BUTTON_8_R1:
			pKey = UNITY_R1;
			break;
		case KeyEvent.KEYCODE_BUTTON_L2:
		case KEYCODE_BUTTON_5_L2:
			pKey = UNITY_L2;
			break;
		case KeyEvent.KEYCODE_BUTTON_R2:
		case KEYCODE_BUTTON_6_R2:
			pKey = UNITY_R2;
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
			pKey = UNITY_THUMBL;
			break;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
			pKey = UNITY_THUMBR;
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			pKey = UNITY_BUTTON_START;
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			pKey = UNITY_BUTTON_SELECT;
			break;
		case KeyEvent.KEYCODE_BUTTON_MODE:
			pKey = UNITY_BUTTON_MODE;
			break;
		// Enter and D-pad centre both map to 23.
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:// 23
			pKey = UNITY_ENTER;
			break;
		case KeyEvent.KEYCODE_MENU:
			pKey = UNITY_MENU;
			break;
		}
		return pKey;
	}

	/**
	 * Events from devices BXJoyStick does not know as a player, and keys getUnityKey does not map,
	 * return false. Only D-pad keys can be held back. Other mapped keys are always sent right
	 * away.
	 */
	public static boolean onKeyUp(int keyCode, KeyEvent event) {
		BXPlayer play = BXJoyStick.getPlayer(event.getDeviceId());
		if (play != null) {
			int playerId = play.getPlayerId();
			int typeId = play.getDeviceType();
			int pKey = getUnityKey(keyCode);
			if (pKey != -1) {
				BXPlayerKeyPadUpdate padUpdate = playerPadKeyUpdate[playerId];
				// A held release is consumed here without any message, and the polling thread
				// sends it later.
				if (padUpdate.isCurrentKeyUpdate(keyCode, playerId, typeId)) {
					return true;
				}
				String pCode = pKey + "";
				String pId = playerId + "";
				String tId = typeId + "";

				UnityPlayer.UnitySendMessage("BXJoystick", "ReceiveAnyUpKey",
						pCode + ";" + pId + ";" + tId);
				return true;
			}
		}
		return false;
	}

	/**
	 * The press time is recorded before the down message is sent, so a quick release can be
	 * compared against it. The message is "unityKey;playerId;deviceType", so A on player 1 starts
	 * with "96;1;".
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event) {

		BXPlayer play = BXJoyStick.getPlayer(event.getDeviceId());
		if (play != null) {
			int playerId = play.getPlayerId();
			int typeId = play.getDeviceType();
			int pKey = getUnityKey(keyCode);
			String pCode, pId, tId;
			if (pKey != -1) {
				BXPlayerKeyPadUpdate padUpdate = playerPadKeyUpdate[playerId];
				padUpdate.startKeyPadUpdate(keyCode, playerId, typeId);
				pCode = pKey + "";
				pId = playerId + "";
				tId = typeId + "";

				UnityPlayer.UnitySendMessage("BXJoystick", "ReceiveAnyDownKey",
						pCode + ";" + pId + ";" + tId);
				return true;
			}

		}
		return false;
	}

	/**
	 * BXJoyStick resolves which player the motion belongs to. If there is none, false is returned
	 * and the event is not consumed.
	 */
	public static boolean onGenericMotionEvent(MotionEvent event) {
		BXPlayer play = BXJoyStick.onGenericMotionEvent(event);
		if (play == null) {
			System.out.println("手柄SDK JoyStickPlay == null");
			return false;
		} else {
			int playId = play.getPlayerId();
			// 摇杆值保留两位小数
			String maxisX = Math.round(play.getMaxisX() * 100) / 100f + "";
			String maxisY = Math.round(play.getMaxisY() * 100) / 100f + "";
			String maxisRightX = Math.round(play.getMaxisRightX() * 100) / 100f
					+ "";
			String maxisRightY = Math.round(play.getMaxisRightY() * 100) / 100f
					+ "";
			System.out.println("摇杆武器 maxisX==" + maxisX);
			System.out.println("摇杆武器 maxisY==" + maxisY);
			String pId = playId + "";
			// The fields are left x, left y, player id, right x and right y. The player id sits in
			// the middle, not second as in the key messages.
			UnityPlayer.UnitySendMessage("BXJoystick", "ReceiveAnyAxis",
					maxisX + ";" + maxisY + ";" + pId + ";" + maxisRightX
							+ ";" + maxisRightY);
			return true;
		}
	}

}
