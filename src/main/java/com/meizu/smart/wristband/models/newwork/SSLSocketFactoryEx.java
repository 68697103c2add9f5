package com.meizu.smart.wristband.models.newwork;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * HTTP clients for the vendor's web services, with the system's TLS settings.
 */
public class SSLSocketFactoryEx {

    public static HttpClient getNewHttpClient() {
        return HttpClients.createSystem();
    }
}
