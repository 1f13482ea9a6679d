/*
 * Runs a Unity player inside a NativeActivity. onCreate builds the player, makes it the content
 * view and reads the taldelor.appkey meta-data to initialize the TaldelorAPI singleton with the
 * application context. Later lifecycle callbacks pass on to the player, and pause, resume and
 * destroy also pass on to TGSDK. Key, touch and generic motion input goes straight to the player.
 */
package com.taldelor.api;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player in a NativeActivity and initializes TaldelorAPI from manifest meta-data;
 * hands its lifecycle on to the ad SDK.
 */
@SuppressLint("NewApi") 
public class TaldelorUnity3dActivity extends NativeActivity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		// A null callback stops NativeActivity from taking the window surface, which leaves
		// drawing to the player view set below.
		getWindow().takeSurface(null);
		
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		// The setting defaults to true when absent, so the window goes fullscreen unless the
		// player settings say otherwise.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		try {
		    // If the activity declares no meta-data, metaData is null and the getString call
		    // throws. The catch below logs that case with the same message as a missing key.
		    ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
		    String appkey = info.metaData.getString("taldelor.appkey");
		    if(appkey != null) {
		    	TaldelorAPI.getInstance().init(this.getApplicationContext(), appkey, 2);
		    } else {
		    	Log.e("taldelor", "Can't find meta-data named <taldelor.appkey> in AndroidManifest.xml, Did you config it correctly?");
		    }
		} catch(Exception e) {
			Log.e("taldelor", "Can't find meta-data named <taldelor.appkey> in AndroidManifest.xml, Did you config it correctly?");
		}
	}

	@Override protected void onDestroy ()
	{
		// TGSDK is told about the teardown before the player quits and before the superclass
		// destroys the activity.
		TGSDK.onDestroy(this);
		mUnityPlayer.quit();	
        super.onDestroy();
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		TGSDK.onPause(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		TGSDK.onResume(this);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) 
	{
		// Only ACTION_MULTIPLE events are injected here. Other actions take the normal dispatch
		// path, which can end in onKeyDown or onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The player's return value tells Android whether the event was consumed.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
