/*
 * Runs a standalone TLS-upgrade check from main. It opens a plain socket to a fixed host and port,
 * then wraps that same connection in a TLS socket and forces the handshake. The socket and its
 * UTF-8 reader and writer live in static fields, so connect must run before startTls.
 * initReaderAndWriter runs after each step to rebind the streams to whichever socket is current.
 */
package com.iqiyi.hcim.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 验证 ssl 连接握手
 */
public class SSLTest {

    private static String sHost = "im-relay.example";
    private static int sPort = 5333;

    private static Socket sSocket;
    private static boolean sUsingTls;
    private static OutputStream sOutputStream;
    private static BufferedWriter sWriter;
    private static InputStream sInputStream;
    private static BufferedReader sReader;

    /**
     * Connects in plain text, then upgrades the socket to TLS and performs the handshake.
     * 
     * @param args unused
     */
    public static void main(String[] args) {

        i("main");

        try {

            connect();

            startTls();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void connect() throws IOException {
        i("connect");

        sSocket = new Socket(sHost, sPort);
        InetAddress inetAddress = sSocket.getInetAddress();
        i("connect host: " + inetAddress.getHostName() + " ad: " + inetAddress.getHostAddress());

        initReaderAndWriter();
    }

    private static void startTls() throws IOException, KeyStoreException, CertificateException,
            NoSuchAlgorithmException, KeyManagementException {
        i("startTls");

        Socket plain = sSocket;

        SSLContext sslcontext = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make JSSE use its defaults, so the
        // server is checked against the platform's default trust store.
        sslcontext.init(null, null, null);
        SSLSocketFactory factory = sslcontext.getSocketFactory();
        // Layers TLS over the already connected socket without opening a new connection. Because
        // autoClose is true, closing the TLS socket also closes the plain socket underneath.
        sSocket = factory.createSocket(plain, sHost, sPort, true);
        SSLSocket sslSocket = (SSLSocket) sSocket;

        // The reader and writer must be rebuilt here, because the previous ones wrap the plain
        // socket's streams and would bypass encryption.
        initReaderAndWriter();

        // Forces the handshake now instead of on the first read or write, so certificate or
        // protocol errors surface here. sUsingTls is set only if the handshake succeeds.
        sslSocket.startHandshake();

        sUsingTls = true;

        i("startTls end.");
    }

    private static void initReaderAndWriter() throws IOException {

        i("initReaderAndWriter");

        try {

            sInputStream = sSocket.getInputStream();
            sOutputStream = sSocket.getOutputStream();
            // Create a buffered reader that will be used for reading
            // the incoming messages. Create also the a writer that
            // will be used for sending messages to the server
            sReader = new BufferedReader(new InputStreamReader(sInputStream, "UTF-8"));
            sWriter = new BufferedWriter(new OutputStreamWriter(sOutputStream, "UTF-8"));

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private static void i(String log) {
        L.i( "SSLTest " + log);
    }
}
