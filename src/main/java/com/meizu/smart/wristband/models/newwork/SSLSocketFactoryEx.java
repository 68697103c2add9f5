/*
 * Builds an Apache HttpClient that sends "http" through plain sockets and "https" through this
 * factory. For https the client gets an unconnected socket from createSocket, and connectSocket
 * connects it and wraps it in a TLS socket from the platform's default factory. The TLS layer is
 * set to check the certificate against the host name and completes the handshake before the socket
 * is returned.
 */
package com.meizu.smart.wristband.models.newwork;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP clients for the vendor's web services: plain HTTP, and HTTPS through the platform's own
 * TLS sockets, which check the server's certificate and name.
 */
public class SSLSocketFactoryEx implements LayeredConnectionSocketFactory {

    /**
     * The JVM's default TLS factory, so certificates are checked against the default trust store.
     */
    private final SSLSocketFactory tls = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public static HttpClient getNewHttpClient() {
        // BasicHttpClientConnectionManager keeps a single connection, so each client handles one
        // request at a time.
        return HttpClientBuilder.create().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new SSLSocketFactoryEx()).build())).build();
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        // A plain, unconnected socket; TLS is added only after connectSocket has connected it.
        return new Socket();
    }

    @Override
    public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                InetSocketAddress local, HttpContext context) throws IOException {
        if (local != null) {
            socket.bind(local);
        }
        // The timeout covers only the TCP connect, not the TLS handshake.
        socket.connect(remote, timeout);
        // Passes the host name rather than the resolved address, so that the name check and the
        // server name sent in the handshake use the name.
        return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
        // autoClose true: closing the TLS socket also closes the connected socket under it.
        SSLSocket secure = (SSLSocket) tls.createSocket(socket, target, port, true);
        SSLParameters parameters = secure.getSSLParameters();
        // "HTTPS" endpoint identification makes the handshake fail unless the certificate matches
        // the target host name.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        secure.setSSLParameters(parameters);
        // Handshaking here makes a certificate or name failure show up while connecting rather
        // than at the first read or write.
        secure.startHandshake();
        return secure;
    }
}
