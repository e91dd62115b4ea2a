/*
 * Creates SSLSocketFactory instances for TLS clients from PEM files. Trust comes either from the
 * JVM defaults or from a fresh in-memory store of the CA file's certificates. When a client
 * certificate file is given, its chain and the key read from the key file go into a second
 * in-memory store that feeds a key manager. Both stores feed one TLS SSLContext, whose factory is
 * returned as it is or wrapped to check host names. Nothing is cached, so each call reads the
 * files again.
 */
package com.norsavia.utils.ssl;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Builds socket factories from PEM files: the CA certificates to trust, and optionally a client
 * certificate with its (possibly encrypted) private key.
 */
public class SslUtil {

    /**
     * Trust the CA certificates of caFile, or the JVM's default trust when it is blank
     */
    public static SSLSocketFactory getSSLSocketFactory(String caFile, boolean hostNameVerification) throws Exception {
        // Null client files skip the key manager branch, so no client certificate is loaded.
        return getSSLSocketFactory(caFile, null, null, null, hostNameVerification);
    }

    /**
     * As above, and present the client certificate of crtFile with the key of keyFile, which may
     * be encrypted with password
     */
    public static SSLSocketFactory getSSLSocketFactory(String caFile, String crtFile, String keyFile, String password,
            boolean hostNameVerification) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        if (caFile == null || caFile.trim().isEmpty()) {
            // A null KeyStore makes the factory use the JVM's default trusted CAs.
            tmf.init((KeyStore) null);
        } else {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store; without it, setCertificateEntry throws
            // KeyStoreException.
            trustStore.load(null, null);
            // Each certificate in the file becomes its own trust anchor, so a bundle of three is
            // stored as ca0, ca1 and ca2.
            int i = 0;
            for (Certificate cert : readCertificates(caFile)) {
                trustStore.setCertificateEntry("ca" + (i++), cert);
            }
            tmf.init(trustStore);
        }

        // Stays null without a client certificate, and SSLContext.init then falls back to the
        // provider's default key managers.
        KeyManager[] keyManagers = null;
        // keyFile is read only on this branch, so it must be set whenever crtFile is.
        if (crtFile != null && !crtFile.trim().isEmpty()) {
            // A null password becomes an empty array. The same array protects the key entry and
            // unlocks it in kmf.init, so the two always match.
            char[] keyPassword = (password == null) ? new char[0] : password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // The chain is every certificate of crtFile in file order, stored with the decrypted
            // key under the alias client.
            keyStore.setKeyEntry("client", readPrivateKey(keyFile, keyPassword), keyPassword,
                    readCertificates(crtFile).toArray(new Certificate[0]));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, keyPassword);
            keyManagers = kmf.getKeyManagers();
        }

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, tmf.getTrustManagers(), null);
        SSLSocketFactory factory = context.getSocketFactory();
        // Without the wrapper, the handshake checks the chain against the trust store but not the
        // host name.
        return hostNameVerification ? new HostNameVerifyingFactory(factory) : factory;
    }

    /**
     * Reads every X.509 certificate in the file, PEM or DER. An empty result becomes an
     * IOException naming the file, and the stream is closed either way.
     */
    private static Collection<? extends Certificate> readCertificates(String file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
            if (certs.isEmpty()) {
                throw new IOException("No certificate in " + file);
            }
            return certs;
        }
    }

    /**
     * Only the first PEM object is read, and it must be a key in one of four forms.
     */
    private static PrivateKey readPrivateKey(String file, char[] password) throws Exception {
        try (PEMParser parser = new PEMParser(new FileReader(file))) {
            Object pemObject = parser.readObject();
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (pemObject instanceof PEMEncryptedKeyPair) {
                // An encrypted OpenSSL key pair decrypts into a PEMKeyPair, which the check below
                // then handles.
                pemObject = ((PEMEncryptedKeyPair) pemObject).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password));
            } else if (pemObject instanceof PKCS8EncryptedPrivateKeyInfo) {
                // Encrypted PKCS#8 decrypts into a PrivateKeyInfo; a wrong password makes the
                // decryptor throw.
                pemObject = ((PKCS8EncryptedPrivateKeyInfo) pemObject).decryptPrivateKeyInfo(
                        new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(password));
            }
            // Unencrypted forms arrive here directly, and the public half of a key pair is
            // dropped.
            if (pemObject instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) pemObject).getPrivate();
            } else if (pemObject instanceof PrivateKeyInfo) {
                return converter.getPrivateKey((PrivateKeyInfo) pemObject);
            }
            // Reached when the file is empty, because readObject then yields null, or when its
            // first object is not a key, such as a certificate.
            throw new IOException("No private key in " + file);
        }
    }

    /**
     * Has every socket it creates check that the server's certificate names the host connected to
     */
    private static class HostNameVerifyingFactory extends SSLSocketFactory {

        private final SSLSocketFactory factory;

        HostNameVerifyingFactory(SSLSocketFactory factory) {
            this.factory = factory;
        }

        /**
         * Each socket is adjusted before it is returned, so the parameters are in place before any
         * handshake. getSSLParameters returns a copy, which is why it has to be set back.
         */
        private Socket verifying(Socket socket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLParameters params = sslSocket.getSSLParameters();
            // "HTTPS" makes the handshake compare the names in the server certificate with the
            // host, and fail on a mismatch.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
            return sslSocket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suite queries pass straight through, so callers see the wrapped factory's
            // lists.
            return factory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return factory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return verifying(factory.createSocket());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // This form layers TLS over an existing socket, and host is the name checked.
            return verifying(factory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return verifying(factory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return verifying(factory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return verifying(factory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return verifying(factory.createSocket(address, port, localAddress, localPort));
        }
    }
}
