/*
 * Tests the native store bridge. KDNativeContext.kdCreateStore with native handle 7 gives a
 * KDNativeStore whose provider, a KDStore, binds the billing service and receives its broadcasts.
 * setUp binds a default billing service under the market package and gives the activity entry a
 * STORE_CONFIG meta-data JSON. Tests needing set answers bind a Market before open. Market replies
 * arrive through broadcast, and results reach the engine as kdStoreEndPurchase calls with the
 * handle, the item and a result code.
 */
package com.kd.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/** A market of the tests' own: it answers each request with the given code and an id; the test sends the broadcasts. */
	static final class Market extends IMarketBillingService.Stub {
		/**
		 * Every request, in order; its size is also the id of the newest request, so ids start at
		 * 1.
		 */
		final List<Bundle> sent = new ArrayList<Bundle>();
		/**
		 * Response code for every reply; 0 unless a test sets it.
		 */
		int code;

		@Override
		public Bundle sendBillingRequest(Bundle request) {
			sent.add(request);
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", code);
			// The request's 1-based position: open sends one request, so the first purchase gets
			// id 2.
			reply.putLong("REQUEST_ID", sent.size());
			reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
			return reply;
		}

		Bundle last() {
			return sent.get(sent.size() - 1);
		}
	}

	Application app;
	Activity activity;
	KDNativeStore store;

	@Before
	public void setUp() {
		Engine.reset();
		app = RuntimeEnvironment.getApplication();
		// The default binding; tests that bind a Market do so for the same intent before open.
		bind(Robolectric.buildService(MarketBillingService.class).create().get().onBind(null));
		ActivityInfo info = new ActivityInfo();
		info.packageName = app.getPackageName();
		info.name = Activity.class.getName();
		info.metaData = new Bundle();
		// The store reads its JSON config from this meta-data key of the activity entry.
		info.metaData.putString("com.kd.launcher.STORE_CONFIG", "{\"sku\":\"gem_pack\"}");
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	void bind(IBinder binder) {
		// Binding to BIND_ACTION aimed at the market package returns the given binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(KDStore.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Market"), binder);
	}

	KDStore open() {
		// 7 is the first argument of every kdStoreEndPurchase call. Idling lets the binding
		// complete before the provider is read.
		store = new KDNativeContext(activity).kdCreateStore(7, null);
		idle();
		return (KDStore) store.m_Provider;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void broadcast(String action, String key, Object value, long id) {
		// The request id travels as a long extra, the value as an int or a string extra under the
		// given key.
		Intent intent = new Intent("com.android.vending.billing." + action).putExtra("request_id", id);
		if (value instanceof Integer)
			intent.putExtra(key, (Integer) value);
		else
			intent.putExtra(key, (String) value);
		app.sendBroadcast(intent);
		idle();
	}

	/** The text of the alert shown since the last call. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so the next call sees only alerts shown after this one; with no new alert there is
		// no dialog and this call fails.
		ShadowAlertDialog.reset();
		return shadowOf(dialog).getMessage().toString();
	}

	static List<String> ended() {
		List<String> ended = new ArrayList<String>();
		// Only end-purchase calls, in order, each with handle, item and result code.
		for (String call : Engine.calls)
			if (call.startsWith("kdStoreEndPurchase"))
				ended.add(call);
		return ended;
	}

	@Test
	public void createLoadsTheBaseStoreWithItsConfigAndChecksBilling() throws Exception {
		KDStore provider = open();
		// The sku from the meta-data JSON, the provider registered as a bound connection, and
		// billing found supported.
		assertEquals("gem_pack", provider.context.getConfig().getString("sku"));
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(provider));
		assertEquals(Decision.YES, provider.billingSupported);
	}

	@Test
	public void unpaidPurchaseEndsCancelled() {
		open();
		// With the default service the purchase shows a progress dialog and opens the item's
		// market page. Once the looper idles, it ends with result 1 and hides the dialog.
		KDNativeStore.beginPurchase(store, "gem_pack");
		assertTrue(store.m_ProgressDialog.isShowing());
		assertEquals("Please wait\u2026", shadowOf(store.m_ProgressDialog).getMessage().toString());
		assertEquals("market://details?id=gem_pack", shadowOf(app).getNextStartedActivity().getDataString());
		idle();
		assertEquals(Arrays.asList("kdStoreEndPurchase(7, gem_pack, 1)"), ended());
		assertFalse(store.m_ProgressDialog.isShowing());
	}

	@Test
	public void restoreFindsNothingOwned() throws Exception {
		open();
		// Each restore sends its own nonce, read from the signed data of the
		// PURCHASE_STATE_CHANGED broadcasts; with nothing owned, no purchase is ended.
		KDNativeStore.restorePurchases(store);
		KDNativeStore.restorePurchases(store);
		idle();
		List<Long> nonces = new ArrayList<Long>();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (sent.getAction().endsWith("PURCHASE_STATE_CHANGED"))
				nonces.add(new JSONObject(sent.getStringExtra("inapp_signed_data")).getLong("nonce"));
		assertEquals(2, nonces.size());
		assertFalse(nonces.get(0).equals(nonces.get(1)));
		assertEquals(0, ended().size());
	}

	@Test
	public void paidNotificationIsReportedAndConfirmedOnce() throws Exception {
		Market market = new Market();
		bind(market);
		open();
		// A notification makes the store ask for purchase information for its id, with a fresh
		// nonce.
		broadcast("IN_APP_NOTIFY", "notification_id", "n1", 0);
		Bundle info = market.last();
		assertEquals("GET_PURCHASE_INFORMATION", info.getString("BILLING_REQUEST"));
		assertEquals("[n1]", Arrays.toString(info.getStringArray("NOTIFY_IDS")));
		// The reply carries that nonce and three orders. Purchase states 0 and 2 are reported as
		// they are and 9 as 1, and only the order with a notification id is confirmed afterwards.
		String data = "{\"nonce\":" + info.getLong("NONCE") + ",\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"gem_pack\",\"purchaseState\":0},"
				+ "{\"productId\":\"coins\",\"purchaseState\":2},{\"productId\":\"odd\",\"purchaseState\":9}]}";
		broadcast("PURCHASE_STATE_CHANGED", "inapp_signed_data", data, 0);
		assertEquals(Arrays.asList("kdStoreEndPurchase(7, gem_pack, 0)", "kdStoreEndPurchase(7, coins, 2)", "kdStoreEndPurchase(7, odd, 1)"), ended());
		assertEquals("CONFIRM_NOTIFICATIONS", market.last().getString("BILLING_REQUEST"));
		assertEquals("[n1]", Arrays.toString(market.last().getStringArray("NOTIFY_IDS")));
		// the same reply again, and one with a nonce never sent: nothing more is reported
		broadcast("PURCHASE_STATE_CHANGED", "inapp_signed_data", data, 0);
		broadcast("PURCHASE_STATE_CHANGED", "inapp_signed_data", data.replaceFirst("\\d+", "12345"), 0);
		// Three requests in all: one at open, the information request and the confirmation.
		assertEquals(3, ended().size());
		assertEquals(3, market.sent.size());
	}

	@Test
	public void unlockRunsTheLicenceCheckAndRefusalLeadsToTheMarket() {
		open();
		// The package's own unlock item goes to the licence check, which the default service
		// refuses. The refusal alert replaces the progress dialog, and nothing opens until its
		// positive button leads to the package's market page.
		KDNativeStore.beginPurchase(store, "com.kd.launcher.unlock");
		idle();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RunnableDispatcher.getString("LICENSE_DONT_ALLOW"), alert());
		assertFalse(store.m_ProgressDialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.kd.launcher", shadowOf(app).getNextStartedActivity().getDataString());
		// Restoring also shows the refusal again, and no purchase is ended either way.
		KDNativeStore.restorePurchases(store);
		assertEquals(RunnableDispatcher.getString("LICENSE_DONT_ALLOW"), alert());
		assertEquals(0, ended().size());
	}

	@Test
	public void destroyEndsTheProvider() {
		KDStore provider = open();
		KDNativeStore.beginPurchase(store, "gem_pack");
		// Destroying with a purchase pending unbinds and unregisters the provider, clears the
		// native handle and hides the dialog without telling the engine.
		store.destroy();
		idle();
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(provider));
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(KDStore.ACTION_RESPONSE_CODE)));
		assertEquals(0, store.m_NativeHandle);
		assertFalse(store.m_ProgressDialog.isShowing());
		assertEquals(0, ended().size());
	}

	@Test
	public void responseCodesReachTheirRequestByIdAndDecode() {
		Market market = new Market();
		bind(market);
		open();
		KDNativeStore.beginPurchase(store, "gem_pack");
		// The request at open is 1 and this purchase is 2. Code 4 for unknown id 99 changes
		// nothing. Code 0 for id 2 hides the dialog, and a later code for that id is not reported.
		broadcast("RESPONSE_CODE", "response_code", 4, 99);
		assertTrue(store.m_ProgressDialog.isShowing());
		broadcast("RESPONSE_CODE", "response_code", 0, 2);
		assertFalse(store.m_ProgressDialog.isShowing());
		broadcast("RESPONSE_CODE", "response_code", 4, 2);
		assertEquals(0, ended().size());
		KDNativeStore.beginPurchase(store, "gem_pack");
		// Code 4, and the unknown code 42, each show the could-not-be-completed alert and end the
		// purchase with 1.
		broadcast("RESPONSE_CODE", "response_code", 4, 3);
		assertEquals("The purchase could not be completed.", alert());
		KDNativeStore.beginPurchase(store, "gold");
		broadcast("RESPONSE_CODE", "response_code", 42, 4);
		assertEquals("The purchase could not be completed.", alert());
		assertEquals(Arrays.asList("kdStoreEndPurchase(7, gem_pack, 1)", "kdStoreEndPurchase(7, gold, 1)"), ended());
		assertFalse(store.m_ProgressDialog.isShowing());
	}

	@Test
	public void unsupportedBillingEndsPurchasesAtOnce() {
		Market market = new Market();
		// Code 3 to the request at open marks billing unsupported, so a purchase fails at once
		// without a second request.
		market.code = 3;
		bind(market);
		assertEquals(Decision.NO, open().billingSupported);
		KDNativeStore.beginPurchase(store, "gem_pack");
		assertEquals("The purchase could not be completed.", alert());
		assertEquals(Arrays.asList("kdStoreEndPurchase(7, gem_pack, 1)"), ended());
		assertEquals(1, market.sent.size());
	}

	@Test
	public void onlyThePackageUnlockIsLicensedAndLicenceErrorsAreNamed() {
		Market market = new Market();
		bind(market);
		KDStore provider = open();
		// Only the package name plus .unlock sends no market request; unlock_all and another item
		// ending in .unlock are both requested from the market.
		KDNativeStore.beginPurchase(store, "com.kd.launcher.unlock");
		assertEquals(1, market.sent.size());
		KDNativeStore.beginPurchase(store, "com.kd.launcher.unlock_all");
		KDNativeStore.beginPurchase(store, "gem.unlock");
		assertEquals("com.kd.launcher.unlock_all", market.sent.get(1).getString("ITEM_ID"));
		assertEquals("gem.unlock", market.last().getString("ITEM_ID"));
		ShadowAlertDialog.reset();
		// The alert after c(5) adds a line naming an invalid licence key, and after c(0) an
		// unknown error; neither ends a purchase.
		new LicenseCallback(provider, "com.kd.launcher.unlock").c(5);
		assertEquals("The purchase could not be completed.\nThe licence key is not valid.", alert());
		new LicenseCallback(provider, "com.kd.launcher.unlock").c(0);
		assertEquals("The purchase could not be completed.\nAn unknown error occurred.", alert());
		assertEquals(0, ended().size());
	}
}
