package com.android.vending.expansion.downloader.a;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Stand-in for the expansion downloader library's HTTP client: Apache HttpClient with the given
 * user agent and the system's proxy settings ({@code http.proxyHost}, {@code http.proxyPort}).
 */
public class a {
	private final CloseableHttpClient client;

	private a(CloseableHttpClient client) {
		this.client = client;
	}

	public static a a(String userAgent, Context context) {
		return new a(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build());
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/** Closes the client and its connections. */
	public void a() {
		try {
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
