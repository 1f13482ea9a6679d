package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The cashier's open pages, oldest first. */
public class ActivityManager {
	private static ActivityManager instance = new ActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}

	void add(Activity activity) {
		activities.add(activity);
	}

	void remove(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/** Back to the first page: every page above it is finished. */
	public void finishToPersonCenter() {
		while (activities.size() > 1) {
			activities.remove(activities.size() - 1).finish();
		}
	}
}
