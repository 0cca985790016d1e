/*
 * Receives scan-results broadcasts and reads the configured networks and scan results from the
 * system WifiManager, without storing or returning either.
 */
package kr.re.etri.hywai.main.impl.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiScanResultImpl extends BroadcastReceiver {
  private Context mContext;
  
  public WifiScanResultImpl (Context context) {
    mContext = context;
  }  

  @Override
  public void onReceive(Context context, Intent intent) {
    // just called by OS
    WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    
    w.getConfiguredNetworks();
    w.getScanResults();
    
    return;
  }

}
