/*
 * Stand-in for the game's C++ engine (not available here): a Robolectric shadow of NTJniHelper's
 * native methods. Each call prints one line, "engine <- sendMsgComplete(10)", and is kept for tests.
 */
package com.nt.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(NTJniHelper.class)
public class ShadowNTJniHelper {

	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void toRegisterName(String name) {
		engine("toRegisterName(" + name + ")");
	}

	@Implementation
	protected static void isMsgSend(int isSend) {
		engine("isMsgSend(" + isSend + ")");
	}

	@Implementation
	protected static void sendMsgComplete(int type) {
		engine("sendMsgComplete(" + type + ")");
	}

	@Implementation
	protected static void shareComplete(String path) {
		engine("shareComplete(" + path + ")");
	}

	private static void engine(String call) {
		System.out.println("engine <- " + call);
		calls.add(call);
	}
}
