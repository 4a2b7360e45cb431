// Stand-in for Google's mobile ads SDK (com.google.android.gms.ads): a banner is an empty view
// that the layout sizes and colours; loading it fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
