package com.kd.launcher;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A {@code PurchaseRequest} requests that In-app Billing purchase flow be
 * launched for an item.
 */
class PurchaseRequest extends BillingRequest {
    /**
     * The same store is kept here as well as passed to the superclass, because execute() sends the
     * request through it.
     */
    final KDStore store;
    public final String itemId;
    public final String developerPayload;

    public PurchaseRequest(KDStore store, String itemId, String developerPayload) {
        super(store, -1);
        this.store = store;
        this.itemId = itemId;
        this.developerPayload = developerPayload;
    }

    @Override
    protected void responseCodeReceived(ResponseCode responseCode) {
        KDStore.responseCodeReceived(this,responseCode);
    }

    /**
     * {@inheritDoc}
     */
	@Override
    protected long execute() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        // The payload is optional. When it is null the key is left out of the request rather than
        // sent empty.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD",
                    developerPayload);
        }
    	PendingIntent pendingIntent = null;
        Bundle response = store.sendBillingRequest(request);
        if (response != null) {
        	pendingIntent = response.getParcelable(
                "PURCHASE_INTENT");
        }
        // A null response and a response without PURCHASE_INTENT both end here, and both give -1.
        if (pendingIntent == null) {
            Log.e("google_play", "Error with requestPurchase");
            return -1L;
        } else {
        	// The response cannot be null here, because the pending intent was read from it. A
        	// missing REQUEST_ID also gives -1.
        	KDStore.buyPageIntentResponse(pendingIntent, new Intent());
            return response.getLong("REQUEST_ID",
                    -1L);
        }
    }
}
