/*
 * Routes links opened in a WebView: http, tel and sms links go to other apps through intents,
 * anything else loads in the same view.
 */
package kr.re.etri.hywai.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HyWAIWebViewClient extends WebViewClient{

	Context mContext;

	public HyWAIWebViewClient(Context context){
		this.mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the link was handled elsewhere.
		boolean ret = true;
	    if (url.startsWith("http://")) {
	          mContext.startActivity(
	                  new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    } else  if (url.startsWith("tel:")) {
	          mContext.startActivity(
	                  new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	    } else if(url.startsWith("sms:")){
	           Uri smsUri = Uri.parse(url);
	           Intent intent = new Intent(Intent.ACTION_VIEW);
	           // The sms URI is paired with the messaging content type so a messaging app is
	           // chosen.
	           intent.setDataAndType(smsUri, "vnd.android-dir/mms-sms");
	           mContext.startActivity(intent);
	    } else {
		    view.loadUrl(url);
		    ret = false;
	    }
	    return ret;
	}

}
