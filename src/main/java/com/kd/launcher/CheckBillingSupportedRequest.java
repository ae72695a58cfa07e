/*
 * Asks the billing service whether in-app billing is supported and passes the yes/no answer to
 * KDStore. It tracks no request, so it always returns -1.
 */
package com.kd.launcher;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class CheckBillingSupportedRequest extends BillingRequest
{
	final KDStore store;

	public CheckBillingSupportedRequest(KDStore store)
	{
		super(store, -1);
		this.store = store;
	}

	@Override
	protected long execute() throws RemoteException
	{
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = store.sendBillingRequest(request);
		if (response != null)
		{
			int responseCode = response.getInt("RESPONSE_CODE");
			Log.i("google_play", "CheckBillingSupported response code: " + ResponseCode.fromCode(responseCode));
			// Supported only when the code equals the ordinal of RESULT_OK. A null response
			// reports nothing at all.
			boolean supported = responseCode == ResponseCode.RESULT_OK.ordinal();
			KDStore.checkBillingSupportedResponse(supported);
		}
		return -1L;
	}
}
