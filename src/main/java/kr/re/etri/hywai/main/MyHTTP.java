/*
 * Serves the WebView's content and API from a local NanoHTTPD server on port 8080. POST /hywai
 * bodies go to HyWAIBroker as JSON requests, and every other path is read from the app's assets.
 * Unless the broker enables external access, requests that do not appear to come from the local
 * device are turned away first. Stopping the server also stops the broker.
 */
package kr.re.etri.hywai.main;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kr.re.etri.hywai.server.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHTTP extends NanoHTTPD {
	private static final int PORT = 8080;
	private static final String TAG = MyHTTP.class.getSimpleName();
	private Activity context;
	private WebView webView;
	/**
	 * Package-visible so the activity can forward activity results to it.
	 */
	HyWAIBroker hywaiBroker;

	public MyHTTP(Activity context, WebView webView) throws IOException {
		super(PORT, null);
		this.context = context;
		this.webView = webView;
		
		// The broker receives this server along with the activity and the WebView.
		hywaiBroker = new HyWAIBroker(this.context, this.webView, this);
	}

	@Override
	public Response serve(String uri, String method, Properties header,
			String body, Properties params, Properties files) {
		Response res = null;

		// Besides the Host header, which the client writes, the peer's own address must be loopback
		// and a browser's Origin, when sent, must be localhost.
		if (hywaiBroker.externalHttpAccessEnabled == false && (!"localhost".equals(header.getProperty("host", "").split(":")[0])
				|| !"127.0.0.1".equals(header.getProperty("remote-addr"))
				|| !"localhost".equals(Uri.parse(header.getProperty("origin", "http://localhost")).getHost()))) {
			// Rejected requests still get status 200, with a plain message body instead of JSON.
			res = new Response("200 OK", "application/json", "Unauthorized Access");
			return res;
		}

		// Method and path are compared case-insensitively, so post /HYWAI is also an API call.
		if (method.equalsIgnoreCase("POST")
				&& uri.equalsIgnoreCase("/hywai")) {
			JSONObject jResponse;
			try {
				jResponse = hywaiBroker.parseRequest(body);
			} catch(JSONException e) {
				// A body that fails JSON parsing becomes {"success":false,"result":<message>}, so
				// the client always receives JSON.
				jResponse = new JSONObject();
				
				try
				{
					jResponse.put("success", false);
				} catch (JSONException e1 ) { e1.printStackTrace(); }

				try
				{
					jResponse.put("result", e.getMessage());
				} catch (JSONException e1 ) { e1.printStackTrace(); }
			}
			String result = jResponse.toString();
			res = new Response("200 OK", "application/json", result);
		} else {
			try {
				// Drops the leading slash, so /index.html opens index.html from the assets.
				String content = uri.substring(1);
				InputStream is = context.getAssets().open(content);

				// The content type follows the file extension; anything else is sent as
				// text/plain.
				if( content.endsWith(".html") ) {
					res = new Response("200 OK", "text/html", is);
				}
				else if( content.endsWith(".css") ) {
					res = new Response("200 OK", "text/css", is);
				}
				else if( content.endsWith(".js") ) {
					res = new Response("200 OK", "application/x-javascript", is);
				}
				else {
					res = new Response("200 OK", "text/plain", is);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return res;
	}
	
	@Override
	public void stop() {
		super.stop();
		
		hywaiBroker.stopBroker();
	}
}
