package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer. The engine is not here, so each message meant for the game
 * is printed as "UnitySendMessage <object>.<method>: <text>".
 */
public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}
