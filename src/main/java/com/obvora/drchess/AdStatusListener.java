package com.obvora.drchess;

import com.google.android.gms.ads.AdListener;

public class AdStatusListener extends AdListener
{
	/**
	 * Set once an ad loads and never cleared by this class.
	 */
	public boolean bHasAd = false;

	/**
	 * Called when the ad is closed.
	 */
	@Override
	public void onAdClosed() {
	}

	/**
	 * Called when an ad has been loaded.
	 */
	@Override
	public void onAdLoaded() {
		bHasAd = true;
	}

	/**
	 * Called when the ad is opened.
	 */
	@Override
	public void onAdOpened() {
	}

}
