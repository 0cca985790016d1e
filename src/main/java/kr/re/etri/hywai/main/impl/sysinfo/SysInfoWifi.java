/*
 * Reports the Wi-Fi IP address, SSID, connection state and signal strength, either once through
 * readWifiInfo or on per-watch Timers. readWifiInfo queries ConnectivityManager and WifiManager
 * directly and throws when Wi-Fi is not connected. Each timer tick instead calls
 * watchCurrentStatus to refresh static fields, which are set to empty strings when disconnected,
 * and then reports from those fields. Strength in both paths is read from
 * SysInfoManagerImpl.defaultSignalStrength. monitors maps each watch ID to its Timer until
 * clearWatchWifi cancels it.
 */
package kr.re.etri.hywai.main.impl.sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.re.etri.hywai.sysinfo.Component;
import kr.re.etri.hywai.sysinfo.Property;
import kr.re.etri.hywai.sysinfo.WatchAspectFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoWifi {
	private static final String TAG = SysInfoWifi.class.getSimpleName();
	
	/**
	 * Latest sample written by watchCurrentStatus; static, so it is shared by every instance and
	 * every watch.
	 */
	private static String defaultSsid;
	private static String defaultStatus;
	private static String defaultNetwork;
	
	/**
	 * System services are looked up through this context on every read.
	 */
	Context context = null;
	
	/**
	 * Watch ID to Timer; putting an existing ID replaces the entry without cancelling the earlier
	 * Timer.
	 */
	HashMap<String, Timer> monitors = new HashMap<String, Timer>();
	
	public SysInfoWifi(Context context) {
		this.context = context;
	}
	
	private class WatchWifiProperty extends TimerTask {
		WatchAspectFilter filter;
		
		public WatchWifiProperty(WatchAspectFilter filter) {
			this.filter = filter;
		}

		@Override
		public void run() {
			// Refreshing first makes each report reflect the state at this tick.
			watchCurrentStatus();
			
			JSONArray jProperties = new JSONArray();
			
			JSONObject jSSID = null;
			JSONObject jNetwork = null;
			JSONObject jStatus = null;
			JSONObject jStrength = null;
			try { 
				// Each key keeps one object, so repeated names collapse; unknown names are skipped
				// rather than reported as "not supported.".
				for (String propertyName : filter.propertyNames) {
					if (propertyName.equalsIgnoreCase("network")) {
						String network= SysInfoWifi.defaultNetwork;
						jNetwork = new JSONObject();
						jNetwork.put("network", network);
					} else if (propertyName.equalsIgnoreCase("ssid")) {
						String ssid = SysInfoWifi.defaultSsid;
						jSSID = new JSONObject();
						jSSID.put("ssid", ssid);
					} else if (propertyName.equalsIgnoreCase("status")) {
						String status = SysInfoWifi.defaultStatus;
						jStatus = new JSONObject();
						jStatus.put("status", status);		
					} else if (propertyName.equalsIgnoreCase("strength")) {
						int strength = SysInfoManagerImpl.defaultSignalStrength;
						jStrength = new JSONObject();
						jStrength.put("strength", strength);
					}
				}
				
				// The output order is fixed as ssid, status, network, strength, regardless of
				// request order.
				if (jSSID != null) {
					jProperties.put(jSSID);
				}
				
				if (jStatus != null) {
					jProperties.put(jStatus);
				}
				
				if (jNetwork != null) {
					jProperties.put(jNetwork);
				}
				
				if (jStrength != null) {
					jProperties.put(jStrength);
				}
				
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
			
			filter.onPropertyChanged(jProperties.toString());
		}
	}
	
	
	/**
	 * Always returns a single "primary" component; componentID is not consulted. Properties follow
	 * request order, including duplicates.
	 */
	public ArrayList<Component> readWifiInfo(String aspectName, String componentID, ArrayList<String> queryTargetPropertyNames) throws Exception {
		ArrayList<Component> components = new ArrayList<Component>(1);
		Component component = new Component();
		component.id = "primary";
		component.name = aspectName;
		component.properties = new ArrayList<Property>(queryTargetPropertyNames.size());
		
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo wInfo = wManager.getConnectionInfo();
		DhcpInfo dInfo = wManager.getDhcpInfo();
		
		// A missing Wi-Fi NetworkInfo counts as not connected, so the method throws before any
		// property is built.
		boolean isConnected = info != null && info.isConnected();
		if (isConnected == false) {
			throw new Exception("failed:connection failed.");
		}
		
		for (String propertyName : queryTargetPropertyNames) {
			Property property = new Property();
			property.name = propertyName;
			
			if (propertyName.equalsIgnoreCase("network")) {
				property.value = getIPAddress(dInfo);
			} else if (propertyName.equalsIgnoreCase("ssid")) {
				property.value = wInfo.getSSID();
			} else if (propertyName.equalsIgnoreCase("status")) {
				// The branches cover all six NetworkInfo.State values, each mapped to a lowercase
				// word.
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					property.value = "connected";		
				} else if (info.getState() == NetworkInfo.State.CONNECTING) {
					property.value = "connecting";
				} else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
					property.value = "disconnected";			
				} else if (info.getState() == NetworkInfo.State.DISCONNECTING) {
					property.value = "disconnecting";
				} else if (info.getState() == NetworkInfo.State.SUSPENDED) {
					property.value = "suspended";
				} else if (info.getState() == NetworkInfo.State.UNKNOWN) {
					property.value = "unknown";
				}
			} else if (propertyName.equalsIgnoreCase("strength")) {
				// Strength is not taken from the WifiInfo here but from the value
				// SysInfoManagerImpl holds.
				property.value = String.valueOf(SysInfoManagerImpl.defaultSignalStrength);
			} else {
				property.value = "not supported.";
			}
			
			component.properties.add(property);	
		}
		
		components.add(component);
		
		return components;
	}
	
	/**
	 * When Wi-Fi is not connected, all three fields become empty strings, so watchers then report
	 * "" for ssid, status and network.
	 */
	private void watchCurrentStatus() {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo wInfo = wManager.getConnectionInfo();
		DhcpInfo dInfo = wManager.getDhcpInfo();
		String ssid = "";
		String status = "";
		String network = "";
		
		boolean isConnected = info != null && info.isConnected();
		if (isConnected == true) {
			network = getIPAddress(dInfo);
			ssid = wInfo.getSSID();
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				status = "connected";		
			} else if (info.getState() == NetworkInfo.State.CONNECTING) {
				status = "connecting";
			} else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
				status = "disconnected";			
			} else if (info.getState() == NetworkInfo.State.DISCONNECTING) {
				status = "disconnecting";
			} else if (info.getState() == NetworkInfo.State.SUSPENDED) {
				status = "suspended";
			} else if (info.getState() == NetworkInfo.State.UNKNOWN) {
				status = "unknown";
			}
		}
		
		if (defaultSsid != ssid) {
			defaultSsid = ssid;
		}
		
		if (defaultStatus != status) {
			defaultStatus = status;
		}
		
		if (defaultNetwork != network) {
			defaultNetwork = network;
		}
	}

	public void watchWifiInfo(WatchAspectFilter watchAspectFilter) {
		Timer timer = new Timer();
		
		WatchWifiProperty task = new WatchWifiProperty(watchAspectFilter);
		// The first report comes after 3 seconds, then one every interval milliseconds on the
		// Timer's thread.
		timer.scheduleAtFixedRate(task, 3000L, watchAspectFilter.interval);
		
		monitors.put(watchAspectFilter.watchID, timer);
		
	}
	
	/**
	 * An unknown watch ID is ignored.
	 */
	public void clearWatchWifi(String watchID) {
		if (monitors.containsKey(watchID)) {
			Timer timer = monitors.get(watchID);
			timer.cancel();
			
			monitors.remove(watchID);
		}
	}
	
	// Extracts the value following the "ipaddr" token of DhcpInfo.toString()
	public String  getIPAddress(DhcpInfo dhcpInfo) {
		String[] temp = (dhcpInfo == null) ? new String[0] : dhcpInfo.toString().split(" ");
	    String  StrIP = "127.0.0.1";      
		for (int i=0; i < temp.length; i++)
		{
			if (temp[i].equals("ipaddr"))
			{	
				StrIP  =   temp[i+1];
		    	break;
			}
		}
	    return  StrIP;
	}
}
