package com.dorrarex.SDK;

import java.lang.ref.WeakReference;

/**
 * Fills the shared device info and checks share availability. The SDK is held through a weak
 * reference, so this thread does not keep it alive.
 */
public class DeviceInfoThread extends Thread {

    private WeakReference<Dorrarex> contextRef;

    public DeviceInfoThread(Dorrarex context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        // No Runnable is passed to this Thread, so this call does nothing; all of the work is
        // below.
        super.run();

        // 收集设备与应用信息
        AppInfoManager.getInstance().getDeviceInfo().setAndroidId(AppInfo.getAndroidId(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setMacAddress(AppInfo.getMacAddress(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setImsi(AppInfo.getImsi(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setImei(AppInfo.getImei(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setOsVersion(AppInfo.getOsVersion());
        AppInfoManager.getInstance().getDeviceInfo().setDeviceModel(AppInfo.getDeviceModel());
        AppInfoManager.getInstance().getDeviceInfo().setNetworkType(AppInfo.getNetworkType(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setCarrier(AppInfo.getCarrier(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setManufacturer(AppInfo.getManufacturer());
        AppInfoManager.getInstance().getDeviceInfo().setPackageName(AppInfo.getPackageName(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setAppVersion(AppInfo.getAppVersion(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setLanguage(AppInfo.getLanguage(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenWidth(AppInfo.getScreenWidth(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenHeight(AppInfo.getScreenHeight(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setScreenDensity(AppInfo.getScreenDensity(contextRef.get().getContext()));
        // The app id comes from the SDK instance, not from AppInfo.
        AppInfoManager.getInstance().getDeviceInfo().setAppId(contextRef.get().getAppId());
        AppInfoManager.getInstance().getDeviceInfo().setUserAgent(AppInfo.getUserAgent(contextRef.get().getContext()));
        AppInfoManager.getInstance().getDeviceInfo().setLocation(AppInfo.getLocation(contextRef.get().getContext()));

        // The helper is created once and then kept on the SDK instance for later runs.
        if (contextRef.get().shareHelper == null) {
            contextRef.get().shareHelper = new WeixinManager();
        }
        // The availability flag is recomputed on every run, even when the helper already existed.
        contextRef.get().setIECShareEnabled(contextRef.get().shareHelper.isAvailable(contextRef.get().getContext()));
    }
}
