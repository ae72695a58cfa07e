/*
 * Sends a CONFIRM_NOTIFICATIONS request carrying the given notification ids through KDStore and
 * returns the request id the billing service assigns to it.
 */
package com.kd.launcher;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotificationsRequest extends BillingRequest
{
    final String notifyIds[];
    final KDStore store;

    public ConfirmNotificationsRequest(KDStore store, int startId, String ids[])
    {
        super(store, startId);
        this.store = store;
        notifyIds = ids;
    }

    @Override
    protected long execute() throws RemoteException
    {
        long requestId = -1L;
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = store.sendBillingRequest(request);
        if(response != null)
        {
            logResponseCode("confirmNotifications", response);
            // Stays -1 when the response is null or has no REQUEST_ID entry, so callers see the
            // same value in both cases.
            requestId = response.getLong("REQUEST_ID", -1L);
        }
        return requestId;
    }
}
