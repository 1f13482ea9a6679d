/*
 * Each getter calls getIdentifier with the app's own package name and one resource type. A name
 * that is not found yields 0, which callers must not pass on to view or string lookups.
 */
package com.fentenix.ui.resource;

import android.content.Context;

/** Finds the cashier's resources by name in the app package. */
public class ResourceUtils {
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}
}
