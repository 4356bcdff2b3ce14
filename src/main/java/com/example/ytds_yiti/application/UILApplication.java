package com.example.ytds_yiti.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader for the whole app and keeps the time of the last notice read.
 */
public class UILApplication extends Application {
	/**
	 * Empty until a notice time is set.
	 */
	private String messageDate = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader must be initialised before any adapter calls displayImage. The guard keeps
		// the first configuration if this runs again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this));
		}
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}
}
