// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads): an interstitial is loaded
// once loadAd is called, and show() only logs where a full-screen ad would appear.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "An interstitial ad (" + adUnitId + ") stands here; no ad is shown.");
	}
}
