/*
 * Embeds a Cordova web view in a fragment and loads a page bundled in the app's assets. bindView
 * parses the Cordova config, builds a Cordova interface that it stores on the hosting
 * MainActivity, and initialises the web view with the parsed plugins and preferences. The
 * lifecycle overrides then forward start, resume, pause, stop and destroy to that web view once it
 * exists. Activity results are passed to the interface kept on the activity.
 */
package com.rennemex.dianshua.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.activity.MainActivity;
import com.rennemex.dianshua.base.BaseFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class FragmentJiSuDai extends BaseFragment{

    private SystemWebView systemWebView;
	private CordovaWebView webView;
    private CordovaInterface cordovaInterface;
	@Override
	public String getPageName() {
		return FragmentJiSuDai.class.getSimpleName();
	}

	@Override
	public void onViewClick(View v){
	}


	@Override
	public void bindView(View v){
		super.bindView(v);
			systemWebView = (SystemWebView)v.findViewById(R.id.cordovaWebView);
			ConfigXmlParser parser = new ConfigXmlParser();
			// The parse must run before init below, because init takes its plugin entries and
			// preferences.
			parser.parse(getActivity());
		    final MainActivity activity=(MainActivity)getActivity();
		    // The interface is stored on MainActivity rather than here so that onActivityResult
		    // can reach it through the activity.
		    activity.cordovaInterface = new CordovaInterfaceImpl(getActivity()) {
			@Override
			public Object onMessage(String id, Object data) {
				// Returning true for page started, finished and error messages marks them handled
				// and skips the default handling; every other id goes to super.
				if ("onPageStarted".equals(id)) {
					return true;
				} else if ("onPageFinished".equals(id)) {
					return true;
				} else if ("onReceivedError".equals(id)) {
					return true;
				}
				return super.onMessage(id, data);
			}
		};

			webView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
			webView.init(activity.cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
			webView.loadUrl("file:///android_asset/www/rwd_web/www/entry.html#/mainList?page=1");
	}

	@Override
	public int getContentLayoutId(){
		return R.layout.activity_cordova;
	}


	@Override
	public void onResume() {
		super.onResume();
		// webView stays null until bindView has run, so each lifecycle hook checks it before
		// forwarding.
		if(webView!=null){
		webView.handleResume(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(webView!=null) {
			webView.handlePause(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView!=null) {
			webView.handleDestroy();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if(webView!=null) {
			webView.handleStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(webView!=null) {
			webView.handleStop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		MainActivity activity=(MainActivity)getActivity();
		// Hands the result to the Cordova interface set in bindView, so a plugin that launched an
		// activity receives its result.
		activity.cordovaInterface.onActivityResult(requestCode, resultCode, intent);
	}
}
