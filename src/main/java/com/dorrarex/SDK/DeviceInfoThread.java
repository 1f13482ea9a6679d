/*
 * Fills the shared device-info record held by AppInfoManager on a background thread. Each value is
 * read from AppInfo with the SDK's Context. It then makes sure a share helper exists and records
 * whether that helper is available. The thread holds the Dorrarex instance only through a weak
 * reference, so it does not keep it reachable, and every step calls get() again instead of keeping
 * a strong reference. Call start(), not run(), so the work leaves the calling thread.
 */
package com.dorrarex.SDK;

import java.lang.ref.WeakReference;

public class DeviceInfoThread extends Thread {

    private WeakReference<Dorrarex> dorrarexRef;

    public DeviceInfoThread(Dorrarex dorrarex) {
        this.dorrarexRef = new WeakReference<>(dorrarex);
    }

    @Override
    public void run() {
        // Thread.run() does nothing here, because this thread was created without a Runnable.
        super.run();

        // 收集设备与应用信息
        AppInfoManager.getInstance().getDeviceInfo().setAndroidId(AppInfo.getAndroidId(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setMacAddress(AppInfo.getMacAddress(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setImsi(AppInfo.getImsi(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setImei(AppInfo.getImei(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setOsVersion(AppInfo.getOsVersion());
        AppInfoManager.getInstance().getDeviceInfo().setDeviceModel(AppInfo.getDeviceModel());
        AppInfoManager.getInstance().getDeviceInfo().setNetworkType(AppInfo.getNetworkType(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setCarrier(AppInfo.getCarrier(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setManufacturer(AppInfo.getManufacturer());
        AppInfoManager.getInstance().getDeviceInfo().setPackageName(AppInfo.getPackageName(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setAppVersion(AppInfo.getAppVersion(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setLanguage(AppInfo.getLanguage(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenWidth(AppInfo.getScreenWidth(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenHeight(AppInfo.getScreenHeight(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenDensity(AppInfo.getScreenDensity(dorrarexRef.get().getContext()));
        // The app id comes from the Dorrarex instance, not from AppInfo.
        AppInfoManager.getInstance().getDeviceInfo().setAppId(dorrarexRef.get().getAppId());
        AppInfoManager.getInstance().getDeviceInfo().setUserAgent(AppInfo.getUserAgent(dorrarexRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setLocation(AppInfo.getLocation(dorrarexRef.get().getContext()));

        // A WeixinManager is created only when no helper was set beforehand, so one assigned
        // earlier is kept; the helper must exist before the availability check below.
        if (dorrarexRef.get().shareHelper == null) {
            dorrarexRef.get().shareHelper = new WeixinManager();
        }
        // Availability is checked with the same Context used for the device fields above.
        dorrarexRef.get().setIECShareEnabled(dorrarexRef.get().shareHelper.isAvailable(dorrarexRef.get().getContext()));
    }
}
