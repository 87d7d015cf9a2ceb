/*
 * Shows the privacy policy in a WebView with JavaScript enabled. When NetworkChecker reports a
 * connection it loads the hosted page; otherwise it loads the copy bundled in assets and shows a
 * toast asking for internet. A progress dialog opens before either load and closes when the page
 * finishes or the load call throws. Load errors appear as a toast with the WebView's description.
 */
package droid.quickgrid.quickgridcollage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import droid.quickgrid.quickgridcollage.R;

public class PrivacyPolicyActivity extends Activity{
	WebView webView;
	ProgressDialog loadingDialog;
	ImageView backIcon;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_privacy_policy_errows);
		// Cancelable, so back or a tap outside closes it while the page is still loading.
		loadingDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		loadingDialog.setMessage("Please wait...");
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(true);
		backIcon=(ImageView)findViewById(R.id.fback);
		webView = (WebView) findViewById(R.id.webView1);
		backIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrivacyPolicyActivity.this.onBackPressed();
			}
		});
		
		// Final so the anonymous WebViewClient can use the activity as its toast context.
		final Activity activity = this;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
				// Only reports the error text; closing the dialog is left to onPageFinished.
				Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for both the remote and the asset page, so this is the normal path that
				// closes the dialog.
				loadingDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		// Online: remote policy page; offline: bundled copy from assets.
		if (NetworkChecker.getInstance(getApplicationContext())
				.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			try {
				
				webView.loadUrl("https://policy.example/Privacy_Policy.html");
			}  catch(Exception e)
            {
            	loadingDialog.dismiss();
            }
			
		} else {
			loadingDialog.show();
			try {
				
				webView.loadUrl("file:///android_asset/Privacypolicy.html");
			} catch(Exception e)
            {
            	loadingDialog.dismiss();
            }
			Toast.makeText(getApplicationContext(),
					"Please connect to internet! ", Toast.LENGTH_LONG).show();
		}	
		
	}

}
