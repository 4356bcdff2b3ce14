package com.example.ytds_yiti.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, so that leaving the app (log out) can close
 * them all at once.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Created on first use. Every caller shown is an activity's onCreate on the main thread.
	 */
	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// No duplicate check is made. Entries stay listed until exit(), even after an activity
		// finishes by itself.
		activities.add(activity);
	}

	/**
	 * Finishes every added activity and forgets them.
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared so that a later exit() does not finish the same activities again.
		activities.clear();
	}
}
