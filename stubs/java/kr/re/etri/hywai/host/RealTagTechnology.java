package kr.re.etri.hywai.host;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's own shadows of the tag technologies, which fake connect,
 * close, isConnected and IsoDep's transceive: with none of their methods shadowed, the
 * framework's real code runs and talks to the tag through NfcTagStandIn.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class RealTagTechnology {

	@Implements(IsoDep.class)
	public static class RealIsoDep {
	}
}
