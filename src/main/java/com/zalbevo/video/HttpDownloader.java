package com.zalbevo.video;

/** Blocking download of one file with MultiThreadDownloader; the caller checks the file. */
final class HttpDownloader {

	static void download(String url, String dir, String name) {
		new MultiThreadDownloader<Object>(null, null, url, dir, name, "get", "").download(new DownloadListener() {
			@Override
			public void onSuccess(Object o) {
			}

			@Override
			public void onProgress(Object o, int progress) {
			}

			@Override
			public void onCancel(Object o) {
			}

			@Override
			public void onFailure(Object o) {
			}
		});
	}
}
