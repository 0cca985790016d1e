/*
 * Drives the Bluetooth bridge through its JSON methods against a simulated peer, whose address,
 * name, UUIDs, RSSI and notifications come from BluetoothPeer. Most operations come in
 * watch-then-fetch pairs: the watch call starts the work, bt idles the host after every post, and
 * the matching fetch reports the outcome with a flag such as fetched or written. connect builds on
 * discover, and the socket tests start from discover too. Small helpers build the id, deviceId and
 * hywaiId parameters each call expects. Socket reads and server listens are polled with short
 * sleeps under a bounded number of tries or a deadline.
 */
package kr.re.etri.hywai.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import kr.re.etri.hywai.AppTestBase;
import kr.re.etri.hywai.host.BluetoothPeer;
import kr.re.etri.hywai.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BluetoothTest extends AppTestBase {
	/**
	 * Every device-keyed parameter in these tests names this one address; only the unknown-device
	 * test uses another.
	 */
	private static final String PEER = BluetoothPeer.ADDRESS;

	/**
	 * Idles the host after every call and before returning the reply, so a fetch that follows its
	 * watch always comes after that idle.
	 */
	private JSONObject bt(String method, JSONObject param) throws Exception {
		JSONObject reply = post("BluetoothManager", method, param.toString());
		Host.idle();
		return reply;
	}

	/**
	 * Fails the test with the method name and the full reply when success is false, so the failing
	 * step shows in the message; tests that expect a failure call bt directly instead.
	 */
	private JSONObject ok(String method, JSONObject param) throws Exception {
		JSONObject reply = bt(method, param);
		assertTrue(method + " " + reply, reply.getBoolean("success"));
		return reply;
	}

	/**
	 * Fetch, get and disconnect calls name the device under id, while watch calls use deviceId
	 * (built below).
	 */
	private static JSONObject id() throws Exception {
		return new JSONObject().put("id", PEER);
	}

	private static JSONObject deviceId() throws Exception {
		return new JSONObject().put("deviceId", PEER);
	}

	/**
	 * Starts a classic discovery with no UUID filter and expects it to be done by the next read,
	 * then returns the first device found; an empty list would throw from getJSONObject(0).
	 */
	private JSONObject discover() throws Exception {
		ok("watchDiscovery", new JSONObject().put("uuids", new JSONArray()).put("deviceType", "CLASSIC"));
		JSONObject found = ok("getDiscoveredDevices", new JSONObject()).getJSONObject("result");
		assertTrue(found.getBoolean("isDiscoveryDone"));
		return found.getJSONArray("devices").getJSONObject(0);
	}

	/** Discovers and connects the peer, and answers its characteristic. */
	private JSONObject connect() throws Exception {
		discover();
		ok("watchGattConnection", deviceId());
		// The connection fetch must report fetched before services are watched and fetched on that
		// connection.
		assertTrue(ok("fetchGattConnection", id()).getJSONObject("result").getBoolean("fetched"));
		ok("watchServices", deviceId());
		JSONObject service = ok("fetchServices", id()).getJSONObject("result").getJSONArray("services").getJSONObject(0);
		// Tags the first characteristic with its service's hywaiId, because characteristicParam
		// and getCharacteristic need both ids to find it.
		return service.getJSONArray("characteristics").getJSONObject(0).put("serviceHywaiId", service.getString("hywaiId"));
	}

	/**
	 * Names one characteristic: the device under the given key (deviceId for watch calls, id for
	 * fetch calls), its service's hywaiId and its own hywaiId.
	 */
	private static JSONObject characteristicParam(JSONObject characteristic, String deviceKey) throws Exception {
		return new JSONObject().put(deviceKey, PEER).put("serviceHywaiId", characteristic.getString("serviceHywaiId"))
				.put("hywaiId", characteristic.getString("hywaiId"));
	}

	@Test
	public void adapterIsEnabled() throws Exception {
		assertTrue(ok("isLeEnabled", new JSONObject()).getBoolean("result"));
		assertTrue(ok("isBrEdrEnabled", new JSONObject()).getBoolean("result"));
	}

	@Test
	public void discoveryFindsThePeer() throws Exception {
		JSONObject peer = discover();
		assertEquals(BluetoothPeer.NAME, peer.getString("name"));
		assertEquals(BluetoothPeer.SERIAL_PORT.toString(), peer.getJSONArray("uuids").getString(0));
		// A second discovery, of type BLE and with no UUID filter, again lists the peer first.
		ok("watchDiscovery", new JSONObject().put("uuids", new JSONArray()).put("deviceType", "BLE"));
		assertEquals(PEER, ok("getDiscoveredDevices", new JSONObject()).getJSONObject("result").getJSONArray("devices").getJSONObject(0).getString("address"));
		// Filtering BLE discovery by the peer's service UUID still yields the peer, whose reported
		// RSSI the next line expects to be -48.
		ok("watchDiscovery", new JSONObject().put("uuids", new JSONArray().put(BluetoothPeer.SERVICE.toString())).put("deviceType", "BLE"));
		assertEquals(-48, ok("getDiscoveredDevices", new JSONObject()).getJSONObject("result").getJSONArray("devices").getJSONObject(0).getInt("rssi"));
		ok("stopDiscovery", new JSONObject());
	}

	@Test
	public void deviceUuidsCachedAndFetched() throws Exception {
		discover();
		// The cache already holds two UUIDs after discovery, before any fetch; the fetch
		// afterwards lists the service UUID second.
		assertEquals(2, ok("getCachedDeviceUuids", id()).getJSONObject("result").getJSONArray("uuids").length());
		ok("watchDeviceUuids", deviceId());
		JSONObject fetched = ok("fetchDeviceUuids", id()).getJSONObject("result");
		assertTrue(fetched.getBoolean("fetched"));
		assertEquals(BluetoothPeer.SERVICE.toString(), fetched.getJSONArray("uuids").getString(1));
	}

	@Test
	public void gattConnectionAndBrowse() throws Exception {
		JSONObject characteristic = connect();
		// The state reads 2 while connected here, and 0 after disconnectGatt further down.
		assertEquals(2, ok("getConnectionState", id()).getJSONObject("result").getInt("connectionState"));
		String serviceId = characteristic.getString("serviceHywaiId");
		assertEquals(1, ok("getCachedServices", id()).getJSONObject("result").getJSONArray("services").length());
		assertEquals(BluetoothPeer.SERVICE.toString(), ok("getService", id().put("serviceHywaiId", serviceId)).getJSONObject("result").getJSONObject("service").getString("uuid"));
		// Service-scoped calls name the service under hywaiId, whereas getService names it under
		// serviceHywaiId.
		JSONObject service = id().put("hywaiId", serviceId);
		assertEquals(1, ok("getCachedCharacteristics", service).getJSONObject("result").getJSONArray("characteristics").length());
		ok("watchCharacteristics", deviceId());
		assertTrue(ok("fetchCharacteristics", service).getJSONObject("result").getBoolean("fetched"));
		ok("watchIncludedServices", deviceId());
		// The peer's service includes no other service, both when freshly fetched and when read
		// from the cache.
		assertEquals(0, ok("fetchIncludedServices", service).getJSONObject("result").getJSONArray("includedServices").length());
		assertEquals(0, ok("getCachedIncludedServices", service).getJSONObject("result").getJSONArray("includedServices").length());

		JSONObject ofCharacteristic = characteristicParam(characteristic, "id");
		// The characteristic carries two descriptors; descriptorValueReadAndWrite works with the
		// second.
		assertEquals(2, ok("getCachedDescriptors", ofCharacteristic).getJSONObject("result").getJSONArray("descriptors").length());
		ok("watchDescriptors", deviceId());
		assertTrue(ok("fetchDescriptors", ofCharacteristic).getJSONObject("result").getBoolean("fetched"));
		// Properties and permissions are checked only by searching the reply text for the constant
		// names.
		assertTrue(ok("getCharacteristicProperties", ofCharacteristic).toString().contains("PROPERTY_NOTIFY"));
		assertTrue(ok("getCharacteristicPermissions", ofCharacteristic).toString().contains("PERMISSION_WRITE"));
		assertEquals(characteristic.getString("uuid"), ok("getCharacteristic", id().put("serviceHywaiId", serviceId)
				.put("characteristicHywaiId", characteristic.getString("hywaiId"))).getJSONObject("result").getJSONObject("characteristic").getString("uuid"));

		ok("disconnectGatt", id());
		assertEquals(0, ok("getConnectionState", id()).getJSONObject("result").getInt("connectionState"));
		// the handle is closed, and connecting again gives a new one
		assertTrue(shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER)).getBluetoothGatts().get(0)).isClosed());
		ok("watchGattConnection", deviceId());
		assertTrue(ok("fetchGattConnection", id()).getJSONObject("result").getBoolean("fetched"));
		ok("watchServices", deviceId());
	}

	@Test
	public void characteristicValueReadWriteAndNotify() throws Exception {
		JSONObject characteristic = connect();
		JSONObject watch = characteristicParam(characteristic, "deviceId");
		JSONObject fetch = characteristicParam(characteristic, "id");
		// The cached value is read without any watch; the fetched read below must return the same
		// bytes.
		assertEquals("[112,101,101,114]", ok("getCachedCharacteristicValue", fetch).getJSONObject("result").getJSONArray("value").toString());

		ok("watchCharacteristicValue", watch);
		JSONObject read = ok("fetchCharacteristicValue", fetch).getJSONObject("result");
		assertTrue(read.getBoolean("fetched"));
		assertEquals("[112,101,101,114]", read.getJSONArray("value").toString());

		// Copies watch before adding the value, so the later notification watch and clear calls
		// that reuse watch carry no characteristicValue.
		ok("watchWriteCharacteristicValue", new JSONObject(watch.toString()).put("characteristicValue", new JSONArray("[1,2,3]")));
		JSONObject written = ok("fetchWriteCharacteristicValue", fetch).getJSONObject("result");
		assertTrue(written.getBoolean("written"));
		assertEquals("[1,2,3]", written.getJSONArray("value").toString());

		ok("watchCharacteristicValueNotification", watch);
		// Before the peer notifies, the fetch reports onNotification false.
		assertFalse(ok("fetchCharacteristicValueNotification", fetch).getJSONObject("result").getBoolean("onNotification"));
		BluetoothPeer.notify("hi");
		JSONObject notified = ok("fetchCharacteristicValueNotification", fetch).getJSONObject("result");
		// The fetch returns the value the peer just notified.
		assertEquals("[104,105]", notified.getJSONArray("value").toString());
		ok("clearWatchCharacteristicValueNotification", watch);
		BluetoothPeer.notify("again");
		// Once the watch is cleared, a later notification from the peer is not reported.
		assertFalse(ok("fetchCharacteristicValueNotification", fetch).getJSONObject("result").getBoolean("onNotification"));
	}

	@Test
	public void descriptorValueReadAndWrite() throws Exception {
		JSONObject characteristic = connect();
		// Takes the second of the two descriptors that the characteristic lists.
		JSONObject descriptor = characteristic.getJSONArray("descriptors").getJSONObject(1);
		// Descriptor calls name the characteristic under characteristicHywaiId and the descriptor
		// under hywaiId, so this put overwrites the characteristic's hywaiId that
		// characteristicParam set.
		JSONObject fetch = characteristicParam(characteristic, "id").put("characteristicHywaiId", characteristic.getString("hywaiId"))
				.put("hywaiId", descriptor.getString("hywaiId"));
		// The watch form copies fetch and adds deviceId, so it carries both id and deviceId.
		JSONObject watch = new JSONObject(fetch.toString()).put("deviceId", PEER);
		assertEquals("[108,101,118,101,108]", ok("getCachedDescriptorValue", fetch).getJSONObject("result").getJSONArray("value").toString());
		assertTrue(ok("getDescriptorPermissions", fetch).toString().contains("PERMISSION_READ"));
		ok("watchDescriptorValue", watch);
		assertTrue(ok("fetchDescriptorValue", fetch).getJSONObject("result").getBoolean("fetched"));
		// Copies watch so that descriptorValue is not added to the shared watch object.
		ok("watchWriteDescriptorValue", new JSONObject(watch.toString()).put("descriptorValue", new JSONArray("[7,7]")));
		assertEquals("[7,7]", ok("fetchWriteDescriptorValue", fetch).getJSONObject("result").getJSONArray("value").toString());
	}

	@Test
	public void rssiIsFetched() throws Exception {
		connect();
		ok("watchRssi", deviceId());
		assertEquals(BluetoothPeer.RSSI, ok("fetchRssi", id()).getJSONObject("result").getInt("rssi"));
	}

	/**
	 * Polls fetchReadSocketData and appends each chunk until the requested byte count arrives or
	 * five seconds pass, sleeping 20 ms between polls. It returns whatever arrived, so a short
	 * read shows up as an assertion mismatch rather than a timeout error.
	 */
	private JSONArray readBack(String socketId, int bytes) throws Exception {
		JSONObject socket = new JSONObject().put("socketId", socketId).put("bufferSize", bytes);
		long deadline = System.currentTimeMillis() + 5000;
		JSONArray data = new JSONArray();
		while (data.length() < bytes && System.currentTimeMillis() < deadline) {
			JSONArray more = ok("fetchReadSocketData", socket).getJSONObject("result").getJSONArray("data");
			for (int i = 0; i < more.length(); i++) {
				data.put(more.get(i));
			}
			Thread.sleep(20);
		}
		return data;
	}

	/** Creates a socket to the peer's UUID and connects it: answers what the connection fetches. */
	private JSONObject connectSocket(String uuid) throws Exception {
		// createSocket takes the peer address under id plus the target UUID, and answers the new
		// socketId.
		String socketId = ok("createSocket", id().put("uuid", uuid)).getJSONObject("result").getString("socketId");
		JSONObject socket = new JSONObject().put("socketId", socketId);
		// A newly created socket reports that it is not connected.
		assertFalse(ok("isSocketConnected", socket).getJSONObject("result").getBoolean("isConnected"));
		ok("watchConnectSocket", socket);
		JSONObject connected = null;
		// Polls up to 100 times, 20 ms apart (about two seconds), until fetched is true. It
		// returns the last reply even if the socket never connected, and for an unknown UUID that
		// reply carries errorMessage.
		for (int i = 0; i < 100 && (connected == null || !connected.getBoolean("fetched")); i++) {
			connected = ok("fetchConnectSocket", socket).getJSONObject("result");
			Thread.sleep(20);
		}
		return connected;
	}

	@Test
	public void rfcommClientSocketsEachEcho() throws Exception {
		discover();
		// Both sockets stay open together, so echoes can check that data does not cross between
		// them.
		String serial = connectSocket(BluetoothPeer.SERIAL_PORT.toString()).getJSONObject("socket").getString("socketId");
		String service = connectSocket(BluetoothPeer.SERVICE.toString()).getJSONObject("socket").getString("socketId");
		JSONObject socket = new JSONObject().put("socketId", serial);
		assertTrue(ok("isSocketConnected", socket).getJSONObject("result").getBoolean("isConnected"));
		assertEquals(PEER, ok("getSocketDevice", socket).getJSONObject("result").getJSONObject("socketDevice").getString("address"));
		echoes(serial, service);
		// the peer offers no such service
		assertTrue(connectSocket(BluetoothPeer.CHARACTERISTIC.toString()).has("errorMessage"));
	}

	/** What is written to each socket comes back on that socket alone. */
	private void echoes(String... socketIds) throws Exception {
		// Every write happens before any read. Socket i is sent [i,5,6], so the first byte shows
		// which socket's data came back; for example, index 1 must read [1,5,6].
		for (int i = 0; i < socketIds.length; i++) {
			JSONObject socket = new JSONObject().put("socketId", socketIds[i]);
			// The read watch with a buffer of 3 is set on each socket before that socket is
			// written.
			ok("watchReadSocketData", new JSONObject(socket.toString()).put("bufferSize", 3));
			ok("writeSocketData", new JSONObject(socket.toString()).put("data", new JSONArray().put(i).put(5).put(6)));
		}
		for (int i = 0; i < socketIds.length; i++) {
			JSONObject socket = new JSONObject().put("socketId", socketIds[i]);
			assertEquals(new JSONArray().put(i).put(5).put(6).toString(), readBack(socketIds[i], 3).toString());
			// Each socket's read watch is cleared before the socket is closed.
			ok("clearWatchReadSocketData", socket);
			ok("closeSocket", socket);
		}
	}

	@Test
	public void rfcommServerAcceptsThePeer() throws Exception {
		// Listens as a server named chat on the serial-port UUID, and the peer is expected to
		// connect to it.
		JSONObject server = new JSONObject().put("name", "chat").put("uuid", BluetoothPeer.SERIAL_PORT.toString());
		ok("watchServerListen", server);
		JSONObject accepted = null;
		// Polls until the reply's result holds sockets, up to 100 tries 20 ms apart; if it never
		// does, getJSONArray below throws.
		for (int i = 0; i < 100 && (accepted == null || !accepted.getJSONObject("result").has("sockets")); i++) {
			accepted = ok("fetchServerListen", server);
			Thread.sleep(20);
		}
		JSONArray sockets = accepted.getJSONObject("result").getJSONArray("sockets");
		assertEquals(1, sockets.length());
		// Listening is stopped before the accepted socket is echoed, and that socket must still
		// work afterwards.
		ok("clearWatchServerListen", server);
		echoes(sockets.getJSONObject(0).getString("socketId"));
	}

	@Test
	public void localServiceObjectsAreRegistered() throws Exception {
		// Local objects are registered under hywaiIds chosen by the caller (s1, s2, c1, d1) and
		// then linked: c1 into s1, d1 into c1, and s2 as a service included in s1.
		ok("registerNewService", new JSONObject().put("hywaiId", "s1").put("uuid", BluetoothPeer.SERVICE.toString()).put("isPrimary", true));
		ok("registerNewService", new JSONObject().put("hywaiId", "s2").put("uuid", BluetoothPeer.SERIAL_PORT.toString()).put("isPrimary", false));
		ok("registerNewCharacteristic", new JSONObject().put("hywaiId", "c1").put("uuid", BluetoothPeer.CHARACTERISTIC.toString())
				.put("properties", new JSONArray("[\"PROPERTY_READ\"]")).put("permissions", new JSONArray("[\"PERMISSION_READ\"]")).put("value", new JSONArray("[1]")));
		ok("registerNewDescriptor", new JSONObject().put("hywaiId", "d1").put("uuid", BluetoothPeer.USER_DESCRIPTION.toString())
				.put("permissions", new JSONArray("[\"PERMISSION_READ\"]")).put("value", new JSONArray("[2]")));
		ok("registerAddCharacteristic", new JSONObject().put("hywaiId", "s1").put("characteristicHywaiId", "c1"));
		ok("registerAddDescriptor", new JSONObject().put("hywaiId", "c1").put("descriptorHywaiId", "d1"));
		ok("registerAddIncludedService", new JSONObject().put("hywaiId", "s1").put("serviceHywaiId", "s2"));
		// Setting the values after registration replaces the initial [1] and [2]; the service read
		// back below shows [9].
		ok("registerSetCharacteristicValue", new JSONObject().put("hywaiId", "c1").put("value", new JSONArray("[9]")));
		ok("registerSetDescriptorValue", new JSONObject().put("hywaiId", "d1").put("value", new JSONArray("[8]")));
		// The registered service can be read through getService, with the peer address given as
		// id.
		JSONObject service = ok("getService", new JSONObject().put("id", PEER).put("serviceHywaiId", "s1")).getJSONObject("result").getJSONObject("service");
		assertEquals("[9]", service.getJSONArray("characteristics").getJSONObject(0).getJSONArray("value").toString());
		assertEquals(1, service.getJSONArray("includedServices").length());
		// Advertising is expected to fail here, so bt is used in place of ok.
		assertFalse(bt("startAdvertising", new JSONObject()).getBoolean("success"));
	}

	@Test
	public void unknownDevicesAndIdsFail() throws Exception {
		// An address that discovery never found makes the GATT watch fail.
		assertFalse(bt("watchGattConnection", new JSONObject().put("deviceId", "11:11:11:11:11:11")).getBoolean("success"));
		assertFalse(bt("getService", new JSONObject().put("id", PEER).put("serviceHywaiId", "none")).getBoolean("success"));
		// Watching RSSI without first connecting GATT fails.
		assertFalse(bt("watchRssi", deviceId()).getBoolean("success"));
	}
}
