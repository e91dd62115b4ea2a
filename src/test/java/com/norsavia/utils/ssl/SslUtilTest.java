/*
 * Tests the socket factory that SSLCertificateInfo builds by sending "hello" to a local openssl
 * server and expecting "olleh" back. The helper hello finds a free port, starts the server, waits
 * until it reports it is listening, then makes one connection and reads one line. The server
 * process is destroyed in every case. Certificates and keys come from the /ssl test resources, and
 * each test changes only the trust, client certificate or host name check setting it is about.
 */
package com.norsavia.utils.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Talks to Debian's openssl s_server on a free loopback port; it serves one connection and
 * echoes each line reversed.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class SslUtilTest {

    /**
     * Turns a classpath resource under /ssl into a file system path; a missing resource makes
     * getResource return null and fails here.
     */
    static String res(String name) throws Exception {
        return Path.of(SslUtilTest.class.getResource("/ssl/" + name).toURI()).toString();
    }

    /**
     * Builds settings that trust only the given CA file and send no client certificate.
     */
    static SSLCertificateInfo trusting(String caFile, boolean hostNameVerification) throws Exception {
        SSLCertificateInfo info = new SSLCertificateInfo();
        info.setCaCertificateFile(res(caFile));
        info.setEnableHostNameVerification(hostNameVerification);
        return info;
    }

    static String hello(SSLCertificateInfo info, String serverPem, String... options) throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed again at once so
        // openssl can listen on it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of("openssl", "s_server", "-accept", "127.0.0.1:" + port,
                "-cert", res(serverPem), "-rev", "-naccept", "1"));
        command.addAll(List.of(options));
        // Merging error output into standard output lets one reader see everything the server
        // prints.
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        try {
            BufferedReader serverOut = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Reads server output until the ACCEPT line; if the process ends first, readLine gives
            // null, the loop stops, and the connection below fails.
            for (String line = ""; line != null && !line.equals("ACCEPT"); line = serverOut.readLine());
            try (Socket socket = info.getSSLSocketFactory().createSocket("localhost", port)) {
                // A 10-second read timeout makes a silent server fail the test rather than block
                // it.
                socket.setSoTimeout(10000);
                socket.getOutputStream().write("hello\n".getBytes());
                return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
            }
        } finally {
            server.destroy();
        }
    }

    @Test
    void factoryFromTheCaCompletesAHandshakeWithLocalhost() throws Exception {
        assertEquals("olleh", hello(trusting("ca.pem", true), "server.pem"));
    }

    @Test
    void factoryFromAnUnrelatedCaFails() throws Exception {
        // Host name checking is off, so the failure can only come from the certificate not being
        // trusted.
        assertThrows(SSLHandshakeException.class, () -> hello(trusting("other-ca.pem", false), "server.pem"));
    }

    @Test
    void serverRequiringAClientCertificateAcceptsTheOneFromTheSettings() throws Exception {
        for (String key : new String[]{"client.key", "client-traditional.key"}) { // PKCS#8, OpenSSL's own
            SSLCertificateInfo info = trusting("ca.pem", false);
            info.setClientCertificateFile(res("client.pem"));
            info.setKeyFile(res(key));
            info.setKeyPassword("secret");
            // -Verify 1 makes the server ask for a client certificate. -verify_return_error ends
            // the handshake if none is given or it does not check out against the -CAfile CA.
            assertEquals("olleh", hello(info, "server.pem", "-Verify", "1", "-verify_return_error", "-CAfile", res("ca.pem")));
        }
    }

    @Test
    void hostNameVerificationRejectsACertificateForAnotherName() throws Exception {
        // The same certificate is accepted with the name check off and rejected with it on, so the
        // only cause of the failure is the name.
        assertEquals("olleh", hello(trusting("ca.pem", false), "other-name.pem"));
        assertThrows(SSLHandshakeException.class, () -> hello(trusting("ca.pem", true), "other-name.pem"));
    }
}
