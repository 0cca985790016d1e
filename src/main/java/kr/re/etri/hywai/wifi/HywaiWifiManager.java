package kr.re.etri.hywai.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.List;

/**
 * Hywai Wifi Manager
 */
public interface HywaiWifiManager {
	
	/**
	 * Disable the currently connected network
	 * @return
	 */
	public boolean disconnect();
	
	/**
	 * Turn Wi-Fi on/off
	 * @param enable true/false
	 * @return if the operation succeeded
	 */
	public boolean setWifiEnabled(boolean enable);
	
	/**
	 * Requests a scan for accessing points
	 * @return
	 */
	public boolean startScan();
	
	/**
	 * Returns the configured Wi-fi network
	 * @return List of WifiConfiguration
	 */
	public List<WifiConfiguration> getConfiguredNetworks();
	
	/**
	 * Returns the dynamic information 
	 * @return WifiInfo
	 */
	public WifiInfo getConnectionInfo();
	
	/**
	 * Gets the Wi-Fi enabled state
	 * @return
	 * WifiManager.WIFI_STATE_DISABLING
	 * WIFI_STATE_DISABLED
	 * WIFI_STATE_ENABLING
	 * WIFI_STATE_ENABLED
	 * WIFI_STATE_UNKNOWN
	 */
	public int getWifiState();
}
