package com.velteren.cordova.context;

import android.app.Activity;

import com.rennemex.dianshua.activity.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Context extends CordovaPlugin {
	public static final String TAG = "Context";

	public static String cordovaVersion = "dev";

	/**
	 * The device's platform.
	 */
	public static String platform;

	/**
	 * The device's Universally Unique Identifier (UUID).
	 */
	public static String uuid;

	private static final String ANDROID_PLATFORM = "Android";
	private static final String AMAZON_PLATFORM = "amazon-fireos";
	private static final String AMAZON_DEVICE = "Amazon";

	/**
	 * Constructor.
	 */
	public Context() {
	}

	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 * 
	 * @param cordova
	 *            The context of the main Activity.
	 * @param webView
	 *            The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            The exec() arguments.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return Always true.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
	
	    if(action.equals("quit")){
	    	
	    	
	    	cordova.getThreadPool().execute(new Runnable(){

				@Override
				public void run() {
					
					JSONObject data = new JSONObject();
					Activity actvity = cordova.getActivity();
					String  className= actvity.getClass().getSimpleName();
					// the main activity is never closed
					if(!className.equals(MainActivity.class.getSimpleName())){
						actvity.finish();
						callbackContext.success(data);
					} else {
						callbackContext.error("main activity cannot be closed");
					}
					
					
				}
	   	 
	    	
	    	
	    	});
	    	
	    }else if(action.equals("home")) {

	    	 home(args, callbackContext);
	    }else if(action.equals("user")){
	    	
	    	 user(args, callbackContext);
	    	
	    }else if(action.equals("helpinfo")){
	    	
	    	helpinfo(args, callbackContext);
	    }else if(action.equals("popAuth")){
	    	
	    	popAuth(args, callbackContext);
	    }
	    return true;
	}

	private void oemstyle(JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		JSONObject data = new JSONObject();
		data.put("navigation_bar_color", "#FF0000");
		data.put("text_color", "#000000");
		callbackContext.success( data.getString(args.getString(0)));
		
	}

	private void user(JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		
		JSONObject data = new JSONObject();
		
		data.put("id", "13900000000");
		data.put("mobileNo", "13900000000");
		data.put("realName", "王");
		data.put("token", "abcd");
		data.put("authenFlag", "3");
		data.put("appUser", "dianshua");
		
		callbackContext.success(data);
	
	
		
	}

	private void helpinfo(JSONArray args, CallbackContext callbackContext) throws JSONException {
		
	}
	private void home(JSONArray args, CallbackContext callbackContext) throws JSONException { 
		
	}
	
	private void popAuth(JSONArray args, CallbackContext callbackContext) {
		
	}

	 
	
	}
