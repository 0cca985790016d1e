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
		boolean ret = true;
	    String uri = url;
	    if (uri.startsWith("http://")) {
	          mContext.startActivity(
	                  new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	    } else  if (uri.startsWith("tel:")) {
	          mContext.startActivity(
	                  new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
	    } else if(uri.startsWith("sms:")){
	           Uri smsUri = Uri.parse(uri);
	           Intent intent = new Intent(Intent.ACTION_VIEW);
	           intent.setDataAndType(smsUri, "vnd.android-dir/mms-sms");
	           mContext.startActivity(intent);
	    } else {
		    view.loadUrl(url);
		    ret = false;
	    }
	    return ret;
	}

}
