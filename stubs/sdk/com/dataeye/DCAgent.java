/*
 * Stand-in for the DataEye analytics agent (not available here): the one member this project calls.
 */
package com.dataeye;

public class DCAgent {

	public static void onKillProcessOrExit() {
		System.out.println("analytics <- onKillProcessOrExit");
	}
}
