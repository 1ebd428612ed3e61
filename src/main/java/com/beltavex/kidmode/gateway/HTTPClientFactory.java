/*
 * Builds Apache HttpClient instances whose route planner asks the JVM's default ProxySelector
 * which proxy each request uses, reading schemes from the client's own registry so http and https
 * resolve as registered there.
 */
package com.beltavex.kidmode.gateway;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

import java.net.ProxySelector;

/**
 * Makes HTTP clients whose routes follow the JVM's proxy setting.
 */
public class HTTPClientFactory
{
    public static HttpClient newClient()
    {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }
}
