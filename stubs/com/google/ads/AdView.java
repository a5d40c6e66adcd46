// Stand-in for the ad SDK's banner: shows a plain placeholder and reports every load as received.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		setText("Ad");
		setBackgroundColor(Color.GRAY);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Every load succeeds here, unlike the SDK, which can report onFailedToReceiveAd.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onReceiveAd(this);
		});
	}

	public void clearDisappearingChildren() {}

	public void destroy() {}
}
