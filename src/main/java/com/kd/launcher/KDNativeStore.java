/*
 * Connects native code to an in-app purchase provider. create() looks up the provider class
 * through the native context and builds it reflectively with a StoreHostAdapter that wraps this
 * store. Before that, it parses an optional JSON config from the activity's STORE_CONFIG
 * meta-data. Purchases and restores for the product "<package>.unlock" are offered first to the
 * provider's beginUnlockPurchase. Other products, and an unlock the provider declines, go to its
 * general beginPurchase or restorePurchases. Each provider call catches any Throwable, prints it
 * and carries on.
 */
package com.kd.launcher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class KDNativeStore
{	
	protected Activity m_Activity;
	protected JSONObject m_Config;
	protected StoreHost m_ProviderContext;
	protected PurchaseManager m_Provider;
	protected int m_NativeHandle;
	protected ProgressDialog m_ProgressDialog;
	
	//{{-----------------------------------------------------------------------
	//{{ CONSTRUCTION

	protected KDNativeStore(Activity activity, int nativeHandle, Class providerClass) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{
		m_ProviderContext = new StoreHostAdapter(this);
		m_Activity = activity;
		m_NativeHandle = nativeHandle;
		
		m_ProgressDialog = new ProgressDialog(m_Activity);
		m_ProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_ProgressDialog.setMessage(RunnableDispatcher.getString("STORE_PLEASE_WAIT"));
		
		System.out.println("[store] creating provider: " + providerClass);
		String metaData = RunnableDispatcher.getMetaData(m_Activity, m_Activity.getPackageName() + ".STORE_CONFIG");
		if (metaData != null)
		{
			try {
				// A malformed config is ignored, and m_Config stays null just as when the
				// meta-data is absent.
				m_Config = new JSONObject(metaData);
				System.out.println("[store] found config: " + m_Config);
			} catch (JSONException e) {}
		}
		
		// The provider class needs a public constructor that takes a StoreHost; without one,
		// NoSuchMethodException reaches create(), which then returns null.
		m_Provider = (PurchaseManager) providerClass.getConstructor(StoreHost.class).newInstance(m_ProviderContext);
	}
	
	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ PRIVATE METHODS
	
	private boolean beginUnlockPurchase(String productId, boolean bRestore)
	{
		// For package com.example.game, only the exact id com.example.game.unlock takes this path.
		// Any other id returns false, and so does a provider exception, which lets the caller fall
		// back to the generic call.
		if (productId.equals(m_Activity.getPackageName() + ".unlock"))
		{
			try {
				return (m_Provider.beginUnlockPurchase(productId, bRestore));
			} catch (final Throwable t) { t.printStackTrace(); }
		}
		return false;
	}
	
	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ INTERFACE METHODS
	
	static public void beginPurchase(KDNativeStore store, String productId)
	{
		if (store!=null) store.beginPurchase(productId);
	}
	
	static public KDNativeStore create(KDNativeContext nativeContext, int nativeHandle, String storeConstructor)
	{
		KDNativeStore result;
		try {
			Class storeClass = nativeContext.kdGetStoreClass("KDStore");
			result = new KDNativeStore(nativeContext.m_Activity, nativeHandle, storeClass);
		} catch (final Throwable t) { t.printStackTrace(); result = null; }
		return result;
	}

	/***** native methods ***** native methods ***** native methods ***/
	native static boolean kdStoreEndPurchase(int nativeHandle, String productId, int returnCode);
	
	static public void restorePurchases(KDNativeStore store)
	{
		if (store!=null) store.restorePurchases();
	}

	//}}-----------------------------------------------------------------------
	
	
	
	//{{-----------------------------------------------------------------------
	//{{ PUBLIC METHODS
	
	public void beginPurchase(String productId)
	{
		System.out.println("[store] BeginPurchase: " + productId);
		// A true result from the unlock path skips the generic purchase; false, including false
		// for the unlock id itself, falls through to m_Provider.beginPurchase.
		if (!beginUnlockPurchase(productId, false))
		{
			try {
				m_Provider.beginPurchase(productId);
			} catch (final Throwable t) { t.printStackTrace(); }
		}
	}

	public void destroy()
	{
		try {
			m_Provider.destroy();
		} catch (final Throwable t) { t.printStackTrace(); }
		// After this, later purchase calls reach a null provider, and their catch blocks print and
		// swallow the resulting exception.
		m_Provider = null;
		
		m_NativeHandle = 0;
		m_ProgressDialog.dismiss();
	}

	public void restorePurchases()
	{
		// A restore always tries the unlock product first, with bRestore set to true.
		if (!beginUnlockPurchase(m_Activity.getPackageName() + ".unlock", true))
		{
			try {
				m_Provider.restorePurchases();
			} catch (final Throwable t) { t.printStackTrace(); }
		}
	}

	//}}-----------------------------------------------------------------------
}
