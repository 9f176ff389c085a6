/*
 * Wraps a platform SSLSocketFactory and narrows every socket it creates to TLSv1.1 and TLSv1.2.
 * All createSocket overloads pass through to the delegate and then through enableTls, while the
 * cipher suite queries are answered by the delegate unchanged. The delegate comes from either a
 * default TLS context or a caller-supplied one, such as the certificate-pinned context built by
 * HttpRequest.loadCertificates.
 */
package i.a.connector.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Source of every socket and cipher suite list; this class only adjusts the protocols.
     */
    public SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make the context use the platform's default key managers, trust managers
        // and random source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    public TlsSocketFactory(SSLContext context) {
        this.delegate = context.getSocketFactory();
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
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an already connected socket; autoClose decides whether closing the TLS socket also
        // closes the underlying one.
        final Socket ss = delegate.createSocket(socket, host, port, autoClose);
        return enableTls(ss);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        final Socket ss = delegate.createSocket(host, port);
        return enableTls(ss);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        final Socket ss = delegate.createSocket(host, port, localHost, localPort);
        return enableTls(ss);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        final Socket ss = delegate.createSocket(host, port);
        return enableTls(ss);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        final Socket ss = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls(ss);
    }

    /**
     * Restricts SSL sockets to TLSv1.1 and TLSv1.2.
     */
    public final Socket enableTls(Socket ss) {
        // Plain sockets are returned unchanged.
        if (ss != null && ss instanceof SSLSocket) {
            ((SSLSocket) ss).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return ss;
    }
}
