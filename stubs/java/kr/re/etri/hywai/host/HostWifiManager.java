package kr.re.etri.hywai.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the Wi-Fi service's disconnect: the device leaves its network as a phone does,
 * with no connection info and a disconnected Wi-Fi network, also when Wi-Fi is turned off.
 * Wi-Fi turned on from off joins the configured network again, as the device did at the start.
 */
@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {

	@Implementation
	protected boolean setWifiEnabled(boolean enabled) {
		boolean joins = enabled && !isWifiEnabled();
		if (!enabled) {
			disconnect();
		}
		boolean done = super.setWifiEnabled(enabled);
		if (joins) {
			Device.joinWifi(RuntimeEnvironment.getApplication());
		}
		return done;
	}

	@Implementation
	protected boolean disconnect() {
		setConnectionInfo(ShadowWifiInfo.newInstance());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		return true;
	}
}
