/*
 * Wraps another SSLSocketFactory and, on each socket it creates, narrows the enabled protocols to
 * the TLS ones that socket supports. Cipher suite queries pass straight through to the wrapped
 * factory unchanged. Every createSocket overload follows the same two steps: create through the
 * delegate, then call enableSecureProtocols before returning.
 */
package org.brivirel.vcard.common.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provide SSLSocketFactory that enables all TLS protocols
 */
class TLSSocketFactory extends SSLSocketFactory {
    /**
     * Does all real socket creation; this class only adjusts the sockets it returns.
     */
    private SSLSocketFactory delegate;

    public TLSSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableSecureProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableSecureProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableSecureProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableSecureProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket(
            InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableSecureProtocols(socket);
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Unconnected socket: its protocols are set before any connection or handshake happens.
        Socket socket = delegate.createSocket();
        enableSecureProtocols(socket);
        return socket;
    }

    private void enableSecureProtocols(Socket socket) {
        // Sockets that are not SSLSocket come back unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[] suites = filterTlsProtocols(sslSocket.getSupportedProtocols());
            // If no supported protocol starts with TLS, the socket keeps its default enabled list
            // rather than being given an empty one.
            if (suites.length > 0) {
                sslSocket.setEnabledProtocols(suites);
            }
        }
    }

    /**
     * Keeps entries whose name starts with "TLS" in their original order, skipping nulls; a null
     * array gives an empty result. Example: {"SSLv3", "TLSv1", "TLSv1.2"} yields {"TLSv1",
     * "TLSv1.2"}.
     */
    private static String[] filterTlsProtocols(String[] protocols) {
        List<String> result = new ArrayList<>();
        if (protocols != null) {
            for (String protocol : protocols) {
                if (protocol != null && protocol.startsWith("TLS")) {
                    result.add(protocol);
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
