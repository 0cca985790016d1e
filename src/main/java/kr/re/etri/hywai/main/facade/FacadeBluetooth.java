/*
 * Routes named Bluetooth requests to a single BluetoothManagerImpl and wraps each outcome in a
 * JSONObject that always carries a boolean "success" and usually a "result". The request method
 * reads its arguments from the JSON text in param, calls one manager method, and shapes the reply.
 * Many operations come in pairs: a watch call starts work inside the manager, and a later fetch
 * call polls for the outcome. Until the outcome is ready, the fetch call reports "fetched" (or
 * "written" or "onNotification") as false while "success" stays true. Socket requests share the
 * socketId string returned by createSocket. GATT register requests refer to items by
 * caller-supplied hywaiId strings.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import kr.re.etri.hywai.main.impl.bluetooth.BluetoothManagerImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @brief 블루투스에 대한 작업을 Bluetooth Manager 객체로 전달한다.
 */
public class FacadeBluetooth {
    /** 이 클래스의 이름 */
    private static final String TAG = FacadeBluetooth.class.getSimpleName();
    /**< 데이터 전달 성공 */
    String onSuccess;
    /**< 데이터 전달 실패 */
    String onException;
    /**< 블루투스 매니저 구현 객체 */
    private BluetoothManagerImpl mBluetoothManagerImpl;
    /**< 어플리케이션의 Context */
    private Context mContext;

    /** 
     * @brief Facade 객체 생성자
     * @param context 어플리케이션의 context 객체
     */
    public FacadeBluetooth(Context context) {
        mContext = context;
        // The manager built here is the only place where discovery results, watch outcomes and
        // sockets are read back from. A caller must send a watch request and its matching fetch
        // request through the same FacadeBluetooth instance, or the fetch will not see what the
        // watch started.
        mBluetoothManagerImpl = new BluetoothManagerImpl(context);
    }

    /** 
     * @brief HyWAI 블루투스 요청을 처리하는 함수
     * @param methodName 실행할 Bluetooth 함수 이름
     * @param param 실행할 함수에 넘겨줄 파라미터
     * @return JSONObject 처리 결과
     * @throws Exception 블루투스 요청 처리 인식 실패
     */
    public JSONObject request(final String methodName, final String param) throws Exception {
        // Every branch below either assigns a new JSONObject to resp or throws, so the value
        // returned at the end is never null.
        JSONObject resp = null;

        // Check Bluetooth interface status
        if (!mBluetoothManagerImpl.isBrEdrEnabled() && !mBluetoothManagerImpl.isLeEnabled()) {
            // This check runs before the method name is examined. If neither BR/EDR nor LE is
            // enabled, every request fails here, even an unknown name that would otherwise throw.
            // For example, with both disabled, a request for "isLeEnabled" returns
            // {"success":false,"result":"Bluetooth is not supported."} and does not reach the
            // branch that reports the LE state.
            resp = new JSONObject();
            resp.put("success", false);
            resp.put("result", "Bluetooth is not supported.");

            return resp;
        }

        // Names are matched with equalsIgnoreCase, so "ISLEENABLED" selects this branch. Because
        // the literal is the receiver, a null methodName never matches any branch and ends at the
        // final exception. Once Bluetooth passes the check above, this branch can still report
        // false, for example when only BR/EDR is enabled: {"success":true,"result":false}.
        if("isLeEnabled".equalsIgnoreCase(methodName)) {

            resp = new JSONObject();
            resp.put("success", true);
            // The raw boolean from the manager becomes "result"; no nested object is built for
            // this simple query.
            resp.put("result", mBluetoothManagerImpl.isLeEnabled());

        } else if("isBrEdrEnabled".equalsIgnoreCase(methodName)) {

            resp = new JSONObject();
            resp.put("success", true);
            // Mirrors the LE query. If LE alone is enabled, this returns
            // {"success":true,"result":false}.
            resp.put("result", mBluetoothManagerImpl.isBrEdrEnabled());

        } else if("watchDiscovery".equalsIgnoreCase(methodName)) {
            // param must be JSON object text. getJSONArray and getString throw JSONException when
            // "uuids" or "deviceType" is missing or has the wrong type, and that exception leaves
            // request uncaught.
            JSONObject parameterJson = new JSONObject(param);
            JSONArray uuids = parameterJson.getJSONArray("uuids");
            String deviceType = parameterJson.getString("deviceType");

            // Discovery runs inside the manager. This reply only confirms the request was passed
            // on: "success" is true and there is no "result". Callers read the found devices
            // afterwards with getDiscoveredDevices.
            mBluetoothManagerImpl.startDiscovery(uuids, deviceType);

            resp = new JSONObject();
            resp.put("success", true);

        } else if("getDiscoveredDevices".equalsIgnoreCase(methodName)) {

            resp = new JSONObject();
            // Returns the devices collected so far together with isDiscoveryDone, so a caller can
            // keep polling until the flag turns true. For example, the result could be
            // {"devices":[...],"isDiscoveryDone":false} while the scan is still running.
            JSONArray discoveredDevices = mBluetoothManagerImpl.getDiscoveredDevices();

            JSONObject device = new JSONObject();
            device.put("devices", discoveredDevices);
            device.put("isDiscoveryDone", mBluetoothManagerImpl.isDiscoveryDone());

            resp.put("success", true);
            resp.put("result", device);
        } else if("stopDiscovery".equalsIgnoreCase(methodName)) {

            resp = new JSONObject();
            // Stops discovery in the manager. The reply carries only "success":true, whatever
            // state the scan was in.
            mBluetoothManagerImpl.stopDiscovery();

            resp.put("success", true);
        } else if("getCachedDeviceUuids".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // The fetch and get requests read the device under "id", while the watch requests read
            // it under "deviceId". A caller that mixes up the two keys gets a JSONException from
            // getString.
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            // Reads UUIDs that the manager already holds for the device, so no watch call is
            // needed first. The array is placed under "uuids" exactly as the manager returns it.
            JSONArray uuids = mBluetoothManagerImpl.getCachedDeviceUuids(deviceId);
            JSONObject uuidsResult = new JSONObject();
            uuidsResult.put("uuids", uuids);
            resp.put("success", true);
            resp.put("result", uuidsResult);

        } else if("watchDeviceUuids".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Starts an asynchronous UUID lookup. "success" reflects the manager's boolean, so
            // false here means the lookup was not started.
            boolean success = mBluetoothManagerImpl.startFetchDeviceUuid(deviceId);
            resp.put("success", success);

        } else if("fetchDeviceUuids".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            JSONObject fetchResult = new JSONObject();
            // A null array means the lookup started by watchDeviceUuids has not produced UUIDs
            // yet. The reply then is {"success":true,"result":{"fetched":false}}, and the caller
            // polls again rather than treating it as an error.
            JSONArray deviceUuids = mBluetoothManagerImpl.getFetchedDeviceUuids(deviceId);

            if (deviceUuids != null) {
                fetchResult.put("uuids", deviceUuids);
                fetchResult.put("fetched", true);
            } else {
                fetchResult.put("fetched", false);
            }

            resp.put("result", fetchResult);
            resp.put("success", true);

        } else if("getCachedServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // The trace messages in this branch are logged at error level through Log.e, as are
            // the other diagnostic lines in this method.
            Log.e(TAG, "start getting cached services");
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");

            try {
                Log.e(TAG, "getting cached services");
                // Only a NullPointerException from the manager is turned into a failure reply. Any
                // other exception, including JSONException from a missing "id", propagates to the
                // caller.
                JSONArray services = mBluetoothManagerImpl.getCachedServices(deviceId);
                Log.e(TAG, "got result from BTManager");
                JSONObject servicesResult = new JSONObject();
                servicesResult.put("services", services);
                resp.put("result", servicesResult);
                resp.put("success", true);
            } catch (NullPointerException e) {
                Log.e(TAG, "null cached services");
                // On failure, "result" holds the exception message text instead of an object with
                // a "services" array, so callers must check "success" before reading "result".
                resp.put("result", e.getMessage());
                resp.put("success", false);
            }
        } else if("watchServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Starts an asynchronous service lookup for the device. The started flag is logged and
            // returned as "success".
            boolean success = mBluetoothManagerImpl.startFetchServices(deviceId);
            Log.e(TAG, "DID START WATCH SERVICES: " + Boolean.toString(success));
            resp.put("success", success);

        } else if("fetchServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            JSONObject fetchResult = new JSONObject();
            // Same polling shape as fetchDeviceUuids. A null array gives "fetched":false;
            // otherwise the services appear under "services" with "fetched":true.
            JSONArray services = mBluetoothManagerImpl.getFetchedServices(deviceId);

            if (services != null) {
                fetchResult.put("services", services);
                fetchResult.put("fetched", true);
            } else {
                fetchResult.put("fetched", false);
            }

            resp.put("result", fetchResult);
            resp.put("success", true);

        } else if("watchRssi".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Starts an RSSI reading for the device. The reading is collected later with
            // fetchRssi.
            boolean success = mBluetoothManagerImpl.startFetchRssi(deviceId);

            resp.put("success", success);
        } else if("fetchRssi".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            JSONObject rssiResult = new JSONObject();

            // The boxed Integer lets the manager signal "no reading yet" with null. If a reading
            // exists, for example -60, the result is {"rssi":-60,"fetched":true}. Otherwise it is
            // {"fetched":false}.
            Integer rssi = mBluetoothManagerImpl.getFetchedRssi(deviceId);
            if (rssi != null) {
                Log.e(TAG, "RSSI_FOUND:" + Integer.toString(rssi));
                rssiResult.put("rssi", rssi);
                rssiResult.put("fetched", true);
            } else {
                rssiResult.put("fetched", false);
            }
            resp.put("result", rssiResult);
            resp.put("success", true);

        } else if("getConnectionState".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");

            // The int connection state is passed through unchanged as "connectionState". Its
            // meaning is defined by the manager, not interpreted here.
            int connectionState = mBluetoothManagerImpl.getConnectionState(deviceId);

            JSONObject connectionResult = new JSONObject();
            connectionResult.put("connectionState", connectionState);

            resp.put("success", true);
            resp.put("result", connectionResult);

        } else if("watchGattConnection".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");

            // Asks the manager to watch the GATT connection, passing true as the second argument.
            // The reply is always "success":true, and the outcome is read back through
            // fetchGattConnection.
            mBluetoothManagerImpl.watchGattConnection(deviceId, true);

            resp.put("success", true);

        } else if("fetchGattConnection".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            JSONObject gattResult = new JSONObject();

            // The Boolean has three states but the reply has two. Both null (nothing known yet)
            // and false become "fetched":false, and only a true value gives "fetched":true. No
            // separate field reports whether the connection was refused.
            Boolean isGattConnected = mBluetoothManagerImpl.getFetchedGattConnection(deviceId);

            if (isGattConnected != null && isGattConnected == true) {
                gattResult.put("fetched", true);
            } else {
                gattResult.put("fetched", false);
            }
            resp.put("result", gattResult);
            resp.put("success", true);

        } else if("disconnectGatt".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");

            // Disconnects through the manager and always reports "success":true. Nothing is
            // returned to say whether a connection existed.
            mBluetoothManagerImpl.disconnectGatt(deviceId);
            resp.put("success", true);

        } else if("createSocket".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String uuid = parameterJson.getString("uuid");

            try {
                // The returned socketId is the handle that every later socket request
                // (watchConnectSocket, watchReadSocketData, writeSocketData, closeSocket and the
                // rest) reads from its "socketId" key.
                String socketId = mBluetoothManagerImpl.createSocket(deviceId, uuid);
                resp.put("success", true);
                JSONObject connectResult = new JSONObject();
                connectResult.put("socketId", socketId);
                resp.put("result", connectResult);
            } catch (IOException e) {
                resp.put("success", false);
                resp.put("result", "Cannot open connection");
            }

        } else if("getCachedIncludedServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            // At service level the service is named by "hywaiId". Deeper requests move the service
            // to "serviceHywaiId" and use "hywaiId" for the innermost item.
            String serviceHywaiId = parameterJson.getString("hywaiId");

            JSONArray includedServices = mBluetoothManagerImpl.getCachedIncludedServices(deviceId, serviceHywaiId);
            JSONObject includedServicesResult = new JSONObject();
            includedServicesResult.put("includedServices", includedServices);

            resp.put("success", true);
            resp.put("result", includedServicesResult);

        } else if("watchIncludedServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Included services are not started separately: this request calls startFetchServices
            // for the whole device. The included services of one service are then read with
            // fetchIncludedServices.
            resp.put("success", mBluetoothManagerImpl.startFetchServices(deviceId));

        } else if("fetchIncludedServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("hywaiId");

            // A null array means no included services are available yet for that service. The
            // reply then has "fetched":false and no "includedServices" key.
            JSONArray includedServices = mBluetoothManagerImpl.getFetchedIncludedServices(deviceId, serviceHywaiId);
            JSONObject includedServicesResult = new JSONObject();

            if (includedServices != null) {
                includedServicesResult.put("fetched", true);
                includedServicesResult.put("includedServices", includedServices);
            } else {
                includedServicesResult.put("fetched", false);
            }
            resp.put("success", true);
            resp.put("result", includedServicesResult);

        } else if("getCachedCharacteristics".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("hywaiId");

            // Reads the characteristics the manager already holds for the service named by
            // "hywaiId". The array is wrapped under "characteristics" without any null check,
            // unlike the fetch variant.
            JSONArray characteristics = mBluetoothManagerImpl.getCachedCharacteristics(deviceId, serviceHywaiId);

            JSONObject characteristicsResult = new JSONObject();
            characteristicsResult.put("characteristics", characteristics);

            resp.put("success", true);
            resp.put("result", characteristicsResult);

        } else if("watchCharacteristics".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Like watchIncludedServices, this starts a whole-device service fetch rather than a
            // characteristic-specific one. The characteristics are then read with
            // fetchCharacteristics.
            resp.put("success", mBluetoothManagerImpl.startFetchServices(deviceId));

        } else if("fetchCharacteristics".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("hywaiId");

            // Polling read. "fetched" is true only when the manager returns a non-null array, and
            // only then is "characteristics" included.
            JSONArray characteristics = mBluetoothManagerImpl.getFetchedCharacteristics(deviceId, serviceHywaiId);
            JSONObject characteristicsResult = new JSONObject();

            if (characteristics != null) {
                characteristicsResult.put("fetched", true);
                characteristicsResult.put("characteristics", characteristics);
            } else {
                characteristicsResult.put("fetched", false);
            }
            resp.put("success", true);
            resp.put("result", characteristicsResult);

        } else if("getCachedDescriptors".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            // At characteristic level the characteristic is named by "hywaiId" and its parent
            // service by "serviceHywaiId". The same two keys are used by the permission, property
            // and value requests below.
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            JSONArray descriptors = mBluetoothManagerImpl.getCachedDescriptors(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject descriptorsResult = new JSONObject();
            descriptorsResult.put("descriptors", descriptors);

            resp.put("success", true);
            resp.put("result", descriptorsResult);

        } else if("watchDescriptors".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            // Descriptors are also obtained by starting a whole-device service fetch through
            // startFetchServices.
            resp.put("success", mBluetoothManagerImpl.startFetchServices(deviceId));

        } else if("fetchDescriptors".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // A null descriptor array gives "fetched":false. Otherwise the array is returned under
            // "descriptors" with "fetched":true.
            JSONArray descriptors = mBluetoothManagerImpl.getFetchedDescriptors(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject descriptorsResult = new JSONObject();

            if (descriptors != null) {
                descriptorsResult.put("fetched", true);
                descriptorsResult.put("descriptors", descriptors);
            } else {
                descriptorsResult.put("fetched", false);
            }
            resp.put("success", true);
            resp.put("result", descriptorsResult);

        } else if("getCharacteristicPermissions".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // The permissions array from the manager is returned as-is under "permissions"; no
            // conversion happens here.
            JSONArray permissions = mBluetoothManagerImpl.getCharacteristicPermissions(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject permissionsResult = new JSONObject();
            permissionsResult.put("permissions", permissions);

            resp.put("success", true);
            resp.put("result", permissionsResult);

        } else if("getCharacteristicProperties".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Same shape as the permissions query, but with the manager's properties array placed
            // under "properties".
            JSONArray properties = mBluetoothManagerImpl.getCharacteristicProperties(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject propertiesResult = new JSONObject();
            propertiesResult.put("properties", properties);

            resp.put("success", true);
            resp.put("result", propertiesResult);

        } else if("getCachedCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Returns whatever value array the manager already holds for the characteristic,
            // without starting a read.
            JSONArray value = mBluetoothManagerImpl.getCachedCharacteristicValue(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject valueResult = new JSONObject();
            valueResult.put("value", value);

            resp.put("success", true);
            resp.put("result", valueResult);

        } else if("watchCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Starts a read of the characteristic value. "success" is false when the manager does
            // not start it, and the value arrives later through fetchCharacteristicValue.
            boolean success = mBluetoothManagerImpl.startFetchCharacteristicValue(deviceId, serviceHywaiId, characteristicHywaiId);
            resp.put("success", success);

        } else if("fetchCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // A null value means the read has not completed. The reply stays "success":true with
            // "fetched":false, so the caller keeps polling.
            JSONArray characteristicValue = mBluetoothManagerImpl.getFetchedCharacteristicValue(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject characteristicValueResult = new JSONObject();

            if (characteristicValue != null) {
                characteristicValueResult.put("fetched", true);
                characteristicValueResult.put("value", characteristicValue);
            } else {
                characteristicValueResult.put("fetched", false);
            }

            resp.put("success", true);
            resp.put("result", characteristicValueResult);

        } else if("watchWriteCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");
            // The bytes to write are taken from the "characteristicValue" array, and the device
            // from "deviceId", as in the other watch requests.
            JSONArray value = parameterJson.getJSONArray("characteristicValue");

            boolean success = mBluetoothManagerImpl.startWriteCharacteristicValue(deviceId, serviceHywaiId, characteristicHywaiId, value);
            resp.put("success", success);

        } else if("fetchWriteCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Polls the write started by watchWriteCharacteristicValue. The flag is named
            // "written" rather than "fetched", and when the manager returns a non-null array it is
            // echoed under "value".
            JSONArray characteristicValue = mBluetoothManagerImpl.getWrittenCharacteristicValue(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject characteristicValueResult = new JSONObject();

            if (characteristicValue != null) {
                characteristicValueResult.put("written", true);
                characteristicValueResult.put("value", characteristicValue);
            } else {
                characteristicValueResult.put("written", false);
            }

            resp.put("success", true);
            resp.put("result", characteristicValueResult);

        } else if("watchCharacteristicValueNotification".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Turns on notifications for the characteristic. Received values are polled with
            // fetchCharacteristicValueNotification until clearWatchCharacteristicValueNotification
            // stops them.
            boolean success = mBluetoothManagerImpl.startCharacteristicValueNotification(deviceId, serviceHywaiId, characteristicHywaiId);
            resp.put("success", success);

        } else if("fetchCharacteristicValueNotification".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // The status flag here is "onNotification". It is true with a "value" array when the
            // manager has a notified value, and false when it returns null.
            JSONArray characteristicValue = mBluetoothManagerImpl.getFetchedCharacteristicValueNotification(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject characteristicValueResult = new JSONObject();

            if (characteristicValue != null) {
                characteristicValueResult.put("onNotification", true);
                characteristicValueResult.put("value", characteristicValue);
            } else {
                characteristicValueResult.put("onNotification", false);
            }

            resp.put("success", true);
            resp.put("result", characteristicValueResult);

        } else if("clearWatchCharacteristicValueNotification".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("hywaiId");

            // Stops the notification watch. The manager's boolean becomes "success", so false
            // means the stop did not happen.
            boolean success = mBluetoothManagerImpl.stopCharacteristicValueNotification(deviceId, serviceHywaiId, characteristicHywaiId);
            resp.put("success", success);

        } else if("getService".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");

            // Unlike the polling fetches, a null service is treated as a failure here. The reply
            // is "success":false with a plain message string as "result" instead of an object.
            JSONObject service = mBluetoothManagerImpl.getService(deviceId, serviceHywaiId);
            JSONObject serviceResult = new JSONObject();

            if (service != null) {
                serviceResult.put("service", service);
                resp.put("success", true);
                resp.put("result", serviceResult);

            } else {
                resp.put("success", false);
                resp.put("result", "error getting service");
            }

        } else if("getCachedDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            // At descriptor level the ids shift once more. The characteristic moves to
            // "characteristicHywaiId" and "hywaiId" names the descriptor, so the same
            // characteristic is keyed differently than in characteristic-level requests.
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");

            JSONArray value = mBluetoothManagerImpl.getCachedDescriptorValue(deviceId, serviceHywaiId, characteristicHywaiId, descriptorHywaiId);
            JSONObject valueResult = new JSONObject();
            valueResult.put("value", value);

            resp.put("success", true);
            resp.put("result", valueResult);

        } else if("watchDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");

            // Starts a read of the descriptor value, with the usual "deviceId" key for watch
            // requests and the four-level id path.
            boolean success = mBluetoothManagerImpl.startFetchDescriptorValue(deviceId, serviceHywaiId, characteristicHywaiId, descriptorHywaiId);
            resp.put("success", success);

        } else if("fetchDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");

            // Polling read for the descriptor value. Non-null gives "fetched":true with "value";
            // null gives only "fetched":false.
            JSONArray descriptorValue = mBluetoothManagerImpl.getFetchedDescriptorValue(deviceId, serviceHywaiId, characteristicHywaiId, descriptorHywaiId);
            JSONObject descriptorValueResult = new JSONObject();

            if (descriptorValue != null) {
                descriptorValueResult.put("fetched", true);
                descriptorValueResult.put("value", descriptorValue);
            } else {
                descriptorValueResult.put("fetched", false);
            }

            resp.put("success", true);
            resp.put("result", descriptorValueResult);

        } else if("watchWriteDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("deviceId");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");
            // The bytes to write come from "descriptorValue", which differs from the
            // "characteristicValue" key used for characteristic writes.
            JSONArray value = parameterJson.getJSONArray("descriptorValue");

            boolean success = mBluetoothManagerImpl.startWriteDescriptorValue(deviceId, serviceHywaiId, characteristicHywaiId, descriptorHywaiId, value);
            resp.put("success", success);

        } else if("fetchWriteDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");

            // Polls the descriptor write. As with characteristic writes, the flag is "written",
            // and the echoed array is returned under "value" when it is non-null.
            JSONArray descriptorValue = mBluetoothManagerImpl.getWrittenDescriptorValue(deviceId, serviceHywaiId, characteristicHywaiId, descriptorHywaiId);
            JSONObject descriptorValueResult = new JSONObject();
            Log.e(TAG, "FETCHING VALUE IS NULL : " + Boolean.toString(descriptorValue == null));

            if (descriptorValue != null) {
                descriptorValueResult.put("written", true);
                descriptorValueResult.put("value", descriptorValue);
            } else {
                descriptorValueResult.put("written", false);
            }

            resp.put("success", true);
            resp.put("result", descriptorValueResult);

        } else if("getDescriptorPermissions".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");
            String descriptorHywaiId = parameterJson.getString("hywaiId");

            // The four ids select one descriptor, and its permissions array is returned under
            // "permissions" unchanged.
            JSONArray descriptorPermission = mBluetoothManagerImpl.getDescriptorPermissions(deviceId,
                    serviceHywaiId,
                    characteristicHywaiId,
                    descriptorHywaiId);

            JSONObject descriptorPermissionResult = new JSONObject();
            descriptorPermissionResult.put("permissions", descriptorPermission);
            resp.put("success", true);
            resp.put("result", descriptorPermissionResult);

        } else if("getCharacteristic".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String deviceId = parameterJson.getString("id");
            String serviceHywaiId = parameterJson.getString("serviceHywaiId");
            // This request names the characteristic under "characteristicHywaiId", not "hywaiId"
            // as the other characteristic-level requests do.
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");

            // A null characteristic becomes "success":false with a message string, following the
            // same pattern as getService.
            JSONObject characteristic = mBluetoothManagerImpl.getCharacteristic(deviceId, serviceHywaiId, characteristicHywaiId);
            JSONObject characteristicResult = new JSONObject();

            if (characteristic != null) {
                characteristicResult.put("characteristic", characteristic);
                resp.put("success", true);
                resp.put("result", characteristicResult);

            } else {
                resp.put("success", false);
                resp.put("result", "error getting characteristic");
            }

        } else if("watchReadSocketData".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");
            // bufferSize is read with getInt and handed to the manager together with the socketId
            // that came from createSocket.
            int bufferSize = parameterJson.getInt("bufferSize");

            mBluetoothManagerImpl.startFetchReadSocketData(socketId, bufferSize);
            resp.put("success", true);

        } else if("fetchReadSocketData".equalsIgnoreCase(methodName)) {
            Log.e(TAG, "FETCHING READ SOCKET DATA");
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");
            int bufferSize = parameterJson.getInt("bufferSize");

            // The caller repeats the socketId and bufferSize on every poll; they are passed
            // straight to the manager each time.
            JSONArray socketData = mBluetoothManagerImpl.fetchReadSocketData(socketId, bufferSize);

            JSONObject socketDataResult = new JSONObject();
            socketDataResult.put("data", socketData);

            // "data" is stored before this check, so a non-null but empty array still appears in
            // the reply with "fetched":false. For example, [] gives {"data":[],"fetched":false},
            // while [1,2] gives {"data":[1,2],"fetched":true}.
            if (socketData != null && socketData.length() > 0) {
                socketDataResult.put("data", socketData);
                socketDataResult.put("fetched", true);
            } else {
                socketDataResult.put("fetched", false);
            }

            resp.put("success", true);
            resp.put("result", socketDataResult);


        } else if("clearWatchReadSocketData".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");

            // Ends the read watch for the socket and always reports "success":true.
            mBluetoothManagerImpl.stopFetchReadSocketData(socketId);
            resp.put("success", true);

        } else if("writeSocketData".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");
            JSONArray writeData = parameterJson.getJSONArray("data");

            // The manager's returned count is passed through as "writeLength". "success" stays
            // true whatever count comes back.
            int writeLength = mBluetoothManagerImpl.writeSocketData(socketId, writeData);
            JSONObject writeResult = new JSONObject();
            writeResult.put("writeLength", writeLength);

            resp.put("success", true);
            resp.put("result", writeResult);

        } else if("closeSocket".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");

            // Closes the socket named by socketId. The manager's boolean becomes "success".
            boolean success = mBluetoothManagerImpl.closeSocket(socketId);
            resp.put("success", success);

        } else if("isSocketConnected".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");

            // The connection flag is nested as {"isConnected":...} under "result", while "success"
            // is always true.
            boolean isConnected = mBluetoothManagerImpl.isSocketConnected(socketId);
            JSONObject connectedResult = new JSONObject();
            connectedResult.put("isConnected", isConnected);
            resp.put("success", true);
            resp.put("result", connectedResult);

        } else if("getSocketDevice".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");

            // A null device description from the manager becomes a failure reply with a fixed
            // message. Otherwise the description is nested under "socketDevice".
            JSONObject socketDeviceJson = mBluetoothManagerImpl.getSocketDevice(socketId);

            if (socketDeviceJson != null) {
                JSONObject socketDeviceResult = new JSONObject();
                socketDeviceResult.put("socketDevice", socketDeviceJson);
                resp.put("success", true);
                resp.put("result", socketDeviceResult);
            } else {
                resp.put("success", false);
                resp.put("result", "Failed to get remote device for this BluetoothSocket");
            }

        } else if("watchConnectSocket".equalsIgnoreCase(methodName)) {
            Log.e(TAG, "WATCH SOCKET CALLED");
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");

            // Starts connecting the socket created by createSocket. The outcome is collected with
            // fetchConnectSocket.
            mBluetoothManagerImpl.startConnectSocket(socketId);
            resp.put("success", true);

        } else if("fetchConnectSocket".equalsIgnoreCase(methodName)) {
            Log.e(TAG, "FETCH SOCKET CALLED");
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String socketId = parameterJson.getString("socketId");
            JSONObject socketResult = new JSONObject();

            try {
                // There are three outcomes. A socket object gives "fetched":true with "socket". A
                // null gives "fetched":false, meaning the connection is still pending. An
                // IOException is handled below.
                JSONObject socket = mBluetoothManagerImpl.fetchConnectSocket(socketId);
                if (socket != null) {
                    socketResult.put("socket", socket);
                    socketResult.put("fetched", true);
                } else {
                    socketResult.put("fetched", false);
                }
            } catch (IOException e) {
                // On IOException the reply says "fetched":true together with "errorMessage", so a
                // caller polling until fetched is true also receives the error. In every case
                // "success" stays true.
                socketResult.put("fetched", true);
                socketResult.put("errorMessage", e.getMessage());
            }

            resp.put("result", socketResult);
            resp.put("success", true);

        } else if("watchServerListen".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String request_name = parameterJson.getString("name");
            String request_uuid = parameterJson.getString("uuid");

            // Starts a listening server identified by the name and uuid pair. The same pair must
            // be sent again to fetchServerListen and clearWatchServerListen.
            mBluetoothManagerImpl.startServerListen(request_name, request_uuid);

            // Unlike the other watch requests, this one also returns a result object, {"ok":true}.
            resp.put("result", new JSONObject().put("ok", true));
            resp.put("success", true);

        } else if("fetchServerListen".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String request_name = parameterJson.getString("name");
            String request_uuid = parameterJson.getString("uuid");

            // Returns the accepted sockets for the name and uuid pair under "sockets". A null
            // array means nothing has been accepted yet.
            JSONArray fetchedSockets = mBluetoothManagerImpl.getFetchedAcceptedSocket(request_name, request_uuid);

            JSONObject result = new JSONObject();
            if (fetchedSockets != null) {
                result.put("sockets", fetchedSockets);
                result.put("fetched", true);
            } else {
                result.put("fetched", false);
            }

            resp.put("result", result);
            resp.put("success", true);

        } else if("clearWatchServerListen".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String request_name = parameterJson.getString("name");
            String request_uuid = parameterJson.getString("uuid");

            // Stops the listener selected by the same name and uuid pair and always reports
            // success.
            mBluetoothManagerImpl.stopServerListen(request_name, request_uuid);

            resp.put("success", true);

        } else if("registerNewService".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String uuid = parameterJson.getString("uuid");
            boolean isPrimary = parameterJson.getBoolean("isPrimary");

            // Creates a service definition under the hywaiId the caller supplies. isPrimary is
            // read with getBoolean, so the key must be present.
            boolean createSuccess = mBluetoothManagerImpl.registerNewService(hywaiId, uuid, isPrimary);
            resp.put("success", createSuccess);

        } else if("registerAddCharacteristic".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String characteristicHywaiId = parameterJson.getString("characteristicHywaiId");

            // Links two caller-supplied hywaiIds: "hywaiId" is the target, and
            // "characteristicHywaiId" is the characteristic to add. The manager's boolean becomes
            // "success".
            boolean addSuccess = mBluetoothManagerImpl.registerAddCharacteristic(hywaiId, characteristicHywaiId);
            resp.put("success", addSuccess);

        } else if("registerAddIncludedService".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String includedServiceHywaiId = parameterJson.getString("serviceHywaiId");


            // The included service is read from "serviceHywaiId" and the target from "hywaiId".
            // The manager's result is returned as "success".
            boolean addSuccess = mBluetoothManagerImpl.registerAddIncludedService(hywaiId, includedServiceHywaiId);
            resp.put("success", addSuccess);

        } else if("registerNewCharacteristic".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String uuid = parameterJson.getString("uuid");
            JSONArray properties = parameterJson.getJSONArray("properties");
            JSONArray permissions = parameterJson.getJSONArray("permissions");
            JSONArray value = parameterJson.getJSONArray("value");

            // properties, permissions and the initial value must all be JSON arrays, or
            // getJSONArray throws before the manager is called.
            boolean createSuccess = mBluetoothManagerImpl.registerNewCharacteristic(hywaiId, uuid, properties, permissions, value);
            resp.put("success", createSuccess);

        } else if("registerAddDescriptor".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String descriptorHywaiId = parameterJson.getString("descriptorHywaiId");

            // The target is read from "hywaiId" and the descriptor to add from
            // "descriptorHywaiId", mirroring registerAddCharacteristic.
            boolean addSuccess = mBluetoothManagerImpl.registerAddDescriptor(hywaiId, descriptorHywaiId);
            resp.put("success", addSuccess);

        } else if("registerSetCharacteristicValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            JSONArray value = parameterJson.getJSONArray("value");

            // Replaces the value of the registered characteristic named by hywaiId. Whether the
            // change took effect is reported through "success".
            boolean setSuccess = mBluetoothManagerImpl.registerSetCharacteristicValue(hywaiId, value);
            resp.put("success", setSuccess);

        } else if("registerNewDescriptor".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            String uuid = parameterJson.getString("uuid");
            JSONArray permissions = parameterJson.getJSONArray("permissions");
            JSONArray value = parameterJson.getJSONArray("value");

            // Same as registerNewCharacteristic but without properties; it needs permissions and
            // value arrays.
            boolean createSuccess = mBluetoothManagerImpl.registerNewDescriptor(hywaiId, uuid, permissions, value);
            resp.put("success", createSuccess);

        } else if("registerSetDescriptorValue".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            JSONObject parameterJson = new JSONObject(param);
            String hywaiId = parameterJson.getString("hywaiId");
            JSONArray value = parameterJson.getJSONArray("value");

            // Sets the value of the registered descriptor named by hywaiId, and passes the
            // manager's boolean back as "success".
            boolean setSuccess = mBluetoothManagerImpl.registerSetDescriptorValue(hywaiId, value);
            resp.put("success", setSuccess);

        } else if("startAdvertising".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // Starts advertising through the manager without reading param. The reply is always
            // "success":true.
            mBluetoothManagerImpl.startAdvertising();

            resp.put("success", true);
        
        } else if("stopAdvertising".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // Stops advertising; as with startAdvertising, the reply does not depend on the
            // manager's state.
            mBluetoothManagerImpl.stopAdvertising();

            resp.put("success", true);
            
        } else if("isAdvertising".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // "result" holds the manager's advertising flag directly, as a boolean.
            resp.put("result", mBluetoothManagerImpl.isAdvertising());

            resp.put("success", true);
            
        } else if("openGattServer".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            // parsed only to reject malformed parameters
            new JSONObject(param);
            mBluetoothManagerImpl.openGattServer();
          
            resp.put("success", true);
            
        } else if("sendCharacteristicNotification".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            // As in openGattServer, param must parse as a JSON object, otherwise JSONException
            // propagates. None of its fields reach the manager, which is called with no arguments
            // in this and the following GATT server branches.
            mBluetoothManagerImpl.sendCharacteristicNotification();
          
            resp.put("success", true);
            
        } else if("sendGattServerResponse".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.sendGattServerResponse();
          
            resp.put("success", true);
            
        } else if("addGattServerService".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.addGattServerService();
          
            resp.put("success", true);
            
        } else if("removeGattServerService".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.removeGattServerService();
          
            resp.put("success", true);
            
        } else if("clearGattServerServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.clearGattServerServices();
          
            resp.put("success", true);
            
        } else if("getGattServerServices".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.getGattServerServices();
          
            resp.put("success", true);
            
        } else if("fetchGattServer".equalsIgnoreCase(methodName)) {
            resp = new JSONObject();
            new JSONObject(param);
            mBluetoothManagerImpl.getGattServerServices();
          
            resp.put("success", true);
            
        } else {
            // Any name not matched above raises a plain Exception, and a null methodName also
            // arrives here. This only happens when the Bluetooth check at the top has passed.
            throw new Exception("failed:invalid methodName.");
        }

        // resp is always set here, because every matched branch assigned a new JSONObject before
        // reaching this point.
        return resp;
    }
}
