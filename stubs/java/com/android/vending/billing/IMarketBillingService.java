package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the market's in-app billing service interface (version 1 and 2 of that API): one
 * call, a request bundle in and a reply bundle out. The service and its caller share a process
 * here, so the Stub is its own binder and hands itself back.
 */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (!(local instanceof IMarketBillingService))
				throw new IllegalArgumentException("not a billing service binder: " + binder);
			return (IMarketBillingService) local;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
