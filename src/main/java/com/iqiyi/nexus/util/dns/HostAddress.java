package com.iqiyi.nexus.util.dns;

/**
 * A host and port to connect to, with the exception of the last failed try.
 */
public class HostAddress {

    private final String fqdn;
    private final int port;
    /**
     * Set after a failed try. toString then adds its message, as in "host:80 (timed out)".
     */
    private Exception exception;

    public HostAddress(String fqdn, int port) {
        this.fqdn = fqdn;
        this.port = port;
    }

    public String getFQDN() {
        return fqdn;
    }

    public int getPort() {
        return port;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return fqdn + ":" + port + (exception == null ? "" : " (" + exception.getMessage() + ")");
    }
}
