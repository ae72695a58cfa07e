package com.android.vending.expansion.downloader.a;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Stand-in for the expansion downloader library's HTTP client: Apache HttpClient with the given
 * user agent and the system's proxy settings ({@code http.proxyHost}, {@code http.proxyPort}).
 * Plain HTTP only: the Android classes it runs beside carry older org.apache.http.conn.ssl classes
 * that break httpclient's TLS socket factory, and the expansion file is served over HTTP.
 */
public class a {
	private final CloseableHttpClient client;

	private a(CloseableHttpClient client) {
		this.client = client;
	}

	public static a a(String userAgent, Context context) {
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		return new a(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(schemes)).build());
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
