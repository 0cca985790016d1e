/*
 * Adapts the Android Bluetooth stack to a JSON, polling interface for classic and LE discovery,
 * GATT client requests, RFCOMM sockets and building local GATT objects. Most asynchronous calls
 * follow one pattern: a start method stores a null or false marker in a per-operation map and
 * issues the request, then a callback, receiver or worker thread writes the outcome there, and a
 * get or fetch method reads it, returning null while pending. Addresses must first be reported by
 * discovery into mDeviceMap, and GATT calls need the handle stored by the connection callback.
 * Services, characteristics and descriptors are looked up by string ids held in BidirectionalMap
 * instances.
 */
package kr.re.etri.hywai.main.impl.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import kr.re.etri.hywai.bluetooth.HywaiBluetoothManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most GATT methods check for API 18 (JELLY_BEAN_MR2) and throw HywaiException below it. Socket
 * and discovery methods run at lower levels and guard only the individual calls that need a newer
 * API.
 */
public class BluetoothManagerImpl implements HywaiBluetoothManager {
	public static final String TAG = "BluetoothManager";
	private Context            mContext;
	private BluetoothManager      mBluetoothManager;
	private BluetoothAdapter      mBluetoothAdapter;
	/**
	 * Address to JSON record, written by both the LE scan callback and the classic discovery
	 * receiver and drained by getDiscoveredDevices. The concurrent map lets the callbacks add
	 * entries while getDiscoveredDevices iterates and removes them.
	 */
	private Map<String, JSONObject> mDiscoveredDevices         = new ConcurrentHashMap<String, JSONObject>();
	/**
	 * Reset by startDiscovery. It is set either by the ACTION_DISCOVERY_FINISHED receiver or by
	 * the 12-second timer in ALL mode, whichever runs first.
	 */
	private boolean               isDiscoveryDone           = false;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds this object. That thread must have a Looper, and the delayed LE scan stop in
	 * startDiscovery runs there.
	 */
	private Handler               mHandler                  = new Handler();
	/**
	 * Filled only by the discovery callbacks and keyed by address. Methods that look a device up
	 * here need that address to have been discovered earlier in this instance's life.
	 */
	private Map<String, BluetoothDevice>                      mDeviceMap                    = new HashMap<String, BluetoothDevice>();
	/**
	 * Filled only when the GATT callback reports STATE_CONNECTED and emptied by disconnectGatt.
	 * Its presence is what most GATT methods test before throwing "Device not connected".
	 */
	private Map<String, BluetoothGatt>                        mDeviceGattMap                = new HashMap<String, BluetoothGatt>();
	/**
	 * A null value means an SDP fetch is pending or returned nothing. An array, possibly empty,
	 * means the ACTION_UUID broadcast delivered a result.
	 */
	private Map<String, ParcelUuid[]>                         mDeviceUuidsFetchMap          = new HashMap<String, ParcelUuid[]>();
	/**
	 * False while a service discovery is outstanding, true once onServicesDiscovered has run. A
	 * missing entry is read as false by the getters.
	 */
	private Map<String, Boolean>                              mGattServicesFetchMap         = new HashMap<String, Boolean>();
	/**
	 * Null means an RSSI read is pending. The callback stores the RSSI on success and 0 on any
	 * other status, so callers cannot tell a real 0 from a failure.
	 */
	private Map<String, Integer>                              mRssiFetchMap                 = new HashMap<String, Integer>();
	/**
	 * Null if watchGattConnection was never called, false while the connection is pending, and
	 * true after STATE_CONNECTED. Disconnection does not reset it.
	 */
	private Map<String, Boolean>                              mGattConnectionFetchMap       = new HashMap<String, Boolean>();
	/**
	 * Socket id to socket. createSocket uses address plus UUID text as the id, and
	 * getFetchedAcceptedSocket uses a random UUID string.
	 */
	private Map<String, BluetoothSocket>                      mSocketMap                  = new HashMap<String, BluetoothSocket>();
	/**
	 * Keyed by getFetchWriteId. The pair holds the characteristic object the callback delivered
	 * and its GATT status, and a null value means the read is still pending.
	 */
	private Map<String, Pair<BluetoothGattCharacteristic,Integer>>                 mCharacteristicValueFetchMap = new HashMap<String, Pair<BluetoothGattCharacteristic,Integer>>();
	/**
	 * Same layout as the read map, filled by onCharacteristicWrite after
	 * startWriteCharacteristicValue stores its null marker.
	 */
	private Map<String, Pair<BluetoothGattCharacteristic,Integer>>          mCharacteristicValueWriteMap = new HashMap<String, Pair<BluetoothGattCharacteristic,Integer>>();
	/**
	 * Holds the latest changed characteristic per getFetchWriteId key. The getter resets the entry
	 * to null after reading it, so each stored change is reported once.
	 */
	private Map<String, 
	BluetoothGattCharacteristic>          mCharacteristicValueNotificationMap = new HashMap<String, BluetoothGattCharacteristic>();
	/**
	 * Descriptor read results with GATT status, keyed by the descriptor form of getFetchWriteId.
	 * Null means pending.
	 */
	private Map<String, Pair<BluetoothGattDescriptor,Integer>>                 mDescriptorValueFetchMap  = new HashMap<String, Pair<BluetoothGattDescriptor,Integer>>();
	/**
	 * Descriptor write results. This map is also filled when startCharacteristicValueNotification
	 * writes the client configuration descriptor.
	 */
	private Map<String, Pair<BluetoothGattDescriptor,Integer>>                 mDescriptorValueWriteMap  = new HashMap<String, Pair<BluetoothGattDescriptor,Integer>>();
	/**
	 * Null while startConnectSocket's thread is connecting or after a successful fetch; true or
	 * false once connect() has returned or thrown.
	 */
	private Map<String, Boolean>                      mSocketConnectionMap          = new HashMap<String, Boolean>();
	/**
	 * Keyed by name + uuid. A null entry remains if listenUsingRfcommWithServiceRecord throws, and
	 * stopServerListen skips that case.
	 */
	private Map<String, BluetoothServerSocket>                mServerSocketMap            = new HashMap<String, BluetoothServerSocket>();
	/**
	 * Accepted sockets per name + uuid. They wait here until getFetchedAcceptedSocket moves them
	 * into mSocketMap under fresh ids.
	 */
	private Map<String, LinkedList<BluetoothSocket>>          mServerAcceptedSocketMap    = new HashMap<String, LinkedList<BluetoothSocket>>();
	/**
	 * Service ids, either random UUID strings assigned by toJson or ids chosen by
	 * registerNewService. The reverse direction lets toJson reuse an id for an object it has
	 * already seen.
	 */
	private BidirectionalMap<String, BluetoothGattService> mServiceMap                = new BidirectionalMap<String, BluetoothGattService>();
	private BidirectionalMap<String, BluetoothGattCharacteristic> mCharacteristicMap    = new BidirectionalMap<String, BluetoothGattCharacteristic>();
	private BidirectionalMap<String, BluetoothGattDescriptor>     mDescriptorMap         = new BidirectionalMap<String, BluetoothGattDescriptor>();
	private Map<String, ConcurrentLinkedQueue<byte[]>>        mReadSocketDataBufferListMap = new ConcurrentHashMap<String, ConcurrentLinkedQueue<byte[]>>();
	private BluetoothGattCallback mGattCallback;
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BroadcastReceiver mReceiver;
	/**
	 * The reader thread started for each socket id. stopFetchReadSocketData interrupts the one
	 * stored here.
	 */
	private Map<String, Thread> mReadSocketDataThreadMap = new ConcurrentHashMap<String, Thread>();
	/**
	 * Per-socket byte queue filled by the reader thread and drained by fetchReadSocketData. It is
	 * created on the first startFetchReadSocketData call and reused by later ones.
	 */
	private Map<String, ConcurrentLinkedQueue<Byte>> mReadSocketDataBufferMap = new ConcurrentHashMap<String, ConcurrentLinkedQueue<Byte>>();

	/**
	 * On API 18 and above the constructor builds the shared GATT callback and the LE scan
	 * callback. The classic discovery receiver is built at every level, and none of the three is
	 * registered until a start method is called.
	 */
	@SuppressLint("NewApi")
	public BluetoothManagerImpl(Context context) {
		mContext = context;

		// Null on hardware without Bluetooth. isLeEnabled and isBrEdrEnabled report false in that
		// case, but most other methods dereference the adapter directly.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
				// One callback instance is passed to every connectGatt call. Each handler
				// therefore keys its result by gatt.getDevice().getAddress() or getFetchWriteId,
				// and a polling getter later picks the result up from that key.
				mGattCallback = new BluetoothGattCallback() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onConnectionStateChange(BluetoothGatt gatt, int status,
							int newState) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onConnectionStateChange(gatt, status, newState);
							Log.e(TAG, "ONCONNECTIONSTATECHAGE: " + Integer.toString(newState));
							switch(newState) {
							// This is the only place a GATT handle is stored. Until it runs,
							// startFetchServices and the other GATT calls throw "Device not
							// connected".
							case BluetoothProfile.STATE_CONNECTED:
								// TODO: Differentiate between device that is trying to connect to gatt vs gatt server connections
								// store update wrt gatt server connection state
								mGattConnectionFetchMap.put(gatt.getDevice().getAddress(), true);
								mDeviceGattMap.put(gatt.getDevice().getAddress(), gatt);
								Log.e(TAG, gatt.getDevice().getAddress());
								break;
							case BluetoothProfile.STATE_CONNECTING:
								break;
							// Disconnecting leaves the handle in mDeviceGattMap and the connection
							// flag true. Only disconnectGatt removes the handle.
							case BluetoothProfile.STATE_DISCONNECTED:
								break;
							case BluetoothProfile.STATE_DISCONNECTING:
								break;
							default:
								break;
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onServicesDiscovered(BluetoothGatt gatt, int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onServicesDiscovered(gatt, status);
							Log.e(TAG, "SERVICE DISCOVERED FOR DEVICE: " + gatt.getDevice().getName());
							// The flag is set whatever the status value is. getFetchedServices
							// then returns whatever list the handle holds at that point.
							mGattServicesFetchMap.put(gatt.getDevice().getAddress(), true);
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onCharacteristicRead(BluetoothGatt gatt,
							BluetoothGattCharacteristic characteristic, int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onCharacteristicRead(gatt, characteristic, status);
							try {
								// The status travels with the object so that
								// getFetchedCharacteristicValue can tell success from failure;
								// only GATT_SUCCESS yields a value.
								mCharacteristicValueFetchMap.put(getFetchWriteId(gatt.getDevice().getAddress(), characteristic), new Pair<BluetoothGattCharacteristic, Integer>(characteristic, status));
							} catch (HywaiException e) {
								e.printStackTrace();
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onCharacteristicWrite(BluetoothGatt gatt,
							BluetoothGattCharacteristic characteristic, int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onCharacteristicWrite(gatt, characteristic, status);
							try {
								mCharacteristicValueWriteMap.put(getFetchWriteId(gatt.getDevice().getAddress(), characteristic), new Pair<BluetoothGattCharacteristic, Integer>(characteristic, status));
							} catch (HywaiException e) {
								e.printStackTrace();
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onCharacteristicChanged(BluetoothGatt gatt,
							BluetoothGattCharacteristic characteristic) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onCharacteristicChanged(gatt, characteristic);

							try {
								// A later change overwrites an unread one, so a poller sees only
								// the value current at poll time and not every intermediate
								// change.
								mCharacteristicValueNotificationMap.put(getFetchWriteId(gatt.getDevice().getAddress(), characteristic), characteristic);
							} catch (HywaiException e) {
								e.printStackTrace();
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onDescriptorRead(BluetoothGatt gatt,
							BluetoothGattDescriptor descriptor, int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onDescriptorRead(gatt, descriptor, status);
							try {
								mDescriptorValueFetchMap.put(getFetchWriteId(gatt.getDevice().getAddress(), descriptor), new Pair<BluetoothGattDescriptor, Integer>(descriptor, status));
							} catch (HywaiException e) {
								e.printStackTrace();
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onDescriptorWrite(BluetoothGatt gatt,
							BluetoothGattDescriptor descriptor, int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onDescriptorWrite(gatt, descriptor, status);
							try {
								mDescriptorValueWriteMap.put(getFetchWriteId(gatt.getDevice().getAddress(), descriptor), new Pair<BluetoothGattDescriptor, Integer>(descriptor, status));
							} catch (HywaiException e) {
								e.printStackTrace();
							}
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onReliableWriteCompleted(BluetoothGatt gatt,
							int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onReliableWriteCompleted(gatt, status);
						}
					}

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
					@Override
					public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
							int status) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							super.onReadRemoteRssi(gatt, rssi, status);
							// Failure is recorded as 0 rather than left null, which ends the
							// pending state that startFetchRssi set.
							if (status == BluetoothGatt.GATT_SUCCESS) {
								mRssiFetchMap.put(gatt.getDevice().getAddress(), rssi);
							} else {
								mRssiFetchMap.put(gatt.getDevice().getAddress(), 0);
							}
						}
					}
			};

			// Called once for each advertisement heard. A device heard again replaces its earlier
			// record and refreshes its rssi and scanRecord.
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Log.e(TAG, "LE FOUND: " + device.getName() + ", " + Integer.toString(rssi));
						Log.e(TAG, Integer.toString(device.getType()));
						Log.e(TAG, device.getAddress());
						JSONObject deviceJsonObject = new JSONObject();

						try {
							// "id" and "address" both hold the address, and connectionState is
							// fixed at -1 because scan results carry none. A null getUuids() makes
							// toJsonArray return null, which leaves the "uuids" key out.
							deviceJsonObject.put("address", device.getAddress())
							.put("id", device.getAddress())
							.put("name", device.getName())
							.put("uuids", toJsonArray(device.getUuids()))
							.put("connectionState", -1)
							.put("bluetoothClass", device.getBluetoothClass())
							.put("type", device.getType())
							.put("scanRecord", byteArrayToJsonArray(scanRecord))
							.put("rssi", rssi);
						} catch (JSONException e) {
							Log.e(TAG, "Failed to wrap BluetoothDevice into JSONObject");
							e.printStackTrace();
						}

						// Stored outside the try, so a record that failed partway through JSON
						// building is still published with the keys set before the failure.
						mDiscoveredDevices.put(device.getAddress(), deviceJsonObject);
						mDeviceMap.put(device.getAddress(), device);
					}
				}
			};
		}
		// Handles two actions. ACTION_FOUND builds a record like the LE one, and
		// ACTION_DISCOVERY_FINISHED ends the round and unregisters this receiver. startDiscovery
		// registers it again for the next classic run.
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// EXTRA_RSSI is a short extra, and -1 is used when the intent lacks it.
					int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short)-1);
					int deviceConnectionState = -1;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// Stays -1 when the intent carries no connection state extra.
						deviceConnectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
					}

					Log.e(TAG, "BR/EDR DISCOVERY DEVICE FOUND");

					JSONObject deviceJsonObject = new JSONObject();

					try {
						deviceJsonObject.put("address", device.getAddress())
						.put("id", device.getAddress())
						.put("name", device.getName())
						.put("bluetoothClass", device.getBluetoothClass())
						.put("scanRecord", new JSONArray()) // ScanRecord is not available for BREDR Devices
						.put("rssi", rssi);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							deviceJsonObject.put("uuids", toJsonArray(device.getUuids()));
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							deviceJsonObject.put("type", device.getType());
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							deviceJsonObject.put("connectionState", deviceConnectionState);
						}
					} catch (JSONException e) {
						Log.e(TAG, "Failed to wrap BluetoothDevice into JSONObject");
						e.printStackTrace();
					}

					mDiscoveredDevices.put(device.getAddress(), deviceJsonObject);
					mDeviceMap.put(device.getAddress(), device);
				} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.e(TAG, "DISCOVERY FINISHED");
					// Unregistering here pairs with the registerReceiver in startDiscovery. A
					// second classic discovery needs that registration to happen again.
					isDiscoveryDone = true;
					mContext.unregisterReceiver(mReceiver);
				}
			}
		};

	}

	/**
	 * Matches names case-insensitively to the characteristic permission bit. An unknown name, or
	 * any name below API 18, gives 0, which adds nothing when OR'ed into a mask.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static int convertCharacteristicPermissionStringToInt(String permissionString) {
		int permissionInt = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if(permissionString.equalsIgnoreCase("PERMISSION_READ")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_READ;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_READ_ENCRYPTED")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_READ_ENCRYPTED_MITM")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_WRITE")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_WRITE;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_WRITE_ENCRYPTED")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_WRITE_ENCRYPTED_MITM")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_WRITE_SIGNED")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED;
			} else if(permissionString.equalsIgnoreCase("PERMISSION_WRITE_SIGNED_MITM")) {
				permissionInt = BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM;
			}
		}
		return permissionInt;
	}

	// Find corresponding int value for BLE Characteristic properties
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static int convertCharacteristicPropertyStringToInt(String propertyString) {
		// Unknown names map to 0 and so are dropped when parseCharacteristicProperties(JSONArray)
		// ORs them together.
		int propertyInt = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (propertyString.equalsIgnoreCase("PROPERTY_BROADCAST")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_BROADCAST;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_EXTENDED_PROPS")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_INDICATE")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_INDICATE;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_NOTIFY")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_READ")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_READ;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_SIGNED_WRITE")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_WRITE")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_WRITE;
			} else if (propertyString.equalsIgnoreCase("PROPERTY_WRITE_NO_RESPONSE")) {
				propertyInt = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
			}
		}

		return propertyInt;
	}

	/**
	 * Decodes the mask by testing flags from the largest down and subtracting each one found; this
	 * works only because each flag is a distinct power of two and the tests stay in descending
	 * order. Example: 26 fails 128, 64 and 32, matches NOTIFY 16 leaving 10, WRITE 8 leaving 2,
	 * skips 4, then matches READ 2, giving ["PROPERTY_NOTIFY","PROPERTY_WRITE","PROPERTY_READ"].
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private JSONArray parseCharacteristicProperties(int properties) {
		JSONArray propertyArray = new JSONArray();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Indicate/notify encrypted flags have no constant in the Android API
			if (properties >= 512) {
				propertyArray.put("PROPERTY_INDICATE_ENCRYPTED");
				Log.e(TAG, "UNSUPPORTED CHARACTERISTIC PROPERTY IN ANDROID");
				properties -= 512;
			}
			if (properties >= 256) {
				propertyArray.put("PROPERTY_NOTIFY_ENCRYPTED");
				Log.e(TAG, "UNSUPPORTED CHARACTERISTIC PROPERTY IN ANDROID");
				properties -= 256;
			}
			// The two flags handled above must come first, because both exceed EXTENDED_PROPS
			// (128) and would otherwise satisfy this test.
			if (properties >= BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) {
				propertyArray.put("PROPERTY_EXTENDED_PROPS");
				properties -= BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) {
				propertyArray.put("PROPERTY_SIGNED_WRITE");
				properties -= BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_INDICATE) {
				propertyArray.put("PROPERTY_INDICATE");
				properties -= BluetoothGattCharacteristic.PROPERTY_INDICATE;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
				propertyArray.put("PROPERTY_NOTIFY");
				properties -= BluetoothGattCharacteristic.PROPERTY_NOTIFY;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_WRITE) {
				propertyArray.put("PROPERTY_WRITE");
				properties -= BluetoothGattCharacteristic.PROPERTY_WRITE;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) {
				propertyArray.put("PROPERTY_WRITE_NO_RESPONSE");
				properties -= BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_READ) {
				propertyArray.put("PROPERTY_READ");
				properties -= BluetoothGattCharacteristic.PROPERTY_READ;
			}
			if (properties >= BluetoothGattCharacteristic.PROPERTY_BROADCAST) {
				propertyArray.put("PROPERTY_BROADCAST");
			}
		}
		return propertyArray;
	}

	/**
	 * Inverse of the int version. Names are OR'ed, so duplicates are harmless and unknown names
	 * add 0; an entry that getString rejects is logged and skipped. Example:
	 * ["PROPERTY_READ","PROPERTY_NOTIFY"] gives 2 | 16 = 18.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private int parseCharacteristicProperties(JSONArray propertyArray) {
		int properties = 0;

		for (int i = 0; i < propertyArray.length(); i++) {
			try {
				String property = propertyArray.getString(i);
				int propertyInt = convertCharacteristicPropertyStringToInt(property);
				properties = properties | propertyInt;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "FAILED TO PARSE JSON WHILE GETTING CHARACTERISTIC PERMISSIONS");
				continue;
			}
		}
		return properties;
	}

	/**
	 * Decodes a permission mask in the same descending-subtraction way, from WRITE_SIGNED_MITM
	 * (256) down to READ (1). Example: 17 fails every write-side test above WRITE, matches WRITE
	 * 16 leaving 1, then READ, giving ["PERMISSION_WRITE","PERMISSION_READ"]. It is applied to
	 * descriptor permissions too.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private JSONArray parseCharDescPermissions(int permissions) {
		JSONArray permissionArray = new JSONArray();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM) {
				permissionArray.put("PERMISSION_WRITE_SIGNED_MITM");
				permissions -= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED) {
				permissionArray.put("PERMISSION_WRITE_SIGNED");
				permissions -= BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM) {
				permissionArray.put("PERMISSION_WRITE_ENCRYPTED_MITM");
				permissions -= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED) {
				permissionArray.put("PERMISSION_WRITE_ENCRYPTED");
				permissions -= BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_WRITE) {
				permissionArray.put("PERMISSION_WRITE");
				permissions -= BluetoothGattCharacteristic.PERMISSION_WRITE;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM) {
				permissionArray.put("PERMISSION_READ_ENCRYPTED_MITM");
				permissions -= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED) {
				permissionArray.put("PERMISSION_READ_ENCRYPTED");
				permissions -= BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED;
			}
			if (permissions >= BluetoothGattCharacteristic.PERMISSION_READ) {
				permissionArray.put("PERMISSION_READ");
			}
		}
		return permissionArray;
	}

	/**
	 * ORs the named permission bits and is used for both characteristics and descriptors. Unknown
	 * names contribute 0 and entries that fail getString are skipped.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static int parseCharDescPermissions(JSONArray permissionArray) {
		int permission = 0;

		for (int i = 0; i < permissionArray.length(); i++) {
			try {
				String permissionString = permissionArray.getString(i);
				int permissionInt = convertCharacteristicPermissionStringToInt(permissionString);
				permission = permission | permissionInt;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "FAILED TO PARSE JSON WHILE GETTING CHARACTERISTIC PERMISSIONS");
				continue;
			}
		}
		return permission;
	}

	/**
	 * Builds the result-map key from the address, characteristic UUID, service instance id, UUID
	 * again and characteristic instance id. Two characteristics sharing a UUID on the same device
	 * therefore get different keys when their service or own instance ids differ. A null
	 * characteristic, as from an unknown id, ends in a NullPointerException.
	 */
	private String getFetchWriteId(String deviceId, BluetoothGattCharacteristic characteristic) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return deviceId + characteristic.getUuid().toString() + characteristic.getService().getInstanceId() + characteristic.getUuid().toString() + characteristic.getInstanceId();
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Appends the descriptor UUID to its characteristic's key, so the descriptors of one
	 * characteristic differ only by UUID.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private String getFetchWriteId(String deviceId, BluetoothGattDescriptor descriptor) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return getFetchWriteId(deviceId, descriptor.getCharacteristic()) + descriptor.getUuid();
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * A null buffer gives an empty array, unlike toJsonArray which gives null. Bytes are stored as
	 * signed Java values, so 0xFF appears as -1.
	 */
	private static JSONArray byteArrayToJsonArray(byte[] buffer) throws JSONException {
		JSONArray bufferJsonArray = new JSONArray();

		if (buffer != null) {
			int bufferLength = buffer.length;

			for (int i = 0; i < bufferLength; i++) {
				bufferJsonArray.put(i, buffer[i]);
			}
		}

		return bufferJsonArray;
	}

	/**
	 * A null array gives null, so a put of the result leaves the key out. Elements are stored as
	 * they are, without conversion.
	 */
	public static <T> JSONArray toJsonArray(T[] array) throws JSONException {
		if (array == null) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		int arrayLength = array.length;

		for (int i = 0; i < arrayLength; i++) {
			jsonArray.put(i, array[i]);
		}

		return jsonArray;
	}

	/**
	 * Each entry is read with getInt and cast to byte, keeping the low 8 bits: 255 becomes -1 and
	 * 256 becomes 0. Any entry getInt cannot read throws JSONException, and nothing is returned.
	 */
	private byte[] jsonArrayToByteArray(JSONArray jsonArray) throws JSONException {
		byte[] byteArray = new byte[jsonArray.length()];
		
		for (int i = 0; i < jsonArray.length(); i++) {
			byteArray[i] = (byte) jsonArray.getInt(i);
		}
		
		return byteArray;
	}

	/**
	 * Gives the service a random id the first time this map sees it, then recurses into included
	 * services and characteristics. Serializing a service therefore also registers ids for all of
	 * its characteristics and their descriptors, which the characteristic and descriptor calls
	 * need.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public JSONObject toJson(BluetoothGattService service) throws JSONException, HywaiException {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// An object already present keeps its id, so serializing it again reports the same
			// hywaiId.
			if (!mServiceMap.containsValue(service)) {
				String id = UUID.randomUUID().toString();
				mServiceMap.put(id, service);
			}

			String id = mServiceMap.getKeyFromValue(service);
			JSONObject serviceJson = new JSONObject();

			JSONArray includedServicesArray = new JSONArray();
			JSONArray characteristicsArray  = new JSONArray();

			List<BluetoothGattService> includedServices = service.getIncludedServices();

			// Included services receive their own ids through the same recursive call.
			for (BluetoothGattService s : includedServices) {
				includedServicesArray.put(toJson(s));
			}


			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();


			for (BluetoothGattCharacteristic c : characteristics) {
				characteristicsArray.put(toJson(c));
			}

			// isPrimary is derived by comparing the type with SERVICE_TYPE_PRIMARY, so any other
			// type reports false.
			serviceJson.put("hywaiId", id)
			.put("uuid", service.getUuid())
			.put("characteristics", characteristicsArray)
			.put("includedServices", includedServicesArray)
			.put("isPrimary", service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY);

			return serviceJson;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Same id rule as the service version. Value, properties and permissions are read from the
	 * object as it stands, so a value reflects the last read, notification or local set.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public JSONObject toJson(BluetoothGattCharacteristic characteristic) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (!mCharacteristicMap.containsValue(characteristic)) {
				String id = UUID.randomUUID().toString();
				mCharacteristicMap.put(id, characteristic);
			}

			String id = mCharacteristicMap.getKeyFromValue(characteristic);

			JSONObject characteristicJson = new JSONObject();

			JSONArray descriptorsArray = new JSONArray();

			List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

			for (BluetoothGattDescriptor d : descriptors) {
				descriptorsArray.put(toJson(d));
			}

			characteristicJson.put("hywaiId", id)
			.put("uuid", characteristic.getUuid())
			.put("descriptors", descriptorsArray)
			.put("value", byteArrayToJsonArray(characteristic.getValue()))
			.put("properties", parseCharacteristicProperties(characteristic.getProperties()))
			.put("permissions", parseCharDescPermissions(characteristic.getPermissions()));

			return characteristicJson;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Registers the descriptor id on first sight and reports its current local value, which is an
	 * empty array when none has been set or read.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public JSONObject toJson(BluetoothGattDescriptor descriptor) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (!mDescriptorMap.containsValue(descriptor)) {
				String id = UUID.randomUUID().toString();
				mDescriptorMap.put(id, descriptor);
			}

			String id = mDescriptorMap.getKeyFromValue(descriptor);

			JSONObject descriptorJSON = new JSONObject();

			descriptorJSON.put("hywaiId", id)
			.put("uuid", descriptor.getUuid())
			.put("value", byteArrayToJsonArray(descriptor.getValue()))
			.put("permissions", parseCharDescPermissions(descriptor.getPermissions()));

			return descriptorJSON;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Checks only the API level and that an adapter exists, not whether the radio is switched on.
	 */
	@Override
	public boolean isLeEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter != null;
	}

	@Override
	public boolean isBrEdrEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && mBluetoothAdapter != null;
	}

	/**
	 * Draining read: every returned record is removed, so a device shows up again only after a
	 * callback reports it anew. Removing during iteration is allowed on the concurrent map.
	 */
	@Override
	public JSONArray getDiscoveredDevices() {
		JSONArray devices = new JSONArray();

		for (Entry<String, JSONObject> deviceEntry : mDiscoveredDevices.entrySet()) {
			devices.put(mDiscoveredDevices.remove(deviceEntry.getKey()));
		}

		return devices;
	}

	/**
	 * Modes are "BLE", "CLASSIC" or "ALL", matched case-insensitively, and any other value starts
	 * nothing. In BLE mode the scan runs until stopDiscovery and isDiscoveryDone stays false. In
	 * ALL mode the flag becomes true after 12 seconds or when classic discovery finishes,
	 * whichever is first. A string UUID.fromString rejects throws IllegalArgumentException out of
	 * this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public void startDiscovery(final JSONArray deviceUuids, final String discoveryMode) {
		isDiscoveryDone = false;

		IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);

		List<UUID> uuids = new ArrayList<UUID>();

		for (int i = 0; i < deviceUuids.length(); i++) {
			try {
				uuids.add(UUID.fromString(deviceUuids.getString(i)));
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse UUID from JSON");
				e.printStackTrace();
				continue;
			}
		}

		Log.e(TAG, "start discovery");

		// LE scanning needs API 18. With no UUIDs the unfiltered overload is used, so every
		// advertiser is reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
				("BLE".equalsIgnoreCase(discoveryMode) || "ALL".equalsIgnoreCase(discoveryMode))) {
			if (uuids.size() > 0) {
				mBluetoothAdapter.startLeScan(uuids.toArray(new UUID[uuids.size()]), mLeScanCallback);
			} else {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}

			if ("ALL".equalsIgnoreCase(discoveryMode)) {
				// Runs on the Handler's Looper thread after 12000 ms and stops only the LE scan;
				// classic discovery ends on its own broadcast.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isDiscoveryDone = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
						}
					}
				}, 12000); // TODO: check the best time to emulate blocking restraint
			}
		}

		// The receiver is registered before discovery starts, so no ACTION_FOUND broadcast arrives
		// before it is listening.
		if ("CLASSIC".equalsIgnoreCase(discoveryMode) || "ALL".equalsIgnoreCase(discoveryMode)) {
			mContext.registerReceiver(mReceiver, intentFilter);
			mBluetoothAdapter.startDiscovery();
		}
	}

	@Override
	public boolean isDiscoveryDone() {
		return isDiscoveryDone;
	}

	/**
	 * Stops both kinds of scan but neither sets isDiscoveryDone nor unregisters the receiver;
	 * those steps are left to the DISCOVERY_FINISHED broadcast that cancelling classic discovery
	 * produces.
	 */
	@SuppressLint("NewApi")
	@Override
	public void stopDiscovery() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mBluetoothAdapter.cancelDiscovery();
	}

	/**
	 * Returns the UUIDs the platform already holds for the device without a new SDP query, as an
	 * empty array when it holds none. The address must be in mDeviceMap.
	 */
	@Override
	public JSONArray getCachedDeviceUuids(String address) throws JSONException, HywaiException {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			BluetoothDevice device = mDeviceMap.get(address);

			ParcelUuid[] uuids = device.getUuids();

			// Converting null to an empty array here means this method returns [] rather than the
			// null toJsonArray would give.
			if (uuids == null) {
				uuids = new ParcelUuid[0];
			}

			return toJsonArray(uuids);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}


	/**
	 * Registers a one-off ACTION_UUID receiver, marks the address pending, then starts the SDP
	 * query and returns whether the platform accepted it. The receiver records results for
	 * whichever device a broadcast names, but unregisters itself only on the broadcast for this
	 * address.
	 */
	@Override
	public boolean startFetchDeviceUuid(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			final BluetoothDevice device = mDeviceMap.get(address);

			// A new receiver is registered on each call, so repeated calls for the same address
			// each wait for a broadcast naming it.
			mContext.registerReceiver(new BroadcastReceiver() {
				private String deviceAddress = device.getAddress();

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (BluetoothDevice.ACTION_UUID.equals(action)) {
						BluetoothDevice fetchedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						Parcelable[] rawFetchedUuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);

						// A broadcast without UUIDs leaves the entry null, so
						// getFetchedDeviceUuids keeps reporting pending for that device.
						if (rawFetchedUuids != null && rawFetchedUuids.length > 0) {
							ParcelUuid[] fetchedUuids = new ParcelUuid[rawFetchedUuids.length];

							for (int i = 0; i < rawFetchedUuids.length; i++) {
								fetchedUuids[i] = (ParcelUuid)rawFetchedUuids[i];
							}

							if (fetchedUuids != null && fetchedUuids.length > 0) {
								mDeviceUuidsFetchMap.put(fetchedDevice.getAddress(), fetchedUuids);
							} else {
								mDeviceUuidsFetchMap.put(fetchedDevice.getAddress(), new ParcelUuid[0]);
							}
						}

						if (deviceAddress.equals(fetchedDevice.getAddress())) {
							mContext.unregisterReceiver(this);
						}
					}
				}
			}, new IntentFilter(BluetoothDevice.ACTION_UUID));

			// Set after the receiver is registered but before the query starts. A result that
			// replaces this null is how the getter tells pending from done.
			mDeviceUuidsFetchMap.put(address, null);
			return device.fetchUuidsWithSdp();
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Returns null while the fetch is pending or produced nothing, and a JSON array of the fetched
	 * UUIDs otherwise.
	 */
	@Override
	public JSONArray getFetchedDeviceUuids(String address) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			ParcelUuid[] uuids = mDeviceUuidsFetchMap.get(address);

			return uuids != null ? toJsonArray(uuids) : null;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Serializes whatever services the handle currently holds, which can be an empty list before
	 * any discovery. It throws NullPointerException when no connected handle was stored for the
	 * address.
	 */
	@Override
	public JSONArray getCachedServices(String address) throws JSONException, HywaiException {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);
			Log.e(TAG, "gatt is null check: " + String.valueOf(gatt == null));
			if (gatt != null) {
				List<BluetoothGattService> bluetoothGattServices = gatt.getServices();

				Log.e("HEY", String.valueOf(bluetoothGattServices.size()));

				JSONArray services = new JSONArray();

				for (BluetoothGattService s : bluetoothGattServices) {
					services.put(toJson(s));
				}

				return services;
			} else {
				throw new NullPointerException("Gatt not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Requires both a stored handle and a CONNECTED state reported by BluetoothManager for the
	 * device. The flag is set false before discoverServices so that getFetchedServices returns
	 * null until onServicesDiscovered marks it true.
	 */
	@Override
	public boolean startFetchServices(String address) throws Exception {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			BluetoothDevice device = mDeviceMap.get(address);

			if (gatt != null) {

				// The state is taken from BluetoothManager rather than the stored flag, because
				// the flag is not reset on disconnection.
				int deviceConnectionState = mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT);

				if (deviceConnectionState == BluetoothProfile.STATE_CONNECTED) {
					mGattServicesFetchMap.put(device.getAddress(), false);
					return gatt.discoverServices();
				} else {
					throw new Exception("Gatt not connected");
				}
			} else {
				throw new NullPointerException("Device not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Returns null until the services flag is true and then the serialized list. The flag stays
	 * true afterwards, so later calls return the current list until startFetchServices resets it.
	 * This variant does not recheck the connection state.
	 */
	@Override
	public JSONArray getFetchedServices(String address) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean fetched = false;

			// A missing entry, meaning discovery was never started, is treated as not fetched.
			if (mGattServicesFetchMap.get(address) != null) {
				fetched = mGattServicesFetchMap.get(address);
			}

			BluetoothGatt gatt = mDeviceGattMap.get(address);

			BluetoothDevice device = mDeviceMap.get(address);

			JSONArray gattServiceArray = null;

			if (gatt != null) {

				if (fetched) {
					List<BluetoothGattService> gattServices = gatt.getServices();

					Log.e(TAG, "FETCHED SERVICES: " + Integer.toString(gattServices.size()));
					gattServiceArray = new JSONArray();

					for (BluetoothGattService gattService : gattServices) {
						JSONObject serviceJson = toJson(gattService);

						gattServiceArray.put(serviceJson);
					}
					Log.e(TAG, "INJSON: " + Integer.toString(gattServiceArray.length()));
				}
			} else {
				throw new NullPointerException("Device not connected");
			}

			return gattServiceArray;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Stores the pending null before queuing the read and returns whether the platform accepted
	 * it. The result appears in mRssiFetchMap through onReadRemoteRssi.
	 */
	@Override
	public boolean startFetchRssi(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				mRssiFetchMap.put(address, null);
				return gatt.readRemoteRssi();
			} else {
				throw new NullPointerException("Device not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Null while pending or never started, 0 when the read failed, otherwise the RSSI in dBm.
	 */
	@Override
	public Integer getFetchedRssi(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return mRssiFetchMap.get(address);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * -1 for an address discovery never reported; otherwise a BluetoothProfile state such as
	 * STATE_CONNECTED (2) or STATE_DISCONNECTED (0).
	 */
	@Override
	public int getConnectionState(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothDevice device = mDeviceMap.get(address);
			return device == null ? -1 : mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Marks the connection pending and starts connectGatt with the shared callback. The returned
	 * handle is not kept here; it is stored by onConnectionStateChange once connected. The address
	 * must already be in mDeviceMap.
	 */
	@Override
	public void watchGattConnection(String address, boolean autoConnect) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mGattConnectionFetchMap.put(address, false);
			BluetoothDevice device = mDeviceMap.get(address);

			device.connectGatt(mContext, autoConnect, mGattCallback);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Null if no watch was started, false while connecting, true once connected.
	 */
	@Override
	public Boolean getFetchedGattConnection(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return mGattConnectionFetchMap.get(address);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * An address without a stored handle is ignored. The connection flag and services flag are
	 * left as they are, so they can still read true after this call.
	 */
	@Override
	public void disconnectGatt(String address) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				gatt.disconnect();
				// The client slot is freed; a new connection stores its own handle.
				gatt.close();
				mDeviceGattMap.remove(address);
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * The id is the address followed by the UUID text, so creating again for the same pair
	 * replaces the earlier socket in mSocketMap. The socket is not yet connected;
	 * startConnectSocket does that.
	 */
	@Override
	public String createSocket(String address, final String uuid) throws IOException, NoSuchMethodException, InvocationTargetException,
	IllegalAccessException {
		BluetoothDevice device = mDeviceMap.get(address);

		UUID socketUuid = UUID.fromString(uuid);

		String socketId = device.getAddress() + uuid;

		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(socketUuid);

		mSocketMap.put(socketId, socket);

		return socketId;
	}

	/**
	 * Looks the service up by its id from toJson or registerNewService, not by UUID. Included
	 * services that fail JSON conversion are logged and left out of the result.
	 */
	@Override
	public JSONArray getCachedIncludedServices(String address,
			String serviceId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattService service = mServiceMap.getValueFromKey(serviceId);

			if(service == null) {
				throw new NullPointerException("Service not found with uuid: " + serviceId);
			}

			List<BluetoothGattService> services = service.getIncludedServices();

			JSONArray jsonServices = new JSONArray();

			for (BluetoothGattService s : services) {
				try {
					jsonServices.put(toJson(s));
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse BluetoothGattService to JSON");
					e.printStackTrace();
					continue;
				}
			}

			return jsonServices;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Throws NullPointerException without a handle and Exception when BluetoothManager does not
	 * report CONNECTED. It returns null until the services flag is true, then the included
	 * services of the identified service.
	 */
	@Override
	public JSONArray getFetchedIncludedServices(String address,
			String serviceId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean fetched = false;

			if (mGattServicesFetchMap.get(address) != null) {
				fetched = mGattServicesFetchMap.get(address);
			}

			BluetoothGatt gatt = mDeviceGattMap.get(address);

			BluetoothDevice device = mDeviceMap.get(address);

			JSONArray gattIncludedServiceArray = null;

			if (gatt != null) {
				int deviceConnectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

				if (deviceConnectionState == BluetoothProfile.STATE_CONNECTED) {

					if (fetched) {
						BluetoothGattService gattService = mServiceMap.getValueFromKey(serviceId);
						List<BluetoothGattService> gattServices = gattService.getIncludedServices();

						gattIncludedServiceArray = new JSONArray();

						for (BluetoothGattService c : gattServices) {
							JSONObject service = toJson(c);
							gattIncludedServiceArray.put(service);
						}
					}
				} else  {
					throw new Exception("Gatt not connected");
				}
			} else  {
				throw new NullPointerException("Device not connected");
			}

			return gattIncludedServiceArray;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}


	/**
	 * Reads the service's characteristics from the local object without checking any connection,
	 * and registers an id for each through toJson.
	 */
	@Override
	public JSONArray getCachedCharacteristics(String address, String serviceId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattService service = mServiceMap.getValueFromKey(serviceId);

			if(service == null) {
				throw new NullPointerException("Service not found with uuid: " + serviceId);
			}

			List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

			JSONArray jsonCharacteristics = new JSONArray();

			for (BluetoothGattCharacteristic s : characteristics) {
				try {
					jsonCharacteristics.put(toJson(s));
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse BluetoothGattCharacteristic to JSON");
					e.printStackTrace();
					continue;
				}
			}

			return jsonCharacteristics;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Follows the same three outcomes as getFetchedIncludedServices: throws without a handle or
	 * connection, returns null before service discovery finishes, otherwise returns the
	 * characteristics of the identified service.
	 */
	@Override
	public JSONArray getFetchedCharacteristics(String address, String serviceId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean fetched = false;

			if (mGattServicesFetchMap.get(address) != null) {
				fetched = mGattServicesFetchMap.get(address);
			}

			BluetoothGatt gatt = mDeviceGattMap.get(address);

			BluetoothDevice device = mDeviceMap.get(address);

			JSONArray gattServiceArray = null;

			if (gatt != null) {
				int deviceConnectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

				if (deviceConnectionState == BluetoothProfile.STATE_CONNECTED) {

					if (fetched) {
						BluetoothGattService gattService = mServiceMap.getValueFromKey(serviceId);
						List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

						gattServiceArray = new JSONArray();

						for (BluetoothGattCharacteristic c : gattCharacteristics) {
							JSONObject characteristic = toJson(c);
							gattServiceArray.put(characteristic);
						}
					}
				} else  {
					throw new Exception("Gatt not connected");
				}
			} else  {
				throw new NullPointerException("Device not connected");
			}

			return gattServiceArray;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Only characteristicId is used for the lookup; the characteristic must already have an id
	 * from toJson or registerNewCharacteristic.
	 */
	@Override
	public JSONArray getCachedDescriptors(String address,
			String serviceId, String characteristicId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

			if(characteristic == null) {
				throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
			}

			List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();

			JSONArray jsonDescriptors = new JSONArray();

			for (BluetoothGattDescriptor d : descriptors) {
				try {
					jsonDescriptors.put(toJson(d));
				} catch (JSONException e) {
					Log.e(TAG, "Failed to parse BluetoothGattCharacteristic to JSON");
					e.printStackTrace();
					continue;
				}
			}

			return jsonDescriptors;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Same pending and connection rules as getFetchedCharacteristics, but returns the descriptors
	 * of the identified characteristic.
	 */
	@Override
	public JSONArray getFetchedDescriptors(String address,
			String serviceId, String characteristicId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean fetched = false;

			if (mGattServicesFetchMap.get(address) != null) {
				fetched = mGattServicesFetchMap.get(address);
			}

			BluetoothGatt gatt = mDeviceGattMap.get(address);

			BluetoothDevice device = mDeviceMap.get(address);

			JSONArray gattServiceArray = null;

			if (gatt != null) {
				int deviceConnectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);

				if (deviceConnectionState == BluetoothProfile.STATE_CONNECTED) {

					if (fetched) {
						BluetoothGattCharacteristic gattCharacteristic = mCharacteristicMap.getValueFromKey(characteristicId);
						List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic.getDescriptors();

						gattServiceArray = new JSONArray();

						for (BluetoothGattDescriptor d : gattDescriptors) {
							JSONObject descriptor = toJson(d);
							gattServiceArray.put(descriptor);
						}
					}
				} else  {
					throw new Exception("Gatt not connected");
				}
			} else  {
				throw new NullPointerException("Device not connected");
			}

			return gattServiceArray;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Decodes the characteristic's permission mask into names with parseCharDescPermissions.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public JSONArray getCharacteristicPermissions(String address,
			String serviceUuid, String characteristicId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

			if (characteristic == null) {
				throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
			}

			return parseCharDescPermissions(characteristic.getPermissions());
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public JSONArray getCharacteristicProperties(String address,
			String serviceUuid, String characteristicId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

			if (characteristic == null) {
				throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
			}

			return parseCharacteristicProperties(characteristic.getProperties());
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Reports the value the local object holds from its last read, write, notification or local
	 * set, with no new request; an unset value gives an empty array.
	 */
	@Override
	public JSONArray getCachedCharacteristicValue(String address,
			String serviceUuid, String characteristicId) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

			if (characteristic == null) {
				throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
			}

			return byteArrayToJsonArray(characteristic.getValue());
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}


	@Override
	public boolean startFetchCharacteristicValue(String address,
			String serviceUuid, String characteristicId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				// The id must come from toJson or registerNewCharacteristic. Unlike the descriptor
				// read, a refused request throws rather than returning false.
				BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);
				if(characteristic == null) {
					throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
				}

				// The null marker is stored before the read is queued, since the result may arrive
				// before the call returns; a refused read throws.
				mCharacteristicValueFetchMap.put(getFetchWriteId(address, characteristic), null);
				if (!gatt.readCharacteristic(characteristic)) {
					throw new Exception("unable to read characteristic");
				}

			} else {
				throw new NullPointerException("Device not connected");
			}

			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Returns null while the read is pending, the value on GATT_SUCCESS, and throws with the
	 * status otherwise. A failure entry is not cleared, so polling again throws again until the
	 * next start.
	 */
	@Override
	public JSONArray getFetchedCharacteristicValue(String address,
			String serviceUuid, String characteristicId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Pair<BluetoothGattCharacteristic, Integer> resultPair = mCharacteristicValueFetchMap.get(getFetchWriteId(address, mCharacteristicMap.getValueFromKey(characteristicId)));

			// No result yet while the read is still pending
			BluetoothGattCharacteristic characteristic = resultPair != null ? resultPair.first : null;
			Integer status = resultPair != null ? resultPair.second : null;

			JSONArray gattCharacteristicValue = null;

			if (characteristic != null && status != null) {

				if (status == BluetoothGatt.GATT_SUCCESS) {
					// Points the id at the object the callback delivered, so later lookups by this
					// id use it.
					mCharacteristicMap.put(characteristicId, characteristic);
					gattCharacteristicValue = byteArrayToJsonArray(characteristic.getValue());
				} else {
					throw new Exception("Error reading characteristic value. STATUS CODE: " + status);
				}
			}

			return gattCharacteristicValue;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}


	/**
	 * The value is set on the local object first because writeCharacteristic sends the
	 * characteristic's current value. If the platform refuses the request, the previous value is
	 * put back so the cached value is unchanged.
	 */
	@Override
	public boolean startWriteCharacteristicValue(String address,
			String serviceUuid, String characteristicId, JSONArray byteArray) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

				if (characteristic == null) {
					throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
				}

				byte[] oldValue = characteristic.getValue();
				characteristic.setValue(jsonArrayToByteArray(byteArray));

				// Marked pending before the request is queued, since onCharacteristicWrite may
				// fire before writeCharacteristic returns.
				mCharacteristicValueWriteMap.put(getFetchWriteId(address, characteristic), null);
				if (!gatt.writeCharacteristic(characteristic)) {
					characteristic.setValue(oldValue);
					throw new Exception("Cannot write to Characteristic");
				}
			} else {
				throw new NullPointerException("Device not connected");
			}

			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Reads the write result the same way getFetchedCharacteristicValue reads a read result: null
	 * while pending, the characteristic's value on success, or an exception carrying the status.
	 */
	@Override
	public JSONArray getWrittenCharacteristicValue(String address,
			String serviceUuid, String characteristicId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Pair<BluetoothGattCharacteristic, Integer> resultPair = mCharacteristicValueWriteMap.get(getFetchWriteId(address, mCharacteristicMap.getValueFromKey(characteristicId)));

			BluetoothGattCharacteristic characteristic = resultPair != null ? resultPair.first : null;
			Integer status = resultPair != null ? resultPair.second : null;

			JSONArray gattCharacteristicValue = null;

			if (characteristic != null && status != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mCharacteristicMap.put(characteristicId, characteristic);
					gattCharacteristicValue = byteArrayToJsonArray(characteristic.getValue());
				} else {
					throw new Exception("Error writing characteristic value. STATUS CODE: " + status);
				}
			}

			return gattCharacteristicValue;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Enables notifications in two steps: locally through setCharacteristicNotification, then on
	 * the peer by writing ENABLE_NOTIFICATION_VALUE to its Client Characteristic Configuration
	 * Descriptor (0x2902). Each failing step throws its own message. On success the pending entry
	 * is cleared, and values then arrive through onCharacteristicChanged.
	 */
	@Override
	public boolean startCharacteristicValueNotification(String address,
			String serviceUuid, String characteristicId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

				if (characteristic == null) {
					throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
				}

				// Enable local notifications
				if (gatt.setCharacteristicNotification(characteristic, true)) {

					// Enable remote notifications
					BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
					// A characteristic without this descriptor cannot be subscribed to here, so
					// the method throws.
					if (clientConfig != null) {
						if (clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
							if (gatt.writeDescriptor(clientConfig)) {
								Log.d(TAG, "wrote descriptor value to start notification");
								// Cleared only after the descriptor write is accepted. Completion
								// of that write is also recorded by onDescriptorWrite in
								// mDescriptorValueWriteMap.
								mCharacteristicValueNotificationMap.put(getFetchWriteId(address, characteristic), null);
								Log.e(TAG, "START NOTIFICATION FOR: " + characteristic.getUuid().toString());
								return true;
							} else {
								throw new Exception("Unable to write client configuration descriptor for notification");
							}
						} else {
							throw new Exception("Unable to locally write client configuration descriptor for notification");
						}
					} else {
						throw new Exception("Unable to get client configuration descriptor for notification");
					}
				} else {
					throw new Exception("Unable to start notification for characteristic");
				}
			} else {
				throw new NullPointerException("Device not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Returns the latest changed value, or null when none arrived since the previous poll. Several
	 * changes between polls collapse into the last one.
	 */
	@Override
	public JSONArray getFetchedCharacteristicValueNotification(String address, String serviceUuid, String characteristicId) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			String notificationId = getFetchWriteId(address, mCharacteristicMap.getValueFromKey(characteristicId));
			BluetoothGattCharacteristic characteristic = mCharacteristicValueNotificationMap.get(notificationId);

			JSONArray gattCharacteristicValue = null;

			if (characteristic != null) {
				mCharacteristicMap.put(characteristicId, characteristic);
				// Resetting to null makes the next poll return null until another change arrives.
				mCharacteristicValueNotificationMap.put(notificationId, null);
				gattCharacteristicValue = byteArrayToJsonArray(characteristic.getValue());
			}

			return gattCharacteristicValue;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Clears any unread value and turns off local delivery only. The peer's client configuration
	 * descriptor is not rewritten.
	 */
	@Override
	public boolean stopCharacteristicValueNotification(String address,
			String serviceUuid, String characteristicId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

				if (characteristic == null) {
					throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
				}

				mCharacteristicValueNotificationMap.put(getFetchWriteId(address, mCharacteristicMap.getValueFromKey(characteristicId)), null);
				return gatt.setCharacteristicNotification(characteristic, false);
			} else {
				throw new NullPointerException("Device not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Serializes the service found by id; toJson keeps that same id for it.
	 */
	@Override
	public JSONObject getService(String address, String serviceId) throws HywaiException, JSONException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattService service = mServiceMap.getValueFromKey(serviceId);

			if (service == null) {
				throw new NullPointerException("Service not found with uuid: " + serviceId);
			}

			return toJson(service);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}


	/**
	 * Returns the descriptor's local value, as an empty array when unset, with no request to the
	 * peer.
	 */
	@Override
	public JSONArray getCachedDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);

			return byteArrayToJsonArray(descriptor.getValue());
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Returns the platform's acceptance of the read rather than throwing on refusal. The pending
	 * null is set first so that a fast callback is not overwritten.
	 */
	@Override
	public boolean startFetchDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);

				if(descriptor == null) {
					throw new NullPointerException("Descriptor not found with uuid: " + descriptorId);
				}

				mDescriptorValueFetchMap.put(getFetchWriteId(address, descriptor), null);
				return gatt.readDescriptor(descriptor);
			} else {
				throw new NullPointerException("Device not connected");
			}
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Null while pending, the descriptor's value on GATT_SUCCESS, otherwise an exception with the
	 * status code.
	 */
	@Override
	public JSONArray getFetchedDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Pair<BluetoothGattDescriptor, Integer> resultPair = mDescriptorValueFetchMap.get(getFetchWriteId(address, mDescriptorMap.getValueFromKey(descriptorId)));

			BluetoothGattDescriptor descriptor = resultPair != null ? resultPair.first : null;
			Integer status = resultPair != null ? resultPair.second : null;

			JSONArray gattDescriptorValue = null;

			if (descriptor != null && status != null) {

				if (status == BluetoothGatt.GATT_SUCCESS) {
					mDescriptorMap.put(descriptorId, descriptor);
					gattDescriptorValue = byteArrayToJsonArray(descriptor.getValue());
				} else {
					throw new Exception("Error reading descriptor value. STATUS CODE: " + status);
				}
			}

			return gattDescriptorValue;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Sets the new bytes on the local descriptor because writeDescriptor sends its current value.
	 * On refusal the old value is restored and an exception is thrown.
	 */
	@Override
	public boolean startWriteDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId, JSONArray byteArray) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGatt gatt = mDeviceGattMap.get(address);

			if (gatt != null) {
				BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);

				if (descriptor == null) {
					throw new NullPointerException("Descriptor not found with uuid: " + descriptorId);
				}

				byte[] oldValue = descriptor.getValue();
				descriptor.setValue(jsonArrayToByteArray(byteArray));

				mDescriptorValueWriteMap.put(getFetchWriteId(address, descriptor), null);
				if (!gatt.writeDescriptor(descriptor)) {
					descriptor.setValue(oldValue);
					throw new Exception("Cannot write to Descriptor");
				}
			} else {
				throw new NullPointerException("Device not connected");
			}

			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Reports the outcome recorded by onDescriptorWrite for this descriptor, in the same three
	 * ways as getFetchedDescriptorValue.
	 */
	@Override
	public JSONArray getWrittenDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws Exception {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Pair<BluetoothGattDescriptor, Integer> resultPair = mDescriptorValueWriteMap.get(getFetchWriteId(address, mDescriptorMap.getValueFromKey(descriptorId)));

			BluetoothGattDescriptor descriptor = resultPair != null ? resultPair.first : null;
			Integer status = resultPair != null ? resultPair.second : null;

			JSONArray gattDescriptorValue = null;

			if (descriptor != null && status != null) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mDescriptorMap.put(descriptorId, descriptor);
					gattDescriptorValue = byteArrayToJsonArray(descriptor.getValue());
				} else {
					throw new Exception("Error writing descriptor value. STATUS CODE: " + status);
				}
			}

			return gattDescriptorValue;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Decodes the descriptor's permission mask with parseCharDescPermissions.
	 */
	@Override
	public JSONArray getDescriptorPermissions(String address, String serviceUuid, String characteristicId, String descriptorId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);

			if (descriptor == null) {
				throw new NullPointerException("Descriptor not found with uuid: " + descriptorId);
			}

			return parseCharDescPermissions(descriptor.getPermissions());
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Serializes the characteristic, including its descriptors, which also gives each descriptor
	 * an id.
	 */
	@Override
	public JSONObject getCharacteristic(String address, String serviceUuid, String characteristicId) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);

			if(characteristic == null) {
				throw new NullPointerException("Characteristic not found with uuid: " + characteristicId);
			}

			return toJson(characteristic);
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Each call starts a new reader thread and replaces the one stored for the id. The byte queue
	 * is reused, so bytes not yet fetched from an earlier run remain available. The socket must
	 * already be in mSocketMap and connected.
	 */
	@Override
	public void startFetchReadSocketData(final String socketId, final int bytes) throws IOException {
		Log.e(TAG, "READ STARTED");

		ConcurrentLinkedQueue<byte[]> bufferList = mReadSocketDataBufferListMap.get(socketId);

		if (bufferList == null) {
			ConcurrentLinkedQueue<byte[]> newBufferList = new ConcurrentLinkedQueue<byte[]>();
			mReadSocketDataBufferListMap.put(socketId, newBufferList);
		}

		final BluetoothSocket socket = mSocketMap.get(socketId);

		// The queue must exist before the thread starts, since the thread and fetchReadSocketData
		// share this one instance.
		ConcurrentLinkedQueue<Byte> byteBuffer = mReadSocketDataBufferMap.get(socketId);

		if (byteBuffer == null) {
			byteBuffer = new ConcurrentLinkedQueue<Byte>();
			mReadSocketDataBufferMap.put(socketId, byteBuffer);
		}

		final ConcurrentLinkedQueue<Byte> finalByteBuffer = byteBuffer;

		// Reads one byte at a time into the per-socket queue that fetchReadSocketData drains. The
		// loop exits at the end of the stream, when it throws IOException, for example after
		// closeSocket, or after stopFetchReadSocketData, once the read under way returns.
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					while(!isInterrupted()) {
						InputStream is = socket.getInputStream();
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();

						Log.e(TAG, "START READING SOCKET DATA");
						// Blocks until a byte arrives. An interrupt does not unblock it, which is
						// why the loop ends only after the current read returns.
						int data = is.read();
						Log.e(TAG, "READ DATA: " + data);
						if (data < 0) {
							break;
						}
						// read() returns 0..255; the cast stores it as a signed byte, so 200
						// becomes -56.
						finalByteBuffer.add((byte)data);

						Log.e(TAG, "READING SOCKET DATA: " + buffer.toByteArray().length);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public void interrupt() {
				super.interrupt();
			}
		};

		t.start();

		Log.e(TAG, "STARTED THREAD FOR READING DATA FROM SOCKET: " + socketId);

		// Stored after start, so stopFetchReadSocketData called at the same moment might not yet
		// find this thread.
		mReadSocketDataThreadMap.put(socketId, t);
	}

	/**
	 * Never waits. It removes up to the requested number of bytes from the queue and returns fewer
	 * when the queue runs dry. Example: with 5 queued and 3 requested, 3 come back and 2 remain;
	 * with 0 requested the result is empty. startFetchReadSocketData must have created the queue
	 * for this id.
	 */
	@Override
	public JSONArray fetchReadSocketData(String socketId, int bytes) throws IOException, JSONException {
		ConcurrentLinkedQueue<Byte> byteBuffer = mReadSocketDataBufferMap.get(socketId);

		byte[] buffer = new byte[bytes];
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		// The isEmpty check before remove() ends the loop early instead of letting remove() throw
		// on an empty queue.
		for (int i = 0; i < bytes; i++) {
			if (!byteBuffer.isEmpty()) {
				byteStream.write(byteBuffer.remove());
			} else {
				break;
			}
		}

		Log.e(TAG, "BYTEBUFFER: " + byteBuffer.size() + "buffer: " + byteStream.toByteArray().length);

		return byteArrayToJsonArray(byteStream.toByteArray());
	}


	/**
	 * Interrupts the reader; a read already blocked finishes first. A socket id with no started
	 * reader gives a NullPointerException.
	 */
	@Override
	public void stopFetchReadSocketData(String socketId) {
		Thread t = mReadSocketDataThreadMap.get(socketId);

		t.interrupt();
	}

	/**
	 * Writes and flushes the whole array in one call and returns its length.
	 */
	@Override
	public int writeSocketData(String socketId, JSONArray data) throws IOException, JSONException {
		BluetoothSocket socket = mSocketMap.get(socketId);

		OutputStream os = socket.getOutputStream();

		// Values outside -128..255 keep only their low 8 bits, as jsonArrayToByteArray does.
		byte[] dataBuffer = jsonArrayToByteArray(data);

		os.write(dataBuffer);
		os.flush();

		Log.e(TAG, "WRITING SOCKET DATA");

		return dataBuffer.length;
	}

	/**
	 * Closes both streams and the socket, which makes a blocked reader thread's read throw and end
	 * its loop. The entry stays in mSocketMap.
	 */
	@Override
	public boolean closeSocket(String socketId) throws IOException {
		BluetoothSocket socket = mSocketMap.get(socketId);

		socket.getInputStream().close();
		socket.getOutputStream().close();
		socket.close();

		return true;
	}

	/**
	 * Needs API 14; the socket id must be in mSocketMap.
	 */
	@Override
	public boolean isSocketConnected(String socketId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			BluetoothSocket socket = mSocketMap.get(socketId);

			return socket.isConnected();
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Builds a record shaped like a discovery record for the socket's peer, without rssi and with
	 * connectionState -1. It returns null if JSON building fails.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public JSONObject getSocketDevice(String socketId) {

		BluetoothSocket socket = mSocketMap.get(socketId);

		BluetoothDevice device = socket.getRemoteDevice();

		JSONObject deviceJsonObject = new JSONObject();

		try {
			deviceJsonObject.put("address", device.getAddress())
			.put("id", device.getAddress())
			.put("name", device.getName())
			.put("connectionState", -1)
			.put("bluetoothClass", device.getBluetoothClass())
			.put("scanRecord", new JSONArray()); // ScanRecord is not available for BREDR devices

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				deviceJsonObject.put("uuids", toJsonArray(device.getUuids()));
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				deviceJsonObject.put("type", device.getType());
			}

		} catch (JSONException e) {
			Log.e(TAG, "Failed to wrap BluetoothDevice into JSONObject");
			e.printStackTrace();
			deviceJsonObject = null;
		}

		return deviceJsonObject;
	}


	/**
	 * Connects on a background thread because connect() blocks. It always returns true, and the
	 * outcome is reported through fetchConnectSocket.
	 */
	@Override
	public boolean startConnectSocket(final String socketId) {
		Log.i(TAG, "SOCKET SOCKET SOCKET");
		final BluetoothSocket socket = mSocketMap.get(socketId);
		// Set to pending before the thread starts, so a fetch issued right away sees null rather
		// than an old result.
		mSocketConnectionMap.put(socketId, null);
		Thread t = new Thread() {
			public void run() {
				Log.e(TAG, "SOCKET CONNECTION ATTEMPT");
				try {
					socket.connect();
					Log.e(TAG, "SOCKET CONNECTED");
					mSocketConnectionMap.put(socketId,true);
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.e(TAG, "SOCKET CONNECTION ERROR");
					mSocketConnectionMap.put(socketId, false);
				}

			}
		};
		t.start();
		return true;
	}

	@Override
	public JSONObject fetchConnectSocket(String socketId) throws IOException, JSONException {
		Boolean isConnected = mSocketConnectionMap.get(socketId);
		BluetoothSocket socket = mSocketMap.get(socketId);
		JSONObject socketJson = null;
		Log.e(TAG, "CONNECTED NULL: " + Boolean.toString(isConnected == null));
		if (isConnected != null) {
			if (!isConnected) {
				throw new IOException("Socket connection failed");
			} else {
				// On API 14 and above the socket's own state is checked too, so a socket that
				// dropped after connecting also fails here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !socket.isConnected()) {
					throw new IOException("Socket connection failed (SDK >= 14)");
				} else {
					Log.e(TAG, "SOCKET FETCHED");
					Log.e(TAG, "ISCONNECTED: " + isConnected);
					Log.e(TAG, "SOCKET ID: " + socketId);
					// Reset so the success is reported once.
					mSocketConnectionMap.put(socketId, null);
					socketJson = new JSONObject();
					socketJson.put("socketId", socketId);
				}
			}
		}
		return socketJson;
	}

	/**
	 * Opens an RFCOMM server socket under name + uuid and accepts connections on a background
	 * thread until accept throws, for example after stopServerListen closes the server socket.
	 */
	@Override
	public void startServerListen(final String name, final String uuid) throws IOException {

		// The null placeholder stays if listening fails below, and stopServerListen treats null as
		// nothing to close.
		mServerSocketMap.put(name + uuid, null);
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		final BluetoothServerSocket serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(name, UUID.fromString(uuid));
		mServerSocketMap.put(name + uuid, serverSocket);

		Thread t = new Thread() {
			public void run() {
				// Loops with no other exit than an IOException from accept.
				while(true) {
					BluetoothSocket socket = null;
					try {
						// block
						Log.e(TAG, "START ACCEPTING CONNECTIONS");
						socket = serverSocket.accept();
						Log.e(TAG, "ACCEPTED CONNECTION");
						// put ACCEPTED connection into list/map
						if(socket != null) {
							final BluetoothSocket finalSocket = socket;
							Log.e(TAG, "CONNECTION ACCEPTED: " + Boolean.toString(socket != null) );
							// Each accepted socket is queued from its own short-lived thread, so
							// the accept loop returns to accept() at once.
							new Thread() {
								public void run() {
									Log.e(TAG, "SEPARATE THREAD");
									LinkedList<BluetoothSocket> acceptedServerList = mServerAcceptedSocketMap.get(name + uuid);
									if (acceptedServerList == null) {
										acceptedServerList = new LinkedList<BluetoothSocket>();
										mServerAcceptedSocketMap.put(name + uuid, acceptedServerList);
									}

									// Added at the head while getFetchedAcceptedSocket removes
									// from the head, so the newest connection is handed out first.
									// Example: A then B accepted gives the list [B, A] and socket
									// ids issued in that order.
									acceptedServerList.addFirst(finalSocket);
								}
							}.start();
						}
					} catch (IOException e) {
						Log.e(TAG, "ERROR ACCEPTING CONNECTIONS");
						break;
					}
				}
			}

		};
		t.start();
		// TODO: Serialize allowed connections
	}

	/**
	 * Returns null when no connection is waiting. Otherwise it moves every waiting socket into
	 * mSocketMap under a fresh id and returns those ids, so the sockets can then be used with the
	 * id-based socket methods.
	 */
	@Override
	public JSONArray getFetchedAcceptedSocket(String name, String uuid) throws JSONException {
		JSONArray fetchedAcceptedSockets = null;

		LinkedList<BluetoothSocket> socketList = mServerAcceptedSocketMap.get(name + uuid);

		if (socketList != null && socketList.size() > 0) {
			Log.e(TAG, "LIST NONNULL AND NONZERO");
			fetchedAcceptedSockets = new JSONArray();
			while (socketList.size() > 0) {
				BluetoothSocket socket = socketList.removeFirst();
				// A random id is used because the same peer and UUID can produce several accepted
				// sockets.
				String socketId = UUID.randomUUID().toString();
				mSocketMap.put(socketId, socket);

				JSONObject socketJson = new JSONObject();

				socketJson.put("socketId", socketId);

				fetchedAcceptedSockets.put(socketJson);
			}
		}

		return fetchedAcceptedSockets;
	}

	/**
	 * Closing makes the blocking accept() throw and ends the accept loop. Sockets already accepted
	 * stay open and queued.
	 */
	@Override
	public void stopServerListen(String name, String uuid) throws IOException {
		BluetoothServerSocket serverSocket = mServerSocketMap.get(name + uuid);
		if(serverSocket != null) {
			serverSocket.close();
		}
	}



	/**
	 * Creates a local service with a caller-chosen id and type. Reusing an id points it at the new
	 * service.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public boolean registerNewService(String serviceId, String uuid,
			boolean isPrimary) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), isPrimary ? BluetoothGattService.SERVICE_TYPE_PRIMARY : BluetoothGattService.SERVICE_TYPE_SECONDARY);
			mServiceMap.put(serviceId, service);
			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Both ids must already be registered; otherwise it returns false without calling the
	 * platform.
	 */
	@Override
	public boolean registerAddCharacteristic(String serviceId,
			String characteristicId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean success = false;
			BluetoothGattService service = mServiceMap.getValueFromKey(serviceId);
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);
			if (service != null && characteristic != null) {
				success = service.addCharacteristic(characteristic);
			}

			return success;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Adds one registered service to another as an included service. When either id is unknown, it
	 * logs which one and returns false.
	 */
	@Override
	public boolean registerAddIncludedService(String serviceId,
			String includedServiceId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean success = false;
			BluetoothGattService service = mServiceMap.getValueFromKey(serviceId);
			BluetoothGattService includedService = mServiceMap.getValueFromKey(includedServiceId);
			if (service != null && includedService != null) {
				success = service.addService(includedService);
			} else {
				Log.e(TAG, "SERVICE NULL: " + Boolean.toString(service == null));
				Log.e(TAG, "INCLUDED SERVICE NULL: " + Boolean.toString(includedService == null));
			}

			return success;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Builds a local characteristic from property and permission names and an initial byte value.
	 * Example: properties ["PROPERTY_READ","PROPERTY_WRITE"] give 2 | 8 = 10.
	 */
	@Override
	public boolean registerNewCharacteristic(String characteristicId,
			String uuid, JSONArray properties, JSONArray permissions, JSONArray value)
					throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			byte[] valueBytes = jsonArrayToByteArray(value);
			// Unknown names in either array contribute 0, so they are silently left out of the
			// masks.
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), parseCharacteristicProperties(properties), parseCharDescPermissions(permissions));
			characteristic.setValue(valueBytes);
			mCharacteristicMap.put(characteristicId, characteristic);
			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Attaches a registered descriptor to a registered characteristic and returns false when
	 * either id is unknown.
	 */
	@Override
	public boolean registerAddDescriptor(String characteristicId,
			String descriptorId) throws HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			boolean success = false;
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);
			BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);
			if (characteristic != null && descriptor != null) {
				success = characteristic.addDescriptor(descriptor);
			}
			return success;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Replaces the local value only; nothing is sent to a peer. An unknown id gives a
	 * NullPointerException.
	 */
	@Override
	public boolean registerSetCharacteristicValue(String characteristicId,
			JSONArray value) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattCharacteristic characteristic = mCharacteristicMap.getValueFromKey(characteristicId);
			return characteristic.setValue(jsonArrayToByteArray(value));
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Creates a local descriptor from permission names and an initial value, stored under the
	 * caller's id.
	 */
	@Override
	public boolean registerNewDescriptor(String descriptorId, String uuid,
			JSONArray permissions, JSONArray value) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			byte[] valueBytes = jsonArrayToByteArray(value);
			BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.fromString(uuid), parseCharDescPermissions(permissions));
			descriptor.setValue(valueBytes);
			mDescriptorMap.put(descriptorId, descriptor);

			return true;
		} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Sets the local descriptor value with the same byte conversion as the characteristic version;
	 * an unknown id gives a NullPointerException.
	 */
	@Override
	public boolean registerSetDescriptorValue(String descriptorId,
			JSONArray value) throws JSONException, HywaiException {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			BluetoothGattDescriptor descriptor = mDescriptorMap.getValueFromKey(descriptorId);
			return descriptor.setValue(jsonArrayToByteArray(value));
	} else {
			throw new HywaiException("Unsupported SDK Level");
		}
	}

	/**
	 * Every GATT server and advertising entry point from here on throws this exception at all API
	 * levels.
	 */
	@Override
	public void startAdvertising() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void openGattServer() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void sendCharacteristicNotification() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void sendGattServerResponse() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void stopAdvertising() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public boolean isAdvertising() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");	}

	@Override
	public void addGattServerService() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void removeGattServerService() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public void clearGattServerServices() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public Object getGattServerServices() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}

	@Override
	public Object fetchGattServer() throws HywaiException {
		throw new HywaiException("Unsupported SDK Level");
	}


	/**
	 * Implements a two-way map
	 * @param <K> Key
	 * @param <V> Value
	 */

	private class BidirectionalMap<K, V> {
		/**
		 * The two concurrent maps are kept in step by the synchronized put and remove.
		 * ConcurrentHashMap rejects null keys and values, so putting either as null throws
		 * NullPointerException. Putting an existing key with a new value leaves the earlier
		 * value's reverse entry in place.
		 */
		private Map<K, V> keyValueMap;
		private Map<V, K> valueKeyMap;

		public BidirectionalMap() {
			keyValueMap = new ConcurrentHashMap<K, V>();
			valueKeyMap = new ConcurrentHashMap<V, K>();
		}

		/**
		 * Synchronized so that a reader never sees the forward entry without its reverse.
		 */
		public synchronized void put(K k, V v) {
			keyValueMap.put(k, v);
			valueKeyMap.put(v,k);
		}

		public synchronized V getValueFromKey(K k) {
			return keyValueMap.get(k);
		}

		/**
		 * Used by toJson to recover the id of an object it has already registered.
		 */
		public synchronized K getKeyFromValue(V v) {
			return valueKeyMap.get(v);
		}

		public synchronized boolean containsKey(K k) {
			return keyValueMap.containsKey(k);
		}

		/**
		 * Checks the reverse map, so this tests whether an object already has an id.
		 */
		public synchronized boolean containsValue(V v) {
			return valueKeyMap.containsKey(v);
		}

		/**
		 * The caller must pass a matching pair, since each map is cleared independently.
		 */
		public synchronized void remove(K k, V v) {
			keyValueMap.remove(k);
			valueKeyMap.remove(v);
		}
	}



	/**
	 * As a non-static inner class, it can only be constructed with an enclosing instance, which
	 * the instance methods here supply implicitly.
	 */
	public class HywaiException extends Exception {

		public HywaiException(String message) {
			super(message);
		}
	}
}
