package com.kd.launcher;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * A {@code RestoreTransactionsRequest} asks the billing service to restore
 * the transactions of the user.
 */
class RestoreTransactionsRequest extends BillingRequest {
	final KDStore store;
	
    
    
    public RestoreTransactionsRequest(KDStore store) {
        super(store, -1);
        this.store = store;
    }

    @Override
    protected void onRemoteException(RemoteException e) {
        // The nonce is created at the start of execute(), before the send that threw, so it is already
        // registered with KDStore.
        super.onRemoteException(e);

        // The request was not sent, so its nonce is dropped.
        KDStore.removeNonce(nonce);
    }

    @Override
    protected void responseCodeReceived(ResponseCode responseCode) {
        KDStore.responseCodeReceived(this, responseCode);
    }

    /**
     * This holds the nonce of the most recent execute(), so onRemoteException can drop the nonce that
     * failed.
     */
    long nonce;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected long execute() throws RemoteException {
        nonce = KDStore.generateNonce();
        Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);

        Bundle response = store.sendBillingRequest(request);
        // The result is -1 when no response arrives or the response has no REQUEST_ID.
        long requestId = -1L;

        if (response != null) {
            // The response is recorded only when one arrived.
            logResponseCode("restoreTransactions", response);
        requestId = response.getLong("REQUEST_ID",
                    -1L);
        }
        return requestId;
    }
}
