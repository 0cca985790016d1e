package kr.re.etri.hywai.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the radio's SMS sending: each text message the app sends is kept (and printed by
 * the start) as "NUMBER: TEXT".
 */
@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
	public static final List<String> sent = new CopyOnWriteArrayList<String>();

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		sent.add(destinationAddress + ": " + text);
		if (Host.print) {
			System.out.println("sms sent to " + destinationAddress + ": " + text);
		}
	}
}
