package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the market's in-app billing service (bound with the action
 * {@link #BIND_ACTION}). It answers each request at once and then, through the main looper, sends
 * the broadcasts the market would send to the requesting package. It answers unpaid: every
 * purchase ends with {@link #RESULT_USER_CANCELED} (the user left the buy page), and nothing is
 * owned, so a restore or a purchase-information request reports no orders.
 */
public class MarketBillingService extends Service {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long lastRequestId;

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	Bundle answer(Bundle request) {
		Bundle reply = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		int apiVersion = request.getInt("API_VERSION", 1);
		if (method == null || packageName == null || apiVersion < 1 || apiVersion > 2) {
			reply.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return reply;
		}
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		if (method.equals("CHECK_BILLING_SUPPORTED"))
			return reply;

		long requestId = ++lastRequestId;
		reply.putLong("REQUEST_ID", requestId);
		if (method.equals("REQUEST_PURCHASE")) {
			Intent buyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + request.getString("ITEM_ID")));
			reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, (int) requestId, buyPage, 0));
			respond(packageName, requestId, RESULT_USER_CANCELED);
		} else if (method.equals("RESTORE_TRANSACTIONS") || method.equals("GET_PURCHASE_INFORMATION")) {
			respond(packageName, requestId, RESULT_OK);
			purchaseStateChanged(packageName, request.getLong("NONCE"));
		} else {
			respond(packageName, requestId, RESULT_OK);
		}
		return reply;
	}

	private void respond(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent(RESPONSE_CODE).setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		post(intent);
	}

	/** Nothing is owned: the signed data lists no orders. */
	private void purchaseStateChanged(String packageName, long nonce) {
		JSONObject data = new JSONObject();
		try {
			data.put("nonce", nonce);
			data.put("orders", new JSONArray());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(PURCHASE_STATE_CHANGED).setPackage(packageName);
		intent.putExtra("inapp_signed_data", data.toString());
		intent.putExtra("inapp_signature", "");
		post(intent);
	}

	private void post(final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(intent);
			}
		});
	}
}
