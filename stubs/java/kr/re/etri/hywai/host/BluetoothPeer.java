package kr.re.etri.hywai.host;

import static org.robolectric.Shadows.shadowOf;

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
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for one remote Bluetooth device near the phone, answering through Robolectric's
 * Bluetooth shadows as a device would: found by classic discovery and by an LE scan, answers an
 * SDP UUID fetch, accepts a GATT connection and offers a service with a readable, writable,
 * notifying characteristic and a readable, writable descriptor, reports an RSSI, echoes what is
 * written to each RFCOMM connection to a UUID it offers (whose socket knows the device), refuses
 * one to any other UUID, and connects once to a listening server socket. notify(text) makes it
 * notify the characteristic.
 */
public class BluetoothPeer {
	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "HostPeer";
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	public static final UUID SERVICE = UUID.fromString("0000aa00-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
	public static final int RSSI = -48;

	static BluetoothDevice device() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(NAME);
		shadow.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
		shadow.setUuids(new ParcelUuid[] { new ParcelUuid(SERIAL_PORT), new ParcelUuid(SERVICE) });
		return device;
	}

	private static BluetoothGattService service() {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		characteristic.setValue("peer".getBytes(StandardCharsets.UTF_8));
		int readWrite = BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE;
		characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, readWrite));
		BluetoothGattDescriptor description = new BluetoothGattDescriptor(USER_DESCRIPTION, readWrite);
		description.setValue("level".getBytes(StandardCharsets.UTF_8));
		characteristic.addDescriptor(description);
		service.addCharacteristic(characteristic);
		return service;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The peer notifies the characteristic with text on every connection that enabled it. */
	public static void notify(String text) {
		for (BluetoothGatt gatt : shadowOf(device()).getBluetoothGatts()) {
			Gatt shadow = Shadow.extract(gatt);
			for (BluetoothGattCharacteristic characteristic : shadow.notifying) {
				characteristic.setValue(text.getBytes(StandardCharsets.UTF_8));
				shadow.getGattCallback().onCharacteristicChanged(gatt, characteristic);
			}
		}
	}

	/** The peer's end of an RFCOMM connection: what the app writes comes back to it. */
	static void echo(final ShadowBluetoothSocket socket) {
		Thread echo = new Thread(() -> {
			InputStream written = socket.getOutputStreamSink();
			OutputStream reply = socket.getInputStreamFeeder();
			byte[] buffer = new byte[256];
			while (true) {
				try {
					int n = written.read(buffer);
					if (n < 0) {
						return;
					}
					reply.write(buffer, 0, n);
					reply.flush();
				} catch (IOException e) {
					// the app's writing thread has ended; wait for the next write
					try {
						Thread.sleep(20);
					} catch (InterruptedException stop) {
						return;
					}
				}
			}
		});
		echo.setDaemon(true);
		echo.start();
	}

	/** Discovery finds the peer; a listening server socket gets one connection from it. */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {

		@Implementation
		protected boolean startDiscovery() {
			boolean started = super.startDiscovery();
			post(() -> {
				Context app = RuntimeEnvironment.getApplication();
				app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, device()).putExtra(BluetoothDevice.EXTRA_RSSI, (short) RSSI));
				app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			});
			return started;
		}

		/** A scan with no filter (null uuids, as startLeScan(callback) passes) finds the peer too. */
		@Implementation
		protected boolean startLeScan(UUID[] uuids, BluetoothAdapter.LeScanCallback callback) {
			super.startLeScan(uuids, callback);
			if (uuids == null || Arrays.asList(uuids).contains(SERVICE) || Arrays.asList(uuids).contains(SERIAL_PORT)) {
				post(() -> callback.onLeScan(device(), RSSI, new byte[] { 2, 1, 6 }));
			}
			return true;
		}

		@Implementation
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
			BluetoothSocket accepted = shadowOf(server).deviceConnected(device());
			echo(Shadow.extract(accepted));
			return server;
		}
	}

	/** The peer answers an SDP fetch and accepts a GATT connection. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject
		BluetoothDevice real;

		@Implementation
		protected boolean fetchUuidsWithSdp() {
			if (!ADDRESS.equals(real.getAddress())) {
				return false;
			}
			post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_UUID)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device())
					.putExtra(BluetoothDevice.EXTRA_UUID, new ParcelUuid[] { new ParcelUuid(SERIAL_PORT), new ParcelUuid(SERVICE) })));
			return true;
		}

		/** A socket of its own each time; the peer refuses a connection to a UUID it does not offer. */
		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ReflectionHelpers.setField(socket, "mDevice", real);
			Socket shadow = Shadow.extract(socket);
			shadow.refused = !ADDRESS.equals(real.getAddress()) || !(uuid.equals(SERIAL_PORT) || uuid.equals(SERVICE));
			return socket;
		}

		@Implementation
		protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
			BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
			if (ADDRESS.equals(real.getAddress())) {
				ShadowBluetoothGatt shadow = shadowOf(gatt);
				shadow.addDiscoverableService(service());
				shadow.setRssi(RSSI);
				BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, real);
				post(() -> callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
			}
			return gatt;
		}
	}

	/** Notifications are delivered for the characteristics the app enabled; disconnect ends the connection. */
	@Implements(BluetoothGatt.class)
	public static class Gatt extends ShadowBluetoothGatt {
		final Set<BluetoothGattCharacteristic> notifying = new CopyOnWriteArraySet<BluetoothGattCharacteristic>();

		@Implementation
		protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
			if (enable) {
				notifying.add(characteristic);
			} else {
				notifying.remove(characteristic);
			}
			return true;
		}

		@Implementation
		protected void disconnect() {
			super.disconnect();
			ShadowBluetoothManager.reset();
		}
	}

	/** A connected RFCOMM socket reaches the peer, which echoes it, unless the peer refuses it. */
	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {
		boolean refused;

		@Implementation
		protected void connect() throws IOException {
			if (refused) {
				throw new IOException("read failed, socket might closed or timeout, read ret: -1");
			}
			super.connect();
			echo(this);
		}
	}
}
