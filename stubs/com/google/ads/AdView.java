// Stand-in for the ad SDK's banner view, which is not rebuilt here: it keeps the request it is
// given and shows a plain placeholder banner in place of an ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	private AdRequest request;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		setText("Ad");
	}

	public AdRequest getRequest() {
		return request;
	}
}
