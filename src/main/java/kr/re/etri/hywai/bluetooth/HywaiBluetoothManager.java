/*
 * Declares the full Bluetooth surface: adapter state, discovery, remote device and GATT queries,
 * RFCOMM-style sockets, server listening, and building and serving a local GATT server. Devices
 * are named by String address and sockets by a String id, and byte values such as characteristic
 * or descriptor contents travel as JSONArray rather than byte[]. Many reads come in getCached,
 * startFetch and getFetched groups with the same identifying parameters. The interface itself
 * enforces no call order between them, so that order is up to the implementation. The checked
 * HywaiException type is nested in the implementation class, so this interface depends on that
 * class.
 */
package kr.re.etri.hywai.bluetooth;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import kr.re.etri.hywai.main.impl.bluetooth.BluetoothManagerImpl.HywaiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Bluetooth API that BluetoothManagerImpl implements and FacadeBluetooth calls.
 */
public interface HywaiBluetoothManager {
	/**
	 * Low Energy and classic BR/EDR availability are reported separately, so a caller can check
	 * each transport on its own.
	 */
	public boolean isLeEnabled();
	public boolean isBrEdrEnabled();
	public JSONArray getDiscoveredDevices();
	/**
	 * Takes the UUIDs to look for as a JSONArray and a mode string; the call returns void, so
	 * completion is observed through isDiscoveryDone and getDiscoveredDevices.
	 */
	public void startDiscovery(JSONArray deviceUuids, String discoveryMode);
	public boolean isDiscoveryDone();
	public void stopDiscovery();
	/**
	 * Cached and fetched UUID reads share the same address parameter; startFetchDeviceUuid's
	 * boolean result is the only synchronous signal that a fetch began.
	 */
	public JSONArray getCachedDeviceUuids(String address) throws JSONException, HywaiException;
	public boolean startFetchDeviceUuid(String address) throws HywaiException;
	public JSONArray getFetchedDeviceUuids(String address) throws JSONException, HywaiException;
	public JSONArray getCachedServices(String address) throws JSONException, HywaiException;
	/**
	 * Unlike the cached service read, starting and reading a service fetch may throw any
	 * Exception, so callers must catch broadly.
	 */
	public boolean startFetchServices(String address) throws Exception;
	public JSONArray getFetchedServices(String address) throws Exception;
	public boolean startFetchRssi(String address) throws HywaiException;
	public Integer getFetchedRssi(String address) throws HywaiException;
	/**
	 * State is returned as a plain int code, not an enum, so callers must compare against the
	 * implementation's constants.
	 */
	public int getConnectionState(String address) throws HywaiException;
	/**
	 * Returns void; the connection outcome is read afterwards through getFetchedGattConnection,
	 * whose Boolean result can be null as well as true or false.
	 */
	public void watchGattConnection(String address, boolean autoConnect) throws HywaiException;
	public Boolean getFetchedGattConnection(String address) throws HywaiException;
	public void disconnectGatt(String address) throws HywaiException;
	/**
	 * Returns a String socket id that the socket methods below take as socketId; the reflection
	 * exceptions in the throws clause propagate to the caller.
	 */
	public String createSocket(String address, String uuid) throws IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException;
	public JSONArray getCachedIncludedServices(String address, String serviceId) throws HywaiException;
	public JSONArray getFetchedIncludedServices(String address, String serviceId) throws Exception;
	public JSONArray getCachedCharacteristics(String address, String serviceId) throws HywaiException;
	public JSONArray getFetchedCharacteristics(String address, String serviceId) throws Exception;
	public JSONArray getCachedDescriptors(String address, String serviceId, String characteristicId) throws HywaiException;
	public JSONArray getFetchedDescriptors(String address, String serviceId, String characteristicId) throws Exception;
	/**
	 * Permissions and properties come back as JSONArray lists for one characteristic, located by
	 * address, service UUID and characteristic id.
	 */
	public JSONArray getCharacteristicPermissions(String address, String serviceUuid, String characteristicId) throws HywaiException;
	public JSONArray getCharacteristicProperties(String address, String serviceUuid, String characteristicId) throws HywaiException;
	public JSONArray getCachedCharacteristicValue(String address, String serviceUuid, String characteristicId) throws JSONException, HywaiException;
	public boolean startFetchCharacteristicValue(String address, String serviceUuid, String characteristicId) throws Exception;
	public JSONArray getFetchedCharacteristicValue(String address, String serviceUuid, String characteristicId) throws Exception;
	/**
	 * Bytes to write are passed as a JSONArray; the written value is read back later with
	 * getWrittenCharacteristicValue using the same three identifiers.
	 */
	public boolean startWriteCharacteristicValue(String address, String serviceUuid, String characteristicId, JSONArray byteArray) throws Exception;
	public JSONArray getWrittenCharacteristicValue(String address, String serviceUuid, String characteristicId) throws Exception;
	/**
	 * Notification start and stop both return boolean, and received values are read with
	 * getFetchedCharacteristicValueNotification using the same identifiers.
	 */
	public boolean startCharacteristicValueNotification(String address, String serviceUuid, String characteristicId) throws Exception;
	public JSONArray getFetchedCharacteristicValueNotification(String address, String serviceUuid, String characteristicId) throws JSONException, HywaiException;
	public boolean stopCharacteristicValueNotification(String address, String serviceUuid, String characteristicId) throws HywaiException;
	public JSONObject getService(String address, String serviceId) throws HywaiException, JSONException;
	public JSONArray getCachedDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws JSONException, HywaiException;
	public boolean startFetchDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws HywaiException;
	public JSONArray getFetchedDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws Exception;
	public boolean startWriteDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId, JSONArray byteArray) throws Exception;
	public JSONArray getWrittenDescriptorValue(String address, String serviceUuid, String characteristicId, String descriptorId) throws Exception;
	public JSONArray getDescriptorPermissions(String address, String serviceUuid, String characteristicId, String descriptorId) throws HywaiException;
	public JSONObject getCharacteristic(String address, String serviceUuid, String characteristicId) throws JSONException, HywaiException;
	/**
	 * Reading socket data also has a start, fetch and stop form, each keyed by socketId, with a
	 * byte count on the start and fetch calls.
	 */
	public void startFetchReadSocketData(String socketId, int bytes) throws IOException;
	public JSONArray fetchReadSocketData(String socketId, int bytes) throws IOException, JSONException;
	public void stopFetchReadSocketData(String socketId);
	public int writeSocketData(String socketId, JSONArray data) throws IOException, JSONException;
	public boolean closeSocket(String socketId) throws IOException;
	public boolean isSocketConnected(String socketId) throws HywaiException;
	public JSONObject getSocketDevice(String socketId);
	public boolean startConnectSocket(String socketId);
	public JSONObject fetchConnectSocket(String socketId) throws IOException, JSONException;
	/**
	 * Listening servers are keyed by the name and UUID pair, which must match across
	 * startServerListen, getFetchedAcceptedSocket and stopServerListen.
	 */
	public void startServerListen(String name, String uuid) throws IOException;
	public JSONArray getFetchedAcceptedSocket(String name, String uuid) throws JSONException;
	public void stopServerListen(String name, String uuid) throws IOException;
	/**
	 * The register methods build a local GATT definition out of caller-chosen string ids, linking
	 * services, characteristics and descriptors to each other by those ids.
	 */
	public boolean registerNewService(String serviceId, String uuid, boolean isPrimary) throws HywaiException;
	public boolean registerAddCharacteristic(String serviceId, String characteristicId) throws HywaiException;
	public boolean registerAddIncludedService(String serviceId, String includedServiceId) throws HywaiException;
	public boolean registerNewCharacteristic(String characteristicId, String uuid, JSONArray properties, JSONArray permissions, JSONArray value) throws JSONException, HywaiException;
	public boolean registerAddDescriptor(String characteristicId, String descriptorId) throws HywaiException;
	public boolean registerSetCharacteristicValue(String characteristicId, JSONArray value) throws JSONException, HywaiException;
	public boolean registerNewDescriptor(String descriptorId, String uuid, JSONArray permissions, JSONArray value) throws JSONException, HywaiException;
	public boolean registerSetDescriptorValue(String descriptorId, JSONArray value) throws JSONException, HywaiException;
	/**
	 * These local-server calls take no arguments, so they act on state already set up through the
	 * register methods.
	 */
	public void startAdvertising() throws HywaiException;
	public void openGattServer() throws HywaiException;
	public void sendCharacteristicNotification() throws HywaiException;
	public void sendGattServerResponse() throws HywaiException;
	public void stopAdvertising() throws HywaiException;
	public boolean isAdvertising() throws HywaiException;
	public void addGattServerService() throws HywaiException;
	public void removeGattServerService() throws HywaiException;
	public void clearGattServerServices() throws HywaiException;
	/**
	 * Returned as Object, so callers must know the concrete type the implementation produces.
	 */
	public Object getGattServerServices() throws HywaiException;
	public Object fetchGattServer() throws HywaiException;
}
