package com.unity3d.player;

/**
 * Stand-in for the Unity engine, which can't be had here: each message sent to a Unity object is
 * printed as one line on standard output.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
