package kr.re.etri.hywai.main.impl.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.HashMap;

import kr.re.etri.hywai.messaging.OnIncomingSMS;
import kr.re.etri.hywai.messaging.SMSSubscriber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief OnIncomingSMSImpl.java
 * class for Messaging module
 * 
 * @class OnIncomingSMSImpl
 * implementor class for OnIncomingSMS API
 */

public class OnIncomingSMSImpl extends BroadcastReceiver implements
		OnIncomingSMS {
	@SuppressWarnings("unused")
	private static final String TAG = OnIncomingSMSImpl.class.getSimpleName();

	@SuppressWarnings("unused")
	private Context context;

	public OnIncomingSMSImpl(Context context) {
		this.context = context;
	}

	public HashMap<String, SMSSubscriber> mSMSSubscribers = new HashMap<String, SMSSubscriber>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no subscribers, the pdus are not decoded at all.
		if (mSMSSubscribers.size() == 0) {
			return;
		}
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;
		if (bundle != null) {
			// retrieve received sms pdus
			Object[] pdus = (Object[]) bundle.get("pdus");
			// Each element of pdus is the byte[] of one PDU, and each PDU is matched and reported
			// separately, so a message sent in several parts produces one callback per part.
			msgs = new SmsMessage[pdus.length];
			// do iteration on pdus
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				String body = msgs[i].getMessageBody();
				String phoneNumber = msgs[i].getOriginatingAddress();

				// Every matching subscriber is called, in HashMap order, which is unspecified.
				for (SMSSubscriber sms : mSMSSubscribers.values()) {
					// subscribers without body and phone number filters
					// receive every message.
					if (sms.body.equals("") && sms.phoneNumber.equals("")) {
						JSONObject res = new JSONObject();
						try {
							res.put("id", sms.id);
							res.put("body", body);
							res.put("phoneNumber", phoneNumber);
						} catch (JSONException e) {
						}
						// do callback
						sms.onCallback(res.toString());
						continue;
					}
					// body 에 match 되는 string 이 있는경우, phoneNumber 와도 Match 가 이루어
					// 진경우 . 일치하는 매개변수를 가진 콜백 함수 {id, body, phoneNumber} 를 인자로 OnIncoming
					// 함수를 실행한다.
					if (body.indexOf(sms.body) >= 0
							&& (sms.phoneNumber.equals("") || phoneNumber.equals(sms.phoneNumber))) {
						JSONObject res = new JSONObject();
						try {
							res.put("id", sms.id);
							res.put("body", body);
							res.put("phoneNumber", phoneNumber);
						} catch (JSONException e) {
						}
						sms.onCallback(res.toString());
					}
				}
			}
		}
	}

	/**
	 * The same rules apply as for MMS: ids are unique, and an exclusive subscriber excludes all
	 * others.
	 */
	public void subscribe(SMSSubscriber smsSubscriber) throws Exception {
		if (mSMSSubscribers.containsKey(smsSubscriber.id)) {
			throw new Exception("failed:id is duplicated.");
		}
		// 이미 배타적 모드가 설정이 되어있는 경우
		if (smsSubscriber.isExclusive) {
			if (mSMSSubscribers.size() > 0) {
				throw new Exception("failed:cannot accept current exclusive mode");
			}
		} else {
			for (SMSSubscriber subscriber : mSMSSubscribers.values()) {
				if (subscriber.isExclusive) {
					throw new Exception(
							"failed:already exists exclusive TRUE mode");
				}
			}
		}

		mSMSSubscribers.put(smsSubscriber.id, smsSubscriber);
	}

	/**
	 * An unknown id is ignored without error.
	 */
	public void unsubscribe(String id) {
		if (mSMSSubscribers.containsKey(id)) {
			mSMSSubscribers.remove(id);
		}
	}

}
