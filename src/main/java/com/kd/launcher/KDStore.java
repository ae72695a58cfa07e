/*
 * Connects the game to the market's billing service. Each BillingRequest either runs at once while
 * service is set or waits in pendingRequests until onServiceConnected drains them in order. A sent
 * request is kept in sentRequests under the id the service returned, and the RESPONSE_CODE
 * broadcast takes it out again and hands it its code. Market broadcasts reach handleCommand
 * through CommandRunnable on the UI thread. Purchase states are accepted only when their nonce is
 * in the static knownNonces set, and each accepted order ends the host's purchase.
 */
package com.kd.launcher;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store provider for Google Play in-app billing (version 1 of that API), loaded by KDNativeStore.
 * Requests go to the market's billing service; the market answers with broadcasts, which run as
 * CommandRunnables through handleCommand. The product id "<package>.unlock" is not billed: it runs
 * the licence check instead.
 */
public class KDStore implements PurchaseManager, ServiceConnection
{
    /**
     * The bind action starts the connection; the other three actions are the broadcasts that the
     * receiver's filter listens for.
     */
    static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

    private static final SecureRandom random = new SecureRandom();
    /**
     * Static, so it is shared by every store instance; an entry leaves only when a purchase state
     * carrying that nonce is accepted.
     */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();
    /**
     * Newest constructed store; the static answer methods reach the store through it, and destroy
     * clears it.
     */
    static KDStore instance;

    final StoreHost context;
    /**
     * Null until connected and again after a disconnect or a RemoteException; runRequest takes
     * null to mean that it must bind or queue.
     */
    IMarketBillingService service;
    /**
     * Remembers a successful bindService, so requests that arrive while the connection is pending
     * are queued without binding a second time.
     */
    private boolean bound;
    /**
     * Only NO blocks beginPurchase, so purchases are still tried while the check's answer is
     * pending.
     */
    Decision billingSupported = Decision.MAYBE;
    final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast is not handled here: it is wrapped with its intent and handed to
            // RunnableDispatcher.runOnUiThread, which leads on to handleCommand.
            RunnableDispatcher.runOnUiThread(new CommandRunnable(KDStore.this, intent));
        }
    };

    public KDStore(StoreHost context)
    {
        this.context = context;
        // Set before the check request runs, so checkBillingSupportedResponse finds this store
        // when the answer comes.
        instance = this;
        IntentFilter filter = new IntentFilter(ACTION_RESPONSE_CODE);
        filter.addAction(ACTION_NOTIFY);
        filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
        // Registered before the first request, so its RESPONSE_CODE broadcast cannot arrive
        // unheard.
        context.getActivity().registerReceiver(receiver, filter);
        new CheckBillingSupportedRequest(this).runRequest();
    }

    //{{-----------------------------------------------------------------------
    //{{ BILLING SERVICE

    boolean bindService()
    {
        // A failed bind leaves bound false, so the next request tries to bind again.
        if (!bound)
        {
            Intent intent = new Intent(BIND_ACTION).setPackage("com.android.vending");
            // setPackage limits the bind to the market app's package.
            bound = context.getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The loop stops if service turns null partway, as onRemoteException does; the remaining
        // requests then wait for the next connection.
        service = IMarketBillingService.Stub.asInterface(binder);
        while (service != null && !pendingRequests.isEmpty())
            pendingRequests.removeFirst().runIfConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // bound stays true, so later requests are queued rather than bound again, and they run on
        // the next onServiceConnected.
        service = null;
    }

    Bundle sendBillingRequest(Bundle request) throws RemoteException
    {
        // Callers must have a connected service; runIfConnected is only reached when service is
        // set.
        return service.sendBillingRequest(request);
    }

    static long generateNonce()
    {
        long nonce = random.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static void removeNonce(long nonce)
    {
        knownNonces.remove(nonce);
    }

    //}}-----------------------------------------------------------------------



    //{{-----------------------------------------------------------------------
    //{{ MARKET ANSWERS

    static void checkBillingSupportedResponse(boolean supported)
    {
        if (instance != null)
            instance.billingSupported = supported ? Decision.YES : Decision.NO;
    }

    /**
     * Opens the market's buy page.
     */
    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
    {
        try {
            pendingIntent.send(instance.context.getActivity(), 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Log.e("google_play", "buy page not started", e);
        }
    }

    /**
     * The buy page closed: the progress goes, and a purchase that did not go through ends here as
     * cancelled; one that did ends when its purchase state arrives.
     */
    static void responseCodeReceived(PurchaseRequest request, ResponseCode responseCode)
    {
        if (instance == null)
            return;
        // Closes the progress dialog that beginPurchase opened.
        instance.context.getProgressDialog().dismiss();
        // RESULT_OK leaves the purchase open; it ends when its PURCHASE_STATE_CHANGED broadcast
        // reports the order.
        if (responseCode != ResponseCode.RESULT_OK)
            instance.purchaseFailed(request.itemId, responseCode);
    }

    static void responseCodeReceived(RestoreTransactionsRequest request, ResponseCode responseCode)
    {
        if (instance != null && responseCode != ResponseCode.RESULT_OK)
            instance.showError();
    }

    void handleCommand(Intent intent, int startId)
    {
        String action = intent.getAction();
        if (ACTION_RESPONSE_CODE.equals(action))
        {
            // Removing the entry means each id is answered once; a broadcast without request_id
            // looks up -1, which is never stored because runIfConnected only stores ids of 0 or
            // more.
            BillingRequest request = sentRequests.remove(intent.getLongExtra("request_id", -1L));
            if (request != null)
                request.responseCodeReceived(ResponseCode.fromCode(intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal())));
        }
        else if (ACTION_NOTIFY.equals(action))
        {
            // The notification id is fetched with a request whose answer comes back as
            // PURCHASE_STATE_CHANGED.
            new GetPurchaseInformationRequest(this, startId, new String[] { intent.getStringExtra("notification_id") }).runRequest();
        }
        else if (ACTION_PURCHASE_STATE_CHANGED.equals(action))
        {
            purchaseStateChanged(startId, intent.getStringExtra("inapp_signed_data"));
        }
    }

    /**
     * Reports each order of a reply to a request of ours (known nonce) and confirms its
     * notification; a reply with an unknown nonce is ignored.
     */
    private void purchaseStateChanged(int startId, String signedData)
    {
        ArrayList<String> notifyIds = new ArrayList<String>();
        try {
            JSONObject data = new JSONObject(signedData);
            // optLong yields 0 when the field is missing, and that value matches only if the
            // generator happened to produce 0.
            long nonce = data.optLong("nonce");
            if (!knownNonces.contains(nonce))
            {
                Log.w("google_play", "Nonce not found: " + nonce);
                return;
            }
            // The nonce is consumed before the orders are read, so the same signed data arriving a
            // second time is ignored.
            removeNonce(nonce);
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); ++i)
            {
                JSONObject order = orders.getJSONObject(i);
                if (order.has("notificationId"))
                    notifyIds.add(order.getString("notificationId"));
                // A missing productId throws here; orders before it are already ended, but no
                // notification is confirmed because the catch returns.
                context.endPurchase(order.getString("productId"), PurchaseResult.valueOf(order.getInt("purchaseState")));
            }
        } catch (JSONException e) {
            Log.e("google_play", "bad purchase state data", e);
            return;
        }
        if (!notifyIds.isEmpty())
            new ConfirmNotificationsRequest(this, startId, notifyIds.toArray(new String[notifyIds.size()])).runRequest();
    }

    private void purchaseFailed(String productId, ResponseCode responseCode)
    {
        // A user cancel ends quietly; every other failure also shows the alert, and both cases end
        // the purchase as CANCELED.
        if (responseCode != ResponseCode.RESULT_USER_CANCELED)
            showError();
        context.endPurchase(productId, PurchaseResult.CANCELED);
    }

    private void showError()
    {
        context.getAlertDialog(RunnableDispatcher.getString("STORE_PURCHASE_UNABLE")).show();
    }

    //}}-----------------------------------------------------------------------



    //{{-----------------------------------------------------------------------
    //{{ PurchaseManager

    @Override
    public void beginPurchase(String productId)
    {
        // NO fails at once through purchaseFailed, which shows the alert and ends as CANCELED;
        // MAYBE and YES go on to send the request.
        if (billingSupported == Decision.NO)
        {
            purchaseFailed(productId, ResponseCode.RESULT_BILLING_UNAVAILABLE);
            return;
        }
        context.getProgressDialog().show();
        new PurchaseRequest(this, productId, null).runRequest();
    }

    /**
     * Runs the licence check for the unlock. A purchase ends there; a restore goes on to restore
     * the billed products too.
     */
    @Override
    public boolean beginUnlockPurchase(String productId, boolean restore)
    {
        new LicenseManager(context.getActivity()).a(new LicenseCallback(this, productId));
        // Returns true for a purchase and false for a restore.
        return !restore;
    }

    @Override
    public void destroy()
    {
        Activity activity = context.getActivity();
        activity.unregisterReceiver(receiver);
        // Unbinds only after a successful bind; the fields are reset either way.
        if (bound)
            activity.unbindService(this);
        bound = false;
        service = null;
        // Clears the static field only when it still points here, so a newer store stays
        // reachable.
        if (instance == this)
            instance = null;
    }

    @Override
    public void restorePurchases()
    {
        new RestoreTransactionsRequest(this).runRequest();
    }

    //}}-----------------------------------------------------------------------
}
