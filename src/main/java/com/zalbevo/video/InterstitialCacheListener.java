package com.zalbevo.video;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class InterstitialCacheListener implements DianViewListener {
	final LoadCallback callback;
	final Context context;
	final String placementId;
	

	InterstitialCacheListener(LoadCallback callback, Context context, String placementId) {
		this.callback = callback;
		this.context = context;
		this.placementId = placementId;
	}

	@Override
	public void onComplete(Object resultObj) {
		VideoCommon response = (VideoCommon) resultObj;

		if (410 == response.getCode()) {// track_id 已失效
			callback.onError(VideoApi.expiredMessage);
			return;
		}

		StorageUtils.setPreference(context, placementId+"_interstitial_list", response.getOrgResponse());
		
		InterstitialResponse vl = ResponseParser.parseInterstitialResponse(response.getOrgResponse());
		
		if(vl.getStatus() == 1){
			StorageUtils.setPreference(context, placementId+"_interstitial_request_time", System.currentTimeMillis()+"");//拉取时间
			StorageUtils.setPreference(context, "interstitial_cache_num", vl.getCacheNum()+"");//设置最大缓存数量
			StorageUtils.setPreference(context, "interstitial_request_interval",vl.getRequestInterval()+"");//请求间隔
			List<InterstitialAd> listAd = vl.getAds();
			if (listAd == null || listAd.isEmpty()) {
				callback.onError("No Ads.");
				return;
			}
			//缓存资源
			String path = StorageUtils.getCacheDirectory(context, "video_download");
			int cacheNum = Integer.valueOf(StorageUtils.getPreference(context, "interstitial_cache_num", "10"));
			if(path == null || TextUtils.isEmpty(path)){
				callback.onError("resources cache failed.");
				return;
			}
			boolean success = false;
			for(InterstitialAd ad : listAd){
				boolean resVideo = false; 
				boolean resImage = false;
				String videoMd5 = ad.videoMd5;
				String imgMd5 = ad.imageMd5;
				
				String videoPath = path + videoMd5;
				String imagePath = path + imgMd5;
				
				if(isInsideFolder(path, videoMd5) && (StorageUtils.fileExists(videoPath) || downloadResource(ad.videoUrl, videoMd5, path, cacheNum))){
					resVideo = true;
				}
				
				if(isInsideFolder(path, imgMd5) && (StorageUtils.fileExists(imagePath) || downloadResource(ad.imageUrl, imgMd5, path, cacheNum))){
					resImage = true;
				}
				
				if(!success && resVideo && resImage){
					callback.onSuccess();
					success = true;
				}
			}
			
			if(!success){
				callback.onError("resources cache failed.");
			}
		}else{
			callback.onError(vl.getMessage());
		}
	}

	@Override
	public void onVideoError(Object result) {
		VideoCommon error = (VideoCommon) result;
		if (callback != null) {
			callback.onError(error.getMessage());
		}
	}
	
	// 下载到临时文件，校验 md5 后重命名为 md5 文件名
	private static boolean downloadResource(String url, String md5, String path, int cacheNum){

		if(!isInsideFolder(path, md5)){
			return false;
		}

		File folder = new File(path);
		if(folder.listFiles() != null && folder.listFiles().length > cacheNum){
			StorageUtils.keepLatestTenFiles(folder.listFiles());
		}
		
		HttpDownloader.download(url, path, md5 + ".temp");
		String targetPath = path + md5 + ".temp";
		File targetFile = new File(targetPath);
		if(targetFile.exists()){
			String fileMd5 = DeviceUtils.getFileMd5(targetFile).toLowerCase();
			if(fileMd5.equals(md5)){
				File newFile = new File(path + md5);
				if(!newFile.exists()){
					targetFile.renameTo(newFile);
				}
				return true;
			}else{
				StorageUtils.deleteRecursively(targetPath);
			}
		}
		return false;
	}

	// 资源文件及其临时文件须位于缓存目录之内
	private static boolean isInsideFolder(String path, String name){
		try{
			String base = new File(path).getCanonicalPath() + File.separator;
			String target = new File(path + name).getCanonicalPath();
			String temp = new File(path + name + ".temp").getCanonicalPath();
			return target.startsWith(base) && temp.startsWith(base);
		}catch(IOException e){
			return false;
		}
	}

}
