package kr.re.etri.hywai.host;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.provider.Telephony;
import android.telephony.SmsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the radio's SMS sending: each text message the app sends is kept (and printed by
 * the start) as "NUMBER: TEXT", and written into the SMS store's sent folder as a phone's system
 * does.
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
		ContentValues message = new ContentValues();
		message.put(Telephony.Sms.ADDRESS, destinationAddress);
		message.put(Telephony.Sms.BODY, text);
		message.put(Telephony.Sms.DATE, System.currentTimeMillis());
		message.put(Telephony.Sms.READ, 1);
		message.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.CONTENT_URI, message);
		if (Host.print) {
			System.out.println("sms sent to " + destinationAddress + ": " + text);
		}
	}
}
