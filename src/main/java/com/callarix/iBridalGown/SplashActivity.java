/*
 * Runs the app's opening screen. It sets fonts, loads the glossary on a worker thread behind a
 * blocking progress dialog, embeds a Facebook like button, builds a tappable menu and, for unpaid
 * users, adds a bottom ad banner. Menu rows and the arrow button lead to MainActivity, outside web
 * pages, a share chooser, the market listing or the upgrade purchase. The paid flag is read once
 * in setupMenu, and it decides both which rows exist and what index 5 does. Most taps are reported
 * to the application's analytics before acting.
 */
package com.callarix.iBridalGown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.callarix.iBridalGown.admob.AdMobHelper;
import com.callarix.iBridalGown.analytics.AnalyticsHelper.Identifier;
import com.callarix.iBridalGown.glossary.GlossaryData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity implements View.OnClickListener {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.splash);
        ((MyApplication)getApplication()).setSplashActivity(this);

        ((MyApplication)getApplication()).getAnalytics().track(Identifier.LOAD_SPLASH_SCREEN);
        
        // Set the font on the text views
        TextView topText = (TextView) findViewById(R.id.txtSplashTop);
        topText.setTypeface(((MyApplication)getApplication()).getTypeface("Book"));
        
        TextView bottomText = (TextView) findViewById(R.id.txtSplashBottom);
        bottomText.setTypeface(((MyApplication)getApplication()).getTypeface("BookOblique"));
        
        Button btnGo = (Button) findViewById(R.id.btnSplashGo);
        btnGo.setTypeface(((MyApplication)getApplication()).getTypeface("Condensed"));
        btnGo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_MY_DRESSES_ARROW);		        
				launchMain();
			}
		});
        
        // Load the glossary in the background while showing a progress dialog
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setMessage("Please be patient while the application loads...");
        // The dialog is not cancelable, so the user waits until the worker thread has built the
        // glossary and dismissed it.
        pd.setCancelable(false);
        pd.show();
        
        new Thread() {
			
			@Override
			public void run() {
				try {
					// This is called only to build the shared instance. Any exception is swallowed
					// so the dismiss below still runs.
					GlossaryData.getInstance(getApplicationContext());
				} catch (Exception e) {
					
				}
				
				pd.dismiss();
			}
			
		}.start();
        
        // Setup the Facebook like button
        initLikeButton();
        
        // Setup the menu options
        setupMenu();
        
        // Set up billing
        ((MyApplication)getApplication()).setupBilling(this);
        
        // If it hasn't been paid for, show ad banners
        if (!((MyApplication)getApplication()).getGatekeeper().isPaid())
        	AdMobHelper.LoadBottomBanner(SplashActivity.this, R.id.layoutSplashAds, "Splash");
    }

    /**
     * Builds the plugin URL by URL-encoding the page address into the href parameter, where ':'
     * and '/' become %3A and %2F, then appending fixed layout options. LikeWebviewClient compares
     * finished page URLs against this exact string.
     */
    private String getFacebookLikeUrl() {
    	String urlToLike = "https://www.facebook.com/pages/example-page/100000000000000";
    	
    	String url = "http://www.facebook.com/plugins/like.php?href=" +
    	URLEncoder.encode(urlToLike) +
    	"&layout=button_count&show_faces=false&width=375&action=like&colorscheme=light&";
    	
    	return url;
    }
    
    private void initLikeButton() {
    	WebView likeWebView = (WebView)findViewById(R.id.likeButton);
    	WebSettings settings = likeWebView.getSettings();
    	// The like plugin needs JavaScript to render and respond to taps.
    	settings.setJavaScriptEnabled(true);
    	
    	String url = getFacebookLikeUrl();
    	
    	// The client is set before loading so that onPageFinished also sees the first page.
    	likeWebView.setWebViewClient(new LikeWebviewClient());

    	likeWebView.loadUrl(url);
    	// A transparent background lets the splash background show around the button.
    	likeWebView.setBackgroundColor(Color.TRANSPARENT);

    }
    
    public void setupMenu() {
    	boolean isPaid = ((MyApplication)getApplication()).getGatekeeper().isPaid(); 
    	// This is a final copy so the anonymous listener can read it. It holds the payment state
    	// from when the menu was built.
    	final boolean isPaidFinal = isPaid;
        
    	ArrayList<String> mValues = new ArrayList<String>();
        mValues.add("Visit Our Blog");
        mValues.add("Visit Our Facebook Page");
        mValues.add("Follow Us On Twitter");
        mValues.add("Share This App");
        mValues.add("Rate or Review This App");
        
        // If it isn't paid, show the Premium Features item
        if (!isPaid)
        	mValues.add("Premium Features");
        
        // The position of My Dresses depends on the flag. Unpaid gives seven rows, with Premium
        // Features at 5 and My Dresses at 6. Paid gives six rows, with My Dresses at 5.
        mValues.add("My Dresses");
        
        ValuesAdapter adapter = new ValuesAdapter(this, R.layout.splash_row, mValues);
        ListView lv = (ListView)findViewById(R.id.listSplashMenu);

        // A transparent cache color hint stops the list from painting a solid color over the
        // background while scrolling.
        lv.setCacheColorHint(Color.TRANSPARENT);
    
        TextView tv = new TextView(this);
        // This is an empty footer 114 dp tall converted to pixels; for example, density 1.5 gives
        // 171 px of space below the last row. It is added as not selectable, so tapping it does
        // nothing.
        tv.setHeight((int)(114 * getResources().getDisplayMetrics().density));
        tv.setTypeface(((MyApplication)getApplication()).getTypeface("Bold"));
        lv.addFooterView(tv, null, false);

        // The adapter is set after the footer, since older ListView versions only accept footers
        // added before setAdapter.
        lv.setAdapter(adapter);
        
        final SplashActivity activity = this;
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int selectedIndex, long id) {
				// selectedIndex is the row position and follows the order in which mValues was
				// filled.
				switch (selectedIndex) {
				case 0:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_VISIT_OUR_BLOG);
	            	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.weddingblog.example")));
					break;
				case 1:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_VISIT_FACEBOOK_PAGE);
	            	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.facebook.com/pages/example-page/100000000000000")));
	            	break;
				case 2:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_FOLLOW_ON_TWITTER);
	            	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://twitter.com/ExampleAccount")));
					break;
				case 3:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_SHARE_THIS_APP);
	            	// A plain-text ACTION_SEND wrapped in a chooser lets the user pick which app
	            	// shares the message.
	            	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	            	intent.setType("text/plain");
	            	intent.putExtra(android.content.Intent.EXTRA_TEXT, "iBridalGown for Android is helping me organize my wedding dress search! https://market.android.com/details?id=com.callarix.iBridalGown");
	            	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "iBridalGown for Android and iPhone");
	            	startActivity(Intent.createChooser(intent, "Share with"));

					break;
				case 4:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_RATE_OR_REVIEW);
					// The market: scheme opens the store listing for this package.
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.callarix.iBridalGown")));
					
					break;
				case 5:
					// Index 5 is My Dresses when paid and Premium Features otherwise, so the
					// captured flag picks the action.
					if (isPaidFinal == true) {
		            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_MY_DRESSES_MENU);		        
						launchMain();
					} else {
		            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_PREMIUM_FEATURES);
						((MyApplication)getApplication()).getBillingHelper().purchaseUpgrade(activity);
					}
					
					break;
				// Only reachable when unpaid, where My Dresses is the seventh row.
				case 6:
	            	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_MY_DRESSES_MENU);		        
					launchMain();
					break;
				}
			}
        });
    }
    
    /**
     * The application is shut down before the framework's own teardown.
     */
    @Override
    public void onDestroy() {
    	((MyApplication)getApplication()).shutdown();    	
    	
    	super.onDestroy();
    }
    
	/**
	 * Opens MainActivity directly, without the progress dialog used by launchMain.
	 */
	public void onClick(View v) {
		Intent intent = new Intent().setClass(this,MainActivity.class);
		startActivity(intent);
	}
	
	private void reallyLaunchMain() {
		Intent intent = new Intent().setClass(this,MainActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Shows a non-cancelable Loading dialog. A worker thread then starts MainActivity through
	 * reallyLaunchMain and dismisses the dialog whether or not that call throws.
	 */
	private void launchMain() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setIndeterminate(true);
		pd.setMessage("Loading...");
		pd.setCancelable(false);
		pd.show();
		
		Thread processThread = new Thread() {
			
			@Override
			public void run() {
				try {
					reallyLaunchMain();
					pd.dismiss();
				} catch (Exception e) {
					
				}
				
				pd.dismiss();
			}
			
		};
		
		processThread.start();
	}
	
	/**
	 * Builds the glossary instance and then dismisses the given dialog. Unlike the inline thread
	 * in onCreate, an exception from getInstance propagates and skips the dismissal.
	 */
	public class RunGlossaryCheckTask implements Runnable {
		private ProgressDialog mPd;
		
		public RunGlossaryCheckTask(ProgressDialog pd) {
			mPd = pd;
		}
		
		@Override
		public void run() {
			GlossaryData.getInstance(getApplicationContext());
			mPd.dismiss();
		}
		
	}
    
    /**
     * Fills splash_row views with the menu strings over a translucent white background.
     */
    private class ValuesAdapter extends ArrayAdapter<String> {

        /**
         * Keeps its own reference to the list so getView can look up the text by position.
         */
        private List<String> mValues;
        
        

        public ValuesAdapter(Context context, int textViewResourceId,
				List<String> values) {
			super(context, textViewResourceId, values);
			mValues = values;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.splash_row, null);
            }

            String val = mValues.get(position);
            
            // An alpha of 105 out of 255 makes the white about 41 percent opaque.
            v.setBackgroundColor(Color.argb(105,255,255,255));
            
            TextView tv = (TextView)v.findViewById(R.id.splashmenu_text);
           
            // A row layout without this text view is still returned, just without text.
            if (tv != null) {
                tv.setText(val);
            }

            return v;
        }
    }

    private class LikeWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // These connect pages show up after a login through the plugin. Loading the plugin URL
            // again puts the button back in place of that page.
            if (url.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")
                || url.startsWith("http://www.facebook.com/connect/connect_to_external_page_reload.html")) {
                String redirectUrl = getFacebookLikeUrl();
                view.loadUrl(redirectUrl);
            } else {
	        	// The plugin page itself loads without a tap; any other page follows a tap on it.
	        	if (!url.equals(getFacebookLikeUrl()))
	        		((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_FB_LIKE_BUTTON);
	            super.onPageFinished(view, url);
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is only recorded here, and returning super keeps the default back handling.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	((MyApplication)getApplication()).getAnalytics().track(Identifier.TAP_BACK_EXIT_APP);
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
