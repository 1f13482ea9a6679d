package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (the engine itself cannot run here): a plain view that
 * records what the host activity and the SDKs hand it. UnitySendMessage keeps each message as
 * {object, method, message} in {@link #messages} so the start and the tests can read them.
 */
public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	public static final List<String[]> messages = new ArrayList<>();
	/** The player's settings; the engine reads them from its build, here a caller may set them. */
	public static final Bundle settings = new Bundle();

	/** Each call the host made, by name, in order. */
	public final List<String> calls = new ArrayList<>();

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
	}

	public static void UnitySendMessage(String object, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] {object, method, message});
		}
	}

	public Bundle getSettings() {
		return settings;
	}

	public void quit() {
		calls.add("quit");
	}

	public void pause() {
		calls.add("pause");
	}

	public void resume() {
		calls.add("resume");
	}

	public void configurationChanged(Configuration configuration) {
		calls.add("configurationChanged");
	}

	public void windowFocusChanged(boolean hasFocus) {
		calls.add("windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		calls.add("injectEvent " + event.getClass().getSimpleName());
		return true;
	}
}
