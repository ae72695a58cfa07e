package com.kd.launcher;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the market's billing service. It runs at once when the service is bound, or waits
 * in the store's queue until the connection comes. The request id the service answers with is how
 * KDStore routes the later RESPONSE_CODE broadcast back here; a request that gets no id answers
 * itself with RESULT_ERROR.
 */
abstract class BillingRequest
{
    private final KDStore store;
    final int startId;
    long requestId;

    BillingRequest(KDStore store, int startId)
    {
        this.store = store;
        this.startId = startId;
    }

    /**
     * Sends the request and returns the id the service gave it, or -1.
     */
    protected abstract long execute() throws RemoteException;

    protected Bundle makeRequestBundle(String method)
    {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", store.context.getActivity().getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response)
    {
        Log.i("google_play", method + " received " + ResponseCode.fromCode(response.getInt("RESPONSE_CODE")));
    }

    /**
     * The service died while the request was sent; it is bound again by the next request.
     */
    protected void onRemoteException(RemoteException e)
    {
        Log.w("google_play", "remote billing service crashed", e);
        store.service = null;
    }

    protected void responseCodeReceived(ResponseCode responseCode)
    {
    }

    void runRequest()
    {
        if (store.service != null)
            runIfConnected();
        else if (store.bindService())
            store.pendingRequests.add(this);
        else
            responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
    }

    void runIfConnected()
    {
        try {
            requestId = execute();
        } catch (RemoteException e) {
            onRemoteException(e);
            requestId = -1L;
        }
        if (requestId >= 0)
            store.sentRequests.put(requestId, this);
        else
            responseCodeReceived(ResponseCode.RESULT_ERROR);
    }
}
