/*
 * Stand-in for the radio and carrier billing (not available under Robolectric): a shadow of SmsManager
 * that gives the default manager a subscription, so that long texts divide, and answers each text sent
 * as carrier billing does when unpaid: its sent intent fires with RESULT_ERROR_GENERIC_FAILURE.
 */
package com.nt.common;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(SmsManager.class)
public class ShadowSmsManager {

	public static final List<String> sentTexts = new CopyOnWriteArrayList<String>();

	@Implementation
	protected int getSubscriptionId() {
		return 1;
	}

	@Implementation
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) throws PendingIntent.CanceledException {
		System.out.println("sms -> " + destinationAddress + ": " + text.length() + " chars, unpaid");
		sentTexts.add(text);
		sentIntent.send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
	}
}
