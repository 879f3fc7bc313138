/*
 * onCreate publishes the activity through the static instance, initialises BXUnityJoyStick and
 * starts an update check. After that, each key and generic motion event goes to BXUnityJoyStick
 * first and reaches the Activity's own handling only when the bridge returns false. Each focus
 * change is passed on to the bridge after super has run.
 */
package com.peldario.bombermantvTwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.peldario.joystick.u3d.BXUnityJoyStick;

/**
 * The game's start: passes controller input on to Unity and runs the update check.
 */
public class MainActivity extends Activity {
	public static MainActivity instance = null;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		BXUnityJoyStick.init(this);
		new UmUpdateSDK(this).updateVersion();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return BXUnityJoyStick.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return BXUnityJoyStick.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return BXUnityJoyStick.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		BXUnityJoyStick.onWindowFocusChanged(hasFocus);
	}
}
