/*
 * Shows one local image, whose path arrives in the "imagePath" intent extra and is loaded as a
 * file URL, in a WebView with built-in zoom controls, then destroys that WebView when the activity
 * ends.
 */
package com.calletor.beautifulimagecollect;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ImagePopWindow extends Activity{
	
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.image_pop_window);
		
		String imagePath = this.getIntent().getStringExtra("imagePath");
		this.webView = (WebView)this.findViewById(R.id.image_view);
		
		webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///"+imagePath);	
	}

	@Override
	protected void onDestroy() {
		
		this.webView.destroyDrawingCache();
		this.webView.destroy();
		
		super.onDestroy();
	}
}
