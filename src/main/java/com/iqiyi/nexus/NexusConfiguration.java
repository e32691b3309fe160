/*
 * Holds the settings that one connection reads. The constructor resolves the connector host
 * through DomainManager and its address through HostAddressManager, forming a single host address.
 * configHostAddresses can be called again to refresh both. Once the connection reports the address
 * it used through setUsedHostAddress, getPort follows that address. Store paths and the trust
 * store password are read from JVM system properties when the instance is built; the security and
 * login flags are plain fields with setters.
 */
package com.iqiyi.nexus;

import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.HostAddressManager;
import com.iqiyi.nexus.util.dns.HostAddress;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.callback.CallbackHandler;

/**
 * Settings of one connection to the IM server of a service. The host is the service's connector
 * host (DomainManager: HCConfig's host map first), on the framed port 5333.
 */
public class NexusConfiguration {

    public static final int DEFAULT_PORT = 5333;

    public enum SecurityMode {
        required,
        enabled,
        disabled
    }

    private final String serviceName;
    private String host;
    /**
     * Fixed, but getPort still prefers the port of the used host address.
     */
    private final int port = DEFAULT_PORT;
    /**
     * Holds exactly one entry after each configHostAddresses call, which replaces the list rather
     * than adding to it.
     */
    private List<HostAddress> hostAddresses;
    /**
     * Null until the connection reports its address; until then getPort falls back to port.
     */
    private HostAddress usedHostAddress;

    private SecurityMode securityMode = SecurityMode.enabled;
    private boolean debuggerEnabled;
    private boolean saslAuthenticationEnabled = true;
    private boolean selfSignedCertificateEnabled;
    private boolean rosterLoadedAtLogin = true;
    private boolean sendPresence = true;

    /**
     * Read once per instance from the system properties; an unset store path stays null, while the
     * password falls back to "".
     */
    private final String keystorePath = System.getProperty("javax.net.ssl.keyStore");
    private final String truststorePath = System.getProperty("javax.net.ssl.trustStore");
    private final String truststorePassword = System.getProperty("javax.net.ssl.trustStorePassword", "");
    private CallbackHandler callbackHandler;
    private SSLContext customSSLContext;

    public NexusConfiguration(String serviceName) {
        this.serviceName = serviceName;
        // Resolving here fills getHost and getHostAddresses before any connect.
        configHostAddresses();
    }

    /**
     * Reads the connector host again, so a changed domain takes effect at the next connect.
     */
    public void configHostAddresses() {
        host = DomainManager.getInstance().connector();
        // HostAddressManager maps the host to the address to dial, and that address paired with
        // port forms the list's only entry.
        String address = HostAddressManager.INSTANCE.getIpAddress(host);
        hostAddresses = Collections.singletonList(new HostAddress(address, port));
    }

    public List<HostAddress> getHostAddresses() {
        return hostAddresses;
    }

    public void setUsedHostAddress(HostAddress hostAddress) {
        this.usedHostAddress = hostAddress;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        // Once a used address is set, its port overrides DEFAULT_PORT.
        return usedHostAddress != null ? usedHostAddress.getPort() : port;
    }

    public SocketFactory getSocketFactory() {
        // Plain sockets from the platform's default factory.
        return SocketFactory.getDefault();
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    public void setSASLAuthenticationEnabled(boolean enabled) {
        this.saslAuthenticationEnabled = enabled;
    }

    public void setSelfSignedCertificateEnabled(boolean enabled) {
        this.selfSignedCertificateEnabled = enabled;
    }

    public void setRosterLoadedAtLogin(boolean loaded) {
        this.rosterLoadedAtLogin = loaded;
    }

    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public SSLContext getCustomSSLContext() {
        return customSSLContext;
    }

    public String getKeystorePath() {
        return keystorePath;
    }

    public String getKeystoreType() {
        return KeyStore.getDefaultType();
    }

    public String getPKCS11Library() {
        // A fixed file name, not taken from a system property.
        return "pkcs11.config";
    }

    public String getTruststoreType() {
        return KeyStore.getDefaultType();
    }

    public InputStream getTruststoreInputStream() throws Exception {
        // Opens a new stream on each call; the caller owns it and must close it.
        return new FileInputStream(truststorePath);
    }

    public String getTruststorePassword() {
        return truststorePassword;
    }
}
