/*
 * Download callbacks with empty defaults; subclasses override only the events they need.
 */
package com.zallato.center.http;

import java.io.File;

public class DownloadListener {

	public void onStart() {
	}

	public void onFinish(){

	}

	public void onSuccess(File file) {
	}

	public void onProgress(int cur) {
	}

	public void onFailure(File file) {
	}
}
