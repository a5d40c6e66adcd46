// Stand-in for the maker's billing activity: sets the layout; nothing can be bought.
package com.wisesharksoftware.billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

public abstract class BillingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int o = getResources().getConfiguration().orientation;
		setContentView(o == Configuration.ORIENTATION_LANDSCAPE ? getLandscapeLayout() : o == Configuration.ORIENTATION_PORTRAIT ? getPortraitLayout() : getRootLayout());
	}

	public boolean isFullVersion() {
		return false;
	}

	public boolean isItemPurchased(Context context, String itemId) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(itemId, false);
	}

	public void makePurchase(String itemId, boolean consumable) {
		onItemPurchased(itemId, false);
		Toast.makeText(this, getItemPurchasedNotification(itemId, false), Toast.LENGTH_LONG).show();
	}

	protected abstract void onItemPurchased(String itemId, boolean isOK);

	protected abstract String getItemPurchasedNotification(String itemId, boolean isOK);

	protected abstract String getBillingUnavailableNotification();

	protected abstract String getBString();

	protected abstract int getRootLayout();

	protected abstract int getPortraitLayout();

	protected abstract int getLandscapeLayout();

	protected abstract String getFlurryKey();

	protected abstract View getRemoveAdsButton();

	protected abstract String getRemoveAdsPurchaseId();
}
