/*
 * Holds the TLS settings that the editor dialog fills in: whether a CA certificate is used, its
 * path, whether the hostname is verified, and an optional client certificate with its key file and
 * key password. getSSLSocketFactory hands these values to SslUtil and picks the overload from the
 * client certificate path. The class is Serializable, and its path fields start as empty strings.
 */
package com.norsavia.utils.ssl;

import com.norsavia.common.serialization.GriffinSecret;

import java.io.Serializable;

import javax.net.ssl.SSLSocketFactory;

public class SSLCertificateInfo implements Serializable {
    /**
     * Keeping this value fixed lets streams written by earlier builds of the class still
     * deserialize after compatible edits.
     */
    private static final long serialVersionUID = 1L;
    
    
    private boolean useServerCACertificate = false;
    public boolean isUseServerCACertificate() {
        return this.useServerCACertificate;
    }
    
    public void setUseServerCACertificate(boolean useServerCACertificate) {
        this.useServerCACertificate = useServerCACertificate;
    }

    private String caCertificateFile = "";
    public String getCaCertificateFile() {
        return this.caCertificateFile;
    }
    
    public void setCaCertificateFile(String caCertificateFile) {
        this.caCertificateFile = caCertificateFile;
    }
    
    private boolean enableHostNameVerification = false;
    public boolean isEnableHostNameVerification() {
        return this.enableHostNameVerification;
    }
    
    public void setEnableHostNameVerification(boolean enableHostNameVerification) {
        this.enableHostNameVerification = enableHostNameVerification;
    }

    private boolean useClientCertificate = false;
    public boolean isUseClientCertificate() {
        return this.useClientCertificate;
    }
    
    public void setUseClientCertificate(boolean useClientCertificate) {
        this.useClientCertificate = useClientCertificate;
    }

    private String clientCertificateFile = "";
    public String getClientCertificateFile() {
        return this.clientCertificateFile;
    }
    
    public void setClientCertificateFile(String clientCertificateFile) {
        this.clientCertificateFile = clientCertificateFile;
    }

    private String keyFile = "";
    public String getKeyFile() {
        return this.keyFile;
    }
    
    public void setKeyFile(String keyFile) {
        this.keyFile = keyFile;
    }

    @GriffinSecret
    private String keyPassword = "";
    public String getKeyPassword() {
        return this.keyPassword;
    }
    
    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
    
    
    /**
     * The choice rests on the client certificate path, not on the useClientCertificate flag. A
     * blank or whitespace-only path calls the two-argument overload with the CA file and hostname
     * flag; otherwise the key file and password go in as well. Any exception from SslUtil
     * propagates to the caller.
     */
    public SSLSocketFactory getSSLSocketFactory() throws Exception {
        if (this.clientCertificateFile.trim().isEmpty()) {
            return SslUtil.getSSLSocketFactory(caCertificateFile, this.enableHostNameVerification);
        } else {
            return SslUtil.getSSLSocketFactory(caCertificateFile, clientCertificateFile, keyFile, keyPassword, enableHostNameVerification);
        }
    }
}
