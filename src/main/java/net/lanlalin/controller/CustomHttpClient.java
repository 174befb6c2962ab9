/*
 * Builds preconfigured HTTP clients. A static block fills one shared scheme registry and one
 * parameter set, getCustomHttpClient wraps them in a new Apache client, and getOkClient builds an
 * OkHttp client. In both methods the boolean flag selects a longer read timeout.
 */
package net.lanlalin.controller;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class CustomHttpClient {
    private static SchemeRegistry schemeRegistry = new SchemeRegistry();
    private static HttpParams params;

    static {
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        params = new BasicHttpParams();
        params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, Integer.valueOf(30));
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
        // Turning off expect-continue sends a request body at once, instead of first waiting for a
        // 100 Continue reply from the server.
        params.setParameter("http.protocol.expect-continue", false);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // 15000 ms gives 15 s to open a connection. 25000 ms gives 25 s to wait for data on an
        // open socket, and this is the read timeout for short requests.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 25000);
    }

    public static HttpClient getCustomHttpClient(boolean isLong) {
        // Short requests pass the shared params object itself rather than a copy.
        HttpParams clientParams = params;
        if (isLong) {
            // long requests get their own copy so the shared defaults keep the short timeout
            clientParams = params.copy();
            HttpConnectionParams.setSoTimeout(clientParams, 300000);
        }
        // Each call builds a new manager that holds a single connection, so clients made by
        // separate calls share no connections.
        SingleClientConnManager mgr = new SingleClientConnManager(clientParams, schemeRegistry);
        return new DefaultHttpClient(mgr, clientParams);
    }

    public static com.squareup.okhttp.OkHttpClient getOkClient(boolean isLongRequest) {
        com.squareup.okhttp.OkHttpClient okHttpClient = new com.squareup.okhttp.OkHttpClient();
        // The connect timeout is 240 s for both kinds. The read timeout is 240 s for long requests
        // and 25 s otherwise, unlike the Apache client's 15 s connect and 300 s long read.
        okHttpClient.setConnectTimeout(240L,
                TimeUnit.SECONDS);
        if (isLongRequest) {
            okHttpClient.setReadTimeout(240L,
                    TimeUnit.SECONDS);
        } else {
            okHttpClient.setReadTimeout(25L,
                    TimeUnit.SECONDS);
        }

        return okHttpClient;
    }
}
