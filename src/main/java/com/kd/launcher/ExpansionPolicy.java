/*
 * Checks on a background thread whether an expansion file can be downloaded, by sending an HTTP
 * GET to a URL built from a file name that depends on the installed version code. Calling a(m)
 * stores the callback and starts run(). run() records the response's Content-Length in
 * contentLength and then calls one of the callback's b, a or c methods. The count, URL and name
 * accessors return real values only once run() has read a non-zero length, and the size accessor
 * returns contentLength as it stands.
 */
package com.kd.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.vending.expansion.downloader.l;
import com.android.vending.expansion.downloader.q;
import com.android.vending.licensing.m;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class ExpansionPolicy implements q, Runnable
{	
	private final Context context;
	private long contentLength;
	private final String expansionFileName;
	private final String downloadUrl;
	private m licenseCallback;
	
	public ExpansionPolicy(Context context)
	{		
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The name, and so the probed URL, changes with the installed version code.
		expansionFileName = l.a(context, true, pInfo.versionCode);
		downloadUrl = "http://downloads.example/extra/" + expansionFileName;
		
		this.context = context;
	}

	public int a()
	{
		// 1 if the expansion file exists, otherwise 0
		return contentLength != 0 ? 1 : 0;
	}

	/**
	 * The index is ignored: any index gets the single URL once a length is known, and null before
	 * that or when no length was read.
	 */
	public String a(int index)
	{
		return contentLength != 0 ? downloadUrl : null;
	}

	/**
	 * Returns at once, and the outcome arrives on the callback from the new thread, so
	 * contentLength may still be zero when this returns.
	 */
	public void a(m callback)
	{
		licenseCallback = callback;
		Thread checker = new Thread(this);
		checker.start();
	}

	public String b(int index)
	{
		return contentLength != 0 ? expansionFileName : null;
	}

	public long c(int index)
	{
		return contentLength;
	}

	public void run()
	{
	    boolean errorOccurred = false;
	    com.android.vending.expansion.downloader.a.a client = com.android.vending.expansion.downloader.a.a.a("G5ExpansionPolicy", context);
	    HttpGet get = new HttpGet(downloadUrl); 
	    try {
            HttpResponse response = client.execute(get);
            Log.i("G5ExpansionPolicy", response.getStatusLine().toString());
            int responseCode = response.getStatusLine().getStatusCode();
            // A 200 response with no Content-Length header leaves contentLength at zero, which
            // later takes the c(1) branch as if nothing were found.
            if (responseCode == 200)
            {
                Header lengthHeader = response.getFirstHeader("Content-Length");
                if (null != lengthHeader)
                {
                    Log.i("G5ExpansionPolicy", lengthHeader.toString());
                    // For example, a 200 response with "Content-Length: 5000" stores 5000, and
                    // run() then ends in a(256).
                    contentLength = Long.parseLong(lengthHeader.getValue());
                }
            }
            else if (responseCode != 404)
            {
                // A 404 means no file rather than an error, while any other non-200 status, such
                // as 500, sets the error flag.
                errorOccurred = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorOccurred = true;
	    } finally {
	        // Runs on every path, including after an IOException.
	        client.a();
        }
	    
	    // Only one callback method fires: b on an error, a when a length was read, and c
	    // otherwise, so a 404 ends in c(1).
	    if (errorOccurred)
        {
            licenseCallback.b(291);
        }
	    else if (contentLength != 0)
        {
            licenseCallback.a(256);
        }
	    else
        {
            licenseCallback.c(1);
        }
	}
}
