package com.vivo.ad.view;

/**
 * 进度监听器
 */
public interface ProgressListener {
	/**
	 * 进度变化事件
	 * @param progress 进度
	 */
	void onProgress(int progress);
}
