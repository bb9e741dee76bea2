/*
 * Shows one module's web entry in a WebView. It either loads a URL, for type "Link", with an
 * Accept-Language header, or renders the module's stored HTML under baseUrl. WebClient intercepts
 * each navigation and sends it to a custom scheme handler, another activity, the dialer, mail,
 * Play store, DownloadManager or an in-app browser. ChromeClient reports progress and titles and
 * starts file pickers. The pageFinished and redirected flags decide whether cancel or refresh
 * shows in the menu. errorShown, lastUrl and the two upload callbacks are shared between the
 * clients and the fragment's lifecycle methods. onCreate must run before onViewCreated, which
 * reads appContext, web and module.
 */
package com.wellaren.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.core.ThemeConfig;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.manager.AdManager;
import com.wellaren.manager.LanguageManager;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeTypeUtils;
import com.prestonplayz.hkhf.minecraft.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class WebFragment extends Fragment {
    private WebView webView;
    private ProgressBar progressBar;
    private String baseUrl = "http://wellaren_base";
    /**
     * URL last handled by the general branch of shouldOverrideUrlLoading. An identical request
     * that follows returns true and does nothing. onResume clears it, so the same link can be
     * opened again after returning from the activity it started.
     */
    private String lastUrl;
    private ApplicationContext appContext;

    /**
     * Pending callback from the pre-Lollipop openFileChooser overloads. onActivityResult answers
     * it and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It is answered in onActivityResult together with
     * uploadMessage and cleared there as well.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Set by onReceivedError while the WebView shows the generated error page. The refresh item
     * reads it to reload the module content instead of the error page.
     */
    private boolean errorShown;
    private ViewGroup adContainer;
    /**
     * Created once per fragment instance and reused if the view is created again.
     */
    private AdManager adManager;
    private Module module;
    private Web web;
    private Long moduleId;
    /**
     * False from onPageStarted until onPageFinished sees no pending redirect. While it is false,
     * or while redirected is true, the menu shows cancel instead of refresh.
     */
    boolean pageFinished = true;
    /**
     * Set by shouldOverrideUrlLoading when a request arrives while a load is still running. The
     * next onPageFinished clears it without marking the page finished.
     */
    boolean redirected = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The application object must be the app's ApplicationContext subclass, or this cast
		// throws.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		// The fragment needs an arguments Bundle. A missing "ModuleId" key reads as 0.
		moduleId = getArguments().getLong("ModuleId");
		// Both lookups use the same id: web supplies the type and data to load, and module
		// supplies the GUID used for the ad config.
		web = appContext.moduleManager.getWeb(moduleId);
		module = appContext.moduleManager.getModule(moduleId);
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied. The
        // layout must contain the web_progress, web and admob_web_toolbar ids used below.
        View v = inflater.inflate(com.prestonplayz.hkhf.minecraft.R.layout.web_toolbar, null);
		return v;
    }
    
    @Override
    @SuppressWarnings("deprecation")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// All setup sits in one try. An exception at any step is logged and skips every later
		// step, including the first content load and the ad banner.
		try {
			progressBar = (ProgressBar) view.findViewById(com.prestonplayz.hkhf.minecraft.R.id.web_progress);
			progressBar.setMax(100);
            
			webView = (WebView) view.findViewById(com.prestonplayz.hkhf.minecraft.R.id.web);
			
			
			// DOM storage is turned on only where the setting exists, API 7 and up.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
				webView.getSettings().setDomStorageEnabled(true);
			}
			
			// Form data and passwords are not stored. JavaScript is on, but scripts cannot open
			// windows, and zoom, plugins, geolocation and overview mode are all off.
			webView.getSettings().setSaveFormData(false); // disable autofill
			webView.getSettings().setSavePassword(false); // don't save passwords
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
			webView.getSettings().setUserAgentString(appContext.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			// With multiple windows off, links that ask for a new window load in this same WebView
			// and go through WebClient.
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);
			
			// setDisplayZoomControls exists only from API 11.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setDisplayZoomControls(false);
			}
			
			webView.getSettings().setUseWideViewPort(false);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			
			Activity activity = getActivity();
			webView.setWebChromeClient(new ChromeClient((AppCompatActivity)activity));
			webView.setWebViewClient(new WebClient());
			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.setHorizontalScrollBarEnabled(false);
			// Asks for focus on touch down and up, so the WebView holds focus for page input
			// fields. Returning false lets the WebView still handle the touch itself.
			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
					}

					return false;
				}
			});
			
			// Called when the page links to content the WebView will not render. Below API 9,
			// where DownloadManager is missing, the URL goes to any app that views it. Otherwise
			// it is queued as a system download.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
						// open with an external app
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} else {
						String permList[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
						// The download is queued only when b_2.a returns true for the
						// write-storage permission list. Otherwise b_2.a is called with request
						// code 123 and the list, and nothing is downloaded on this tap.
						if (pub.devrel.easypermissions.b_2.a(getActivity(), permList)) {
		            		appContext.fileManager.createDownloadFolder();
		            		DownloadManager dMgr = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
		        			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		        			// FileManager picks both the file name, from the URL and MIME type,
		        			// and the destination URI for that name.
		        			String fileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
		        			request.setDestinationUri( appContext.fileManager.getDownloadFileUri(fileName));
		        			
		        			// setNotificationVisibility exists from API 11. Older devices use the
		        			// deprecated running-notification flag.
		        			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        			} else {
		        				request.setShowRunningNotification(true);
		        			}
		        			
		        			// The user's preference decides the networks: Wi-Fi only, or Wi-Fi
		        			// plus mobile. Roaming is never allowed.
		        			if (appContext.preferences.isDownloadOnWifiOnly()) {
		        				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		        			} else {
		        				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		        			}
		        			
		        			request.setAllowedOverRoaming(false); 
		        			request.setTitle(fileName);
		        	        request.setDescription(url);
		        	        request.setMimeType(mimetype);
		        	        
		        			dMgr.enqueue(request);        			
		        			Toast.makeText(appContext, getString(com.prestonplayz.hkhf.minecraft.R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
		        			
		        		}
		        		else { 
		            		pub.devrel.easypermissions.b_2.a(getActivity(), 123, permList);
		            	}
					}
				}
			});

			// Page scripts can call JsInterface methods under this name. Below API 17 every public
			// method would be reachable, not only the @JavascriptInterface ones, so there is no bridge.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The bridge object gets the host activity as its context, used for toasts.
				webView.addJavascriptInterface(new JsInterface(getActivity()), "WellaRen");
			}

			// Cookie setup has its own try, so a failure here is logged and does not stop the page
			// from loading.
			try {
				// createInstance must come before CookieSyncManager.getInstance, which throws if
				// no instance exists.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					// From Lollipop the WebView refuses third-party cookies by default, so they
					// are turned on here for this view.
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
			// After recreation, saved WebView state restores the history and current page from
			// onSaveInstanceState, and the module content is not loaded again.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// For "Link" entries getData is a URL. For any other type it is the HTML itself.
				if (web.getType().equals("Link")) {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageManager.getHttpAcceptLanguages(appContext));
					webView.loadUrl(web.getData(), headers);
				}
				else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8",  "");
				}
				errorShown = false;
			}	
			
			// The banner and the "Web" page-view event both depend on the module's IsShowAd flag.
			// With ads off, no page view is tracked.
			if (appContext.configManager.getModuleConfig(module.getGuid()).IsShowAd)
			{
				adContainer = (ViewGroup) getView().findViewById(com.prestonplayz.hkhf.minecraft.R.id.admob_web_toolbar);
				if (adManager == null) {
					adManager = new AdManager(getActivity());
				}
				adManager.showBanner(adContainer);
				appContext.analytics.trackPageView("Web");
			}
			
        } catch (Exception ex) {
			ErrorLogger.log(ex);
		}
    }
        

    @Override
    public void onPause() {
		super.onPause();
		// webView stays null if onViewCreated failed before the lookup, so the lifecycle calls are
		// skipped.
		if (webView != null) {
			// WebView.onPause is public from API 11. Earlier versions call the same-named method
			// through reflection, and any failure only prints a stack trace.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Class.forName("android.webkit.WebView")
							.getMethod("onPause", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }
    
    @Override
    public void onResume() {
		// Clears the duplicate-URL guard, so a link that started another activity can be followed
		// again after coming back.
		lastUrl = null;
		if (webView != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Class.forName("android.webkit.WebView")
							.getMethod("onResume", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    	
		ActionBar actionBar;

		// Turns on the up arrow in the action bar each time the fragment resumes.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		super.onResume();
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item invalidates the menu, so onPrepareOptionsMenu recomputes back, forward
		// and cancel against the new WebView state.
		switch (item.getItemId()) {
		case com.prestonplayz.hkhf.minecraft.R.id.menu_forward:
			webView.goForward();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case com.prestonplayz.hkhf.minecraft.R.id.menu_backward:
			webView.goBack();
			getActivity().supportInvalidateOptionsMenu();
			break;
		case com.prestonplayz.hkhf.minecraft.R.id.menu_refresh:
			// After an error the WebView holds the generated error page, so reload() would only
			// redraw it. The original link or HTML is loaded again instead, and the flag is
			// cleared.
			if (errorShown) {
				if (web.getType().equals("Link")) {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageManager.getHttpAcceptLanguages(appContext));
					webView.loadUrl(web.getData(), headers);
				}
				else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8",  "");
				}
				errorShown = false;				
			}
			else if (web.getType().equals("Link")) {
				// Without an error, "Link" content reloads in place, while stored HTML is loaded
				// again from web.getData().
				webView.reload();
			} else {
				webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8",  "");
			}
			getActivity().supportInvalidateOptionsMenu();
			break;
		case com.prestonplayz.hkhf.minecraft.R.id.menu_cancel:
			webView.stopLoading();
			getActivity().supportInvalidateOptionsMenu();
			break;
		default:
			break;
		}

		// The super result is returned even for handled items, so the host activity may also see
		// the selection.
		return super.onOptionsItemSelected(item);
	}   

    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(com.prestonplayz.hkhf.minecraft.R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
    	// Back and forward show only when the WebView history allows that move.
    	if (webView != null && webView.canGoBack()) {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_backward).setVisible(true);
        }
        else {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_backward).setVisible(false);
        }  
    	
    	if (webView != null && webView.canGoForward()) {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_forward).setVisible(true);
        }
        else {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_forward).setVisible(false);
        }  
        
        // Cancel shows while a load runs or a redirect is pending. Refresh shows otherwise.
        if (pageFinished && !redirected) {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_cancel).setVisible(false);
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_refresh).setVisible(true);
        } else {
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_cancel).setVisible(true);
    		menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_refresh).setVisible(false);
        }   
        
		MenuItem refresh = menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_refresh);
		MenuItem cancel = menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_cancel);
		MenuItem forward = menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_forward);
		MenuItem backward = menu.findItem(com.prestonplayz.hkhf.minecraft.R.id.menu_backward);

		// Icons follow the configured theme: white or dark-theme variants on DARK, black or light
		// variants otherwise.
		if (appContext.configManager.getThemeType() == ThemeConfig.ThemeType.DARK) {
			refresh.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.ic_refresh_white_24dp);
			cancel.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_dark_navigation_cancel);
			forward.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_dark_navigation_forward);
			backward.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_dark_navigation_back);
		} else {
			refresh.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.ic_refresh_black_24dp);
			cancel.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_light_navigation_cancel);
			forward.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_light_navigation_forward);
			backward.setIcon(com.prestonplayz.hkhf.minecraft.R.drawable.holo_light_navigation_back);
		}
		
        // This runs after the cancel/refresh choice and overrides it for refresh. Non-"Link"
        // content never shows refresh, and "Link" content shows it even during a load, next to
        // cancel.
        if( web.getType().equals("Link")){
        	refresh.setVisible(true);
        } else {
        	refresh.setVisible(false);
        }               
        
        super.onPrepareOptionsMenu(menu);
    }

    public final class JsInterface {
    	Context context;
        /** Instantiate the interface and set the context */
        JsInterface(Context c) {
            context = c;
        }
        
        @JavascriptInterface
        public void showToast(String toast) {
        	Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
        
        @JavascriptInterface
        public String getDisplayTheme() {
        	// Gives pages the primary background colour string of the current theme.
        	return appContext.configManager.theme.PrimaryBgColor;
        }
    }	

    final class WebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks a load as running before any URL checks, then asks for a menu rebuild so
			// cancel replaces refresh.
			pageFinished = false;
			if (getActivity() != null) {
				getActivity().supportInvalidateOptionsMenu();
			}
			// Loads of the base URL itself, such as stored HTML or the error page, need no
			// handling.
			if (url.equals(baseUrl)) { 
				return; 
			}
			if (url.startsWith("http://comment")) {
				loadWebContent(view);
				return;
			}
			
			// super is called only for these login-complete URLs. For any other URL the method
			// ends without further action.
			if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) { 
				super.onPageStarted(view, url, favicon);
				
				return;
			}			
		}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
			// Example of a redirect. The load starts and pageFinished becomes false. A redirect
			// during the load sets redirected to true. The first onPageFinished keeps pageFinished
			// false and clears redirected. The second marks the page finished and rebuilds the
			// menu.
			if (redirected == false) {
				pageFinished = true;
			}
			if (pageFinished && redirected == false) {
				if (getActivity() != null) {
					getActivity().supportInvalidateOptionsMenu();
				}					
			} else {
				redirected = false;
			}
			
			// After logout, every cookie is removed, the module content is loaded again and the
			// history is dropped, so back cannot return to logged-in pages.
			if (url.startsWith("http://disqus.com/logout")) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();	
				loadWebContent(view);
				webView.clearHistory();
			}
			
			// After these login or auth-complete pages, the module content is loaded again and the
			// history is cleared.
			if (url.startsWith("http://disqus.com/next/login-success/") ||
				url.startsWith("http://disqus.com/_ax/twitter/complete/")) { 
				loadWebContent(view);
				webView.clearHistory();
			}
			
		}
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Tracks whether this request is a fresh navigation or a redirect. A load is in progress
			// from onPageStarted on, since a link handed to another activity starts none. If a load
			// is still running, the request counts as a redirect, and the cancel item stays visible
			// until onPageFinished clears the flag.
			if (!pageFinished) {
				redirected = true;
			}

			// Returning true cancels the navigation, so pages ending in this name are never shown.
			if (url.endsWith("simple-loading.html")) {
				return true;                		
			} else if (url.endsWith("/latest.rss")) {				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);		
				return true;
			} else if (url.contains("//redirect.disqus.com") || 
				url.startsWith("https://www.facebook.com/sharer.php") || 
				url.startsWith("https://twitter.com/intent/tweet?url=") ||
				url.equals("http://disqus.com/") ||
				url.equals("http://disqus.com/account/") ||
				url.startsWith("http://docs.disqus.com/kb")) { 
				if (url.startsWith("//")) {
					url = "http:" + url;
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				
				return true;
			} else if (url != null) {				
        		// check for duplicated shouldOverrideUrlLoading
        		if (lastUrl != null && lastUrl.equals(url)) {
        			return true;
        		}
        		
        		// Recorded before any handler runs, so even a failing handler blocks an identical
        		// retry until onResume.
        		lastUrl = url;   
        		
        		try {
        			// Play Store links go straight to an app that views market URIs.
        			if (url != null && url.startsWith("market://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
    				}
        			
        			// Each custom-scheme check has its own try, so an exception in one is logged
        			// and the next check still runs.
        			try {
        				// handle wellaren.youtube: links
	   					 if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length())
	   					 {
		   					// Example: "wellaren.youtube:abc123" gives the video id "abc123" and the
		   					// URI "vnd.youtube:abc123". The length check above skips a bare prefix
		   					// with no id.
		   					String videoId = url.substring("wellaren.youtube:".length());
		   					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
		   					intent.putExtra("VIDEO_ID", videoId);
							startActivity(intent);
		   					return true;
	   					 }
	       			} catch (Exception e) {
	       				ErrorLogger.log(e);
	       			}       			
       				       			
        			try {
        				// handle wellaren.video: links
	   					 if (url.startsWith("wellaren.video:"))
	   					 {
	   						// replace removes every occurrence of the prefix, not only the leading
	   						// one. The rest is passed as "URL" to ExoMediaPlayerActivity.
	   						String videoUrl = url.replace("wellaren.video:", "");
	   						try {
	   							Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
								intent.putExtra("URL", videoUrl);
								appContext.startActivity(intent);
								
			   					return true;
	   						} catch (Exception e) {
	   							ErrorLogger.log(e);
	   							return true;
	   						}
	   					 }
	       			} catch (Exception e) {
	       				ErrorLogger.log(e);
	       			}    
       			
        			try {
        				// handle wellaren.audio: links
	   					 if (url.startsWith("wellaren.audio:")) {
	   						String audioUrl = url.replace("wellaren.audio:", "");
	   						try {
		   						// The URL is given to mediaManager both times, and the intent
		   						// carries no extras, so the URL reaches the player only through
		   						// mediaManager.
		   						appContext.mediaManager.setMedia(audioUrl, audioUrl);
								appContext.mediaManager.setIsVideo(false);
								
								Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
		   						startActivity(intent);
		   					 	return true;	
	   						} catch (Exception e) {
	   							ErrorLogger.log(e);
	   							return true;
	   						}
	   					 } 
	       			} catch (Exception e) {
	       				ErrorLogger.log(e);
	       			}
	   				
        			try {
        				if (url.startsWith(baseUrl))
	   					 {
	   						Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
	   						
	   						intent.putExtra("URL", url.replace(baseUrl, "http://"));
	   						
	   						getActivity().startActivity(intent);
	   						return true;
	   					 }
	       			} catch (Exception e) {
	       				ErrorLogger.log(e);
	       			}
        			
        			try {
		        		if (url.startsWith("wtai://wp/"))
	                	{
	                		 if (url.startsWith("wtai://wp/mc;"))
	                		 {
	                			 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));           			
	     	    				 appContext.startActivity(i);
	     	    				 return true;
	                		 }
	                	}
        			} catch (Exception e) {
        				ErrorLogger.log(e);
        				// Returning false here lets the WebView try to load the URL itself.
        				return false;
        			}
        			
        			// Try to handle tel:
	    			try {
	    				if (url.startsWith("tel:")) 
						{
	    					// ACTION_DIAL opens the dialer with the number filled in and does not
	    					// place the call.
	    					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		    				startActivity(intent);
		    				return true;
						}
	    			} catch (Exception e) {
	    				ErrorLogger.log(e);
	    				return false;
	    			}
	    			
	    			// Try to handle about:
        			if (url.startsWith("about:")) 
					{
    					// about: pages are left to the WebView.
    					return false;
					}
    				
    				// Try to handle mailto:
        			if (url.startsWith("mailto:")) 
					{
    					// ACTION_SENDTO with a mailto URI opens a mail composer addressed from the
    					// URL.
    					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	    				startActivity(intent);
	    				return true;
					}
        			
        			// A request that arrives during a running load is loaded in place with the
        			// Accept-Language header, before any scheme or MIME routing below. If that
        			// throws, routing continues.
        			if (redirected) {
        				try {
        					Map<String, String> headers = new HashMap<String, String>();
        					headers.put("Accept-Language", LanguageManager.getHttpAcceptLanguages(appContext));	    			            
        					view.loadUrl(url, headers);
        					return true;
        				} catch (Exception ex) {
        					ErrorLogger.log(ex);
						}
        			}
        			
        			// Non-web schemes are parsed as intent URIs, so both "intent:" links and plain
        			// custom schemes become intents.
        			if (!url.startsWith("http://") && !url.startsWith("https://")) {
        				Intent intent;
        				try {
	        				intent = Intent.parseUri(url,
	                                Intent.URI_INTENT_SCHEME);
	        			} catch (URISyntaxException ex) {
	        			    Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
	        			    return false;
	        			}
        				
        				// Try to resolve intent
        				try {
	        				// When no activity can take the intent but it names a package, the
	        				// Play Store search for that package opens instead.
	        				if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
	        		            String packagename = intent.getPackage();
	        		            if (packagename != null) {
	        		                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
	        		                intent.addCategory(Intent.CATEGORY_BROWSABLE);
	        		                appContext.startActivity(intent);
	        		                return true;
	        		            }
	        		        }
        				} catch (Exception e) {
        					ErrorLogger.log(e);
        					return false;
        				}       			        				
        				
        				if (intent != null) {
        					// Adding BROWSABLE and clearing the component and selector means only
        					// activities that accept browsable links can receive the intent.
        					// setSelector exists from API 15.
        					intent.addCategory(Intent.CATEGORY_BROWSABLE);
        					intent.setComponent(null);
        					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        						intent.setSelector(null);
        					}
        				}
        				
        				try {
	        				// startActivityIfNeeded returns false when the current activity would
	        				// itself be the best match. The code then falls through to a plain
	        				// view intent.
	        				if (getActivity().startActivityIfNeeded(intent, -1)) {
	        					return true;
	        				}
        				} catch (ActivityNotFoundException e) {
        			   		ErrorLogger.log(e);
        			   	}
        				
        				try {
        					// force open in browser
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getActivity().startActivity(i);
							return true;
						} catch (Exception ex) {
							ErrorLogger.log(ex);
							return false;
						}
        		    }
        			        			
        			// check MimeType
					String mimeType = MimeTypeUtils.getMimeType(url);
					if (mimeType != null && (mimeType.contains("video") || mimeType.contains("audio") || mimeType.contains("image"))) {	   				
						Intent intent = new Intent(getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						
						getActivity().startActivity(intent);
	   				}	 
	   				// download other application/* files
	   				else if (mimeType != null && mimeType.contains("application") 
	   						&& !mimeType.contains("xhtml") 
	   						&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) 
	   				{
                		// The same download steps as the DownloadListener: the b_2.a gate,
                		// FileManager naming, network preference, no roaming and a toast.
                		String permList[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                		if (pub.devrel.easypermissions.b_2.a(getActivity(), permList)) {
		            		appContext.fileManager.createDownloadFolder();
		            		DownloadManager dMgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		        			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		        			String fileName = appContext.fileManager.getDownloadFileName(null, url, mimeType);        			
		        			request.setDestinationUri( appContext.fileManager.getDownloadFileUri(fileName));
		        			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		        			} else {
		        				request.setShowRunningNotification(true);
		        			}
		        			
		        			if (appContext.preferences.isDownloadOnWifiOnly()) {
		        				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		        			} else {
		        				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		        			}
		        			request.setAllowedOverRoaming(false); 
		        			request.setTitle(fileName);
		        	        request.setDescription(url);
		        	        request.setMimeType(mimeType);
		        	        
		        			dMgr.enqueue(request);        			
		        			Toast.makeText(appContext, getString(com.prestonplayz.hkhf.minecraft.R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
		        		}
		        		else {	 
		            		pub.devrel.easypermissions.b_2.a(getActivity(), 123, permList);
		            	}
	   				}
	   				else {
	   					// Ordinary pages open in WebBrowserActivity and the navigation is
	   					// cancelled, so a fresh link tap leaves this fragment on the module
	   					// content.
	   					Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						
						// start browser activity						
						getActivity().startActivity(intent);	
						return true;
	   				}	   				
       			} catch (Exception e) {
       				// Any exception in the routing above falls back to a plain view intent. If
       				// that also fails, false lets the WebView load the URL.
       				ErrorLogger.log(e);
       				
       				// redirect to system browser
       				try {
	       				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getActivity().startActivity(i);
						return true;
       				} catch (Exception ex) {
       					ErrorLogger.log(ex);
       					return false;
       				}
       			}
			} else {
				return false;
			}
			
			// Reached after the media and download branches, which do not return, so the WebView
			// never loads those URLs itself.
			return true;			
		}
        
        /**
         * Loads the module content the same way onViewCreated does. Errors are only logged so the
         * callback that called it can continue.
         */
        private void loadWebContent(WebView view) {
        	try {
				if (web.getType().equals("Link")) {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept-Language", LanguageManager.getHttpAcceptLanguages(appContext));
					view.loadUrl(web.getData(), headers);
				}
				else {
					view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8",  "");
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}        	
        }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error description as a toast, then replaces the page with an error page
			// built from string resources. Loading it under baseUrl keeps onPageStarted from
			// acting on it.
			Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();		
			errorShown = true;
			String summary = "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(com.prestonplayz.hkhf.minecraft.R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(com.prestonplayz.hkhf.minecraft.R.string.page_not_found) + "</h1> <br /> <p>" + getString(com.prestonplayz.hkhf.minecraft.R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>";
			webView.loadDataWithBaseURL(baseUrl, summary, "text/html", "UTF-8", "");
		}
		
	}
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved WebView state is what onViewCreated restores in place of a fresh content load.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;
        // Request code 1 is used by every file-chooser launcher in ChromeClient.
        if (requestCode == 1) {
			// The picked content URI is converted to a file path by FileUtils.getPath and passed
			// back as a file URI. A cancel or missing result still delivers null, so the page is
			// not left waiting.
			if (null != uploadMessage) {
				if (intent != null && resultCode == android.app.Activity.RESULT_OK) {
				    result = intent.getData();
				}
				if (result != null) {
			    	Uri localUri = Uri.fromFile(new File(FileUtils.getPath(getActivity(), result)));
			        uploadMessage.onReceiveValue(localUri);
			    } else {
			        uploadMessage.onReceiveValue(null);
			    }
			}
			// result may already have been set by the branch above. It is read again from the same
			// intent, so both callbacks get the same file.
			if (null != uploadMessageLollipop) {
				if (intent != null && resultCode == android.app.Activity.RESULT_OK) {
			    	result = intent.getData();
				}
				if (result != null) {
		    		Uri localUri = Uri.fromFile(new File(FileUtils.getPath(getActivity(), result)));
		    		uploadMessageLollipop.onReceiveValue(new Uri[]{localUri});
				} else {
		    		uploadMessageLollipop.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared after answering, so a later result with code 1 cannot
			// answer them twice.
			uploadMessage = null;
			uploadMessageLollipop = null;
        }
    }
    
    final class ChromeClient extends WebChromeClient {
        private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 
                Gravity.CENTER);

        private AppCompatActivity activity;
        /**
         * Shadows the fragment's appContext and is taken from the activity passed to the
         * constructor.
         */
        private ApplicationContext appContext;
        
        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * These openFileChooser overloads are not overrides. Each stores its callback in
         * uploadMessage and opens a chooser for any openable type with request code 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }
        
        @SuppressWarnings("UnusedParameters")
        public void openFileChooser(ValueCallback uploadMsg, String acceptType)  {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        } 
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                String capture)  {
			uploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// On Lollipop and later the array callback is used. Returning true tells the WebView
			// that onActivityResult will deliver the answer.
			uploadMessageLollipop = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

        	return true;
        }
        

        private ProgressBar videoProgressView;

        @Override
        public View getVideoLoadingProgressView() {
            // One progress view is created the first time it is asked for and then reused.
            if (videoProgressView == null) {
                videoProgressView = new ProgressBar(appContext);
            }
            return videoProgressView;
        }
        
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Below 100 the bar shows the percentage. At 100 it is hidden and reset to 0, so the
            // next load starts from empty.
            if(progress < 100) { 
            	progressBar.setVisibility(View.VISIBLE);
            	progressBar.setProgress(progress);
            } else {
            	progressBar.setVisibility(View.GONE);
            	progressBar.setProgress(0);
            }
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	// A non-empty page title replaces the action bar title. An empty title keeps the
        	// app_name set in onCreate or the previous page's title.
        	super.onReceivedTitle(view, title);
        	try {
        		if (!TextUtils.isEmpty(title))
        			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        	} catch (Exception ex) {
        		ErrorLogger.log(ex);
        	}
        }
    }
}
