package kr.re.etri.hywai.main.impl.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import kr.re.etri.hywai.main.impl.util.CallerId;
import kr.re.etri.hywai.main.impl.util.EncodedStringValue;
import kr.re.etri.hywai.main.impl.util.PduHeaders;
import kr.re.etri.hywai.main.impl.util.PduParser;
import kr.re.etri.hywai.messaging.MMSSubscriber;
import kr.re.etri.hywai.messaging.OnIncomingMMS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief OnIncomingMMSImpl.java
 * class for Messaging module
 * 
 * @class OnIncomingMMSImpl
 * implementor class for OnIncomingMMS API
 */

public class OnIncomingMMSImpl extends BroadcastReceiver implements
		OnIncomingMMS {
	@SuppressWarnings("unused")
	private static final String TAG = OnIncomingMMSImpl.class.getSimpleName();

	@SuppressWarnings("unused")
	private Context context;

	/* MMS Subscriber HashMap */
	public HashMap<String, MMSSubscriber> mMMSSubscribers = new HashMap<String, MMSSubscriber>();

	public OnIncomingMMSImpl(Context context) {
		this.context = context;
	}

	private static final String MMS_RECEIVED_ACTION = "android.provider.Telephony.WAP_PUSH_RECEIVED";
	private static final String DATA_TYPE_MMS = "application/vnd.wap.mms-message";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing is parsed while no subscriber is registered.
		if (mMMSSubscribers.size() == 0) {
			return;
		}
		// check to see if this intent is acceptable
		if (!MMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		// Only WAP pushes whose MIME type exactly matches the MMS type are parsed.
		if (!DATA_TYPE_MMS.equals(intent.getType())) {
			return;
		}
		// get WAP Push
		// intent is a BroadCast Intent
		PduParser pduParser = new PduParser();
		PduHeaders pduHeaders = pduParser.parseHeaders(intent
				.getByteArrayExtra("data"));

		// A null result means the push data could not be parsed, so the intent is dropped.
		if (pduHeaders == null) {
			android.util.Log.e(TAG, "Couldn't parse headers for WAP PUSH.");
			return;
		}
		int type = pduHeaders.getMessageType();

		android.util.Log.d(TAG,
				"WAP PUSH message type: 0x" + Integer.toHexString(type));

		// Only notification indications are handled; every other message type is ignored.
		switch (type) {
		/*
		 * A MESSAGE_TYPE_NOTIFICATION_IND indicates that there's a multimedia
		 * message waiting to be downloaded from the relevant MMSC. Its sender
		 * is handed to each subscriber whose phone number filter is empty or
		 * matches.
		 */
		case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
			CallerId cid = CallerId.create(context);
			EncodedStringValue origin = pduHeaders.getFrom();
			if (origin != null) {
				String number = cid.buildCallerIdString(origin.getString());
				android.util.Log.d(TAG, number);
				for (MMSSubscriber mms : mMMSSubscribers.values()) {
					if (mms.phoneNumber.equals("") || number.equals(mms.phoneNumber)) {
						JSONObject res = new JSONObject();
						try {
							res.put("id", mms.id);
							res.put("phoneNumber", number);
						} catch (JSONException e) {
						}
						mms.onCallback(res.toString());
					}
				}
			}
			break;
		}

	}

	/**
	 * The rules are that ids are unique, an exclusive subscriber is accepted only into an empty
	 * map, and nothing more is accepted once an exclusive one is present.
	 */
	public void subscribe(MMSSubscriber mmsSubscriber) throws Exception {
		if (mMMSSubscribers.containsKey(mmsSubscriber.id)) {
			throw new Exception("failed:id is duplicated.");
		}
		// 이미 배타적 모드가 설정이 되어있는 경우
		if (mmsSubscriber.isExclusive) {
			if (mMMSSubscribers.size() > 0) {
				throw new Exception("failed:cannot accept current exclusive mode");
			}
		} else {
			for (MMSSubscriber subscriber : mMMSSubscribers.values()) {
				if (subscriber.isExclusive) {
					throw new Exception("failed:already exists exclusive TRUE mode");
				}
			}
		}

		mMMSSubscribers.put(mmsSubscriber.id, mmsSubscriber);
	}

	/**
	 * An unknown id is ignored without error.
	 */
	public void unsubscribe(String id) {
		if (mMMSSubscribers.containsKey(id)) {
			mMMSSubscribers.remove(id);
		}
	}

}
