// Stand-in for the ad SDK's banner view, which is not rebuilt here: loading a request shows a
// plain placeholder banner in place of an ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Contacts no ad server, unlike the SDK.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
