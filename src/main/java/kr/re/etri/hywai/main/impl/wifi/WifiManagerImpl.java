/*
 * Wraps the system WifiManager, with each interface method forwarding straight to it and returning
 * its result. Construction also registers a WifiScanResultImpl for scan-results broadcasts on the
 * given context, and clearWifiManager unregisters that receiver.
 */
package kr.re.etri.hywai.main.impl.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import kr.re.etri.hywai.wifi.HywaiWifiManager;

public class WifiManagerImpl implements HywaiWifiManager {
  private Context mContext;
  private WifiManager mWifiManager;
  private WifiScanResultImpl mWifiScanResult;

  
  public WifiManagerImpl(Context context) {
    mContext = context;
    mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    IntentFilter i = new IntentFilter();    
    i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    mWifiScanResult = new WifiScanResultImpl(mContext);
    mContext.registerReceiver(mWifiScanResult, i);
  }

  /**
   * Pairs with the registration in the constructor; Android throws IllegalArgumentException if the
   * same receiver is unregistered a second time.
   */
  public void clearWifiManager() {
    mContext.unregisterReceiver(mWifiScanResult);
  }
  
  @Override
  public int getWifiState() {
    return mWifiManager.getWifiState();
  }

  @Override
  public boolean setWifiEnabled(boolean power) {
    return mWifiManager.setWifiEnabled(power);
  }
  
  @Override
  public List<WifiConfiguration> getConfiguredNetworks() {
    return mWifiManager.getConfiguredNetworks();
    
  }

  @Override
  public boolean startScan() {
    return mWifiManager.startScan();
  }

  @Override
  public WifiInfo getConnectionInfo() {
    return mWifiManager.getConnectionInfo();
  }

  @Override
  public boolean disconnect() {
    return mWifiManager.disconnect();
  }
}
