/*
 * Takes the package name out of each received broadcast's data URI and starts OpenPkgService with
 * it in the "pkg" extra.
 */
package com.zenrimex.android.sdk.ads.self.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrimex.android.sdk.ads.self.module.service.OpenPkgService;

/**
 * Hands each added package's name to OpenPkgService.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getSchemeSpecificPart drops the "package:" scheme and leaves the bare name. The intent
		// must carry a data URI, or this call fails.
		context.startService(new Intent(context, OpenPkgService.class).putExtra("pkg",
				intent.getData().getSchemeSpecificPart()));
	}
}
