/*
 * Handles the three outcomes of a license check for one SKU: finishing the purchase, showing a
 * denial dialog whose dismissal leads to the app's market page, or showing an error message.
 */
package com.kd.launcher;

import android.app.AlertDialog;
import android.util.Log;

class LicenseCallback implements com.android.vending.licensing.m
{
	final KDStore store;
	final String sku;

	LicenseCallback(KDStore store, String sku)
	{
		this.store = store;
		this.sku = sku;
	}

	@Override
	public void a(int response)
	{
		// The response value is ignored; this path always marks the purchase as PURCHASED.
		store.context.endPurchase(sku, PurchaseResult.PURCHASED);
	}

	@Override
	public void b(int response)
	{
		AlertDialog dialog = store.context.getAlertDialog(RunnableDispatcher.getString("LICENSE_DONT_ALLOW"));
		dialog.setOnDismissListener(new MarketRedirectListener(this));
		dialog.show();
	}

	@Override
	public void c(int errorCode)
	{
		// errorCode indexes this array directly, so it must lie between 0 and 6. Each entry serves
		// both as the string key for the message and as the log text.
		String[] errorCodes = { "LICENSE_ERROR_UNKNOWN_ERROR", "LICENSE_ERROR_INVALID_PACKAGE_NAME", "LICENSE_ERROR_NON_MATCHING_UID", "LICENSE_ERROR_NOT_MARKET_MANAGED", "LICENSE_ERROR_CHECK_IN_PROGRESS", "LICENSE_ERROR_INVALID_PUBLIC_KEY", "LICENSE_ERROR_MISSING_PERMISSION" };
		String message = RunnableDispatcher.getString("STORE_PURCHASE_UNABLE") + "\n" + RunnableDispatcher.getString(errorCodes[errorCode]);
		store.context.getAlertDialog(message).show();
		Log.e("google_play", errorCodes[errorCode]);
	}
}
