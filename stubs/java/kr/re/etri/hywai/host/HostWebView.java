package kr.re.etri.hywai.host;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's JavaScript engine: no page runs script here, so each
 * "javascript:" URL the app loads is kept (and printed by the start) instead.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	public static final List<String> scripts = new CopyOnWriteArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		super.loadUrl(url);
		if (url.startsWith("javascript:")) {
			scripts.add(url);
			if (Host.print) {
				System.out.println("javascript: " + url.substring("javascript:".length()));
			}
		}
	}
}
