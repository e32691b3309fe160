package com.iqiyi.nexus;

import com.iqiyi.hcim.utils.L;
import com.iqiyi.nexus.packet.NexusError;
import com.iqiyi.nexus.packet.Packet;
import com.iqiyi.nexus.util.dns.HostAddress;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Represents a XMPP socket connection between the client and server, which
 * can be secured with TLS.
 */
public class Nexus extends SuperNexus {

   private String nexusId = null;
   private String user = null;
   private boolean connected = false;

   // xmpp stream is ok
   private boolean xmppConnected = false;

   // closed
   private volatile boolean socketClosed;

   /**
    * Stays true until the first shutdown. While true, initConnection notifies creation listeners.
    */
   private boolean isFirstInitialization;
   private boolean authenticated = false;
   /**
    * Sticky: setWasAuthenticated never clears it, only disconnectWithoutPresence does.
    */
   private boolean wasAuthenticated = false;
   private boolean anonymous = false;
   private boolean usingTLS = false;
   private boolean serverAckdCompression = false;

   private Socket socket;
   private Collection<String> compressionMethods;

   NexusReader connReader;
   private NexusWriter connWriter;

   public Nexus(NexusConfiguration config) {
      super(config);
      isFirstInitialization = true;
      socketClosed = false;
   }

   public void configHostAddresses() {
      config.configHostAddresses();
   }

   @Override
   public String getConnectionID() {
      return !isConnected() ? null : nexusId;
   }

   @Override
   public String getUser() {
      return !isAuthenticated() ? null : user;
   }

   @Override
   public boolean isConnected() {
      return connected;
   }

   public boolean isXmppConnected() {
      // Only openXmppStream sets xmppConnected. After connectSocket it stays false.
      return connected && xmppConnected;
   }

   @Override
   public boolean isSecureConnection() {
      return isUsingTLS();
   }

   public boolean isSocketClosed() {
      return socketClosed;
   }

   @Override
   public boolean isAuthenticated() {
      return authenticated;
   }

   public void setAuthenticated(boolean isAuthenticated) {
      this.authenticated = isAuthenticated;
   }

   @Override
   public boolean isAnonymous() {
      return anonymous;
   }

   /**
    * Records the authenticated state in wasAuthenticated before clearing it. Clearing
    * isFirstInitialization keeps later initConnection calls from re-notifying creation listeners.
    */
   protected void shutdown() {
      setWasAuthenticated(authenticated);
      authenticated = false;
      isFirstInitialization = false;
      try {
         // An interrupt during this 150 ms pause ends it early and is swallowed, clearing the
         // thread's interrupt flag.
         Thread.sleep(150);
      } catch (Exception e) {
         // ignore
      }

      if (connReader != null) {
         connReader.shutdown();
      }

      if (connWriter != null) {
         connWriter.shutdown();
      }

      // Set before close() so that any thread failing on the closed socket already sees true.
      socketClosed = true;
      try {
         // If no socket was ever opened this throws NullPointerException, which the Throwable
         // catch absorbs.
         socket.close();
      } catch (Throwable e) {
         e.printStackTrace();
      }
      connected = false;
      xmppConnected = false;
      inputStream = null;
      outputStream = null;
   }

   public void disconnectWithoutPresence() {
      // Keep local references so they stay usable while the fields are
      // being cleared.
      final NexusReader connReader = this.connReader;
      final NexusWriter connWriter = this.connWriter;
      // Both are null before the first initConnection and after a failed one.
      if (connReader == null || connWriter == null) {
         L.d("Nexus disconnect, (connReader == null || connWriter == null)");
         return;
      }

      L.d("Nexus disconnect, disconnectWithoutPresence.");
      if (isConnected()) {

         L.d("Nexus disconnect, isConnected.");

         // Cleanup everything else.
         shutdown();

         L.d("Nexus disconnect, shutdown.");
         // Unlike shutdown alone, a deliberate disconnect forgets the earlier authentication.
         wasAuthenticated = false;
      }
   }

   @Override
   public boolean sendPacket(Packet packet) {
      // The connected check runs before the null check, so a null packet on a closed connection
      // reports "Not connected".
      if (!isConnected()) {
         throw new IllegalStateException("Not connected to server.");
      }
      if (packet == null) {
         throw new NullPointerException("Packet is null.");
      }
      return connWriter.sendPacket(packet);
   }

   /**
    * Opens a socket to the first reachable host address of the configuration.
    *
    * @throws NexusException if no host address could be connected; it keeps
    *                        the Throwable that caused the last failure
    */
   private void connectUsingConfiguration(NexusConfiguration config) throws NexusException {
      L.d("Nexus connectUsingConfiguration");
      // Try each host address in turn until one connects
      for (Iterator<HostAddress> it = config.getHostAddresses().iterator(); it.hasNext(); ) {
         NexusException exception = null;
         HostAddress hostAddress = it.next();
         String host = hostAddress.getFQDN();
         int port = hostAddress.getPort();
         try {
            if (config.getSocketFactory() == null) {
               socket = new Socket(host, port);
            } else {
               socket = config.getSocketFactory().createSocket(host, port);
            }

            InetAddress address = socket.getInetAddress();
            L.d(String.format("Nexus connectUsingConfiguration, connect: %s(%s)", address.getHostName(), address.getHostAddress()));
         } catch (UnknownHostException uhe) {
            String msg = "Could not connect to " + host + ":" + port;
            exception = new NexusException(msg, new NexusError(NexusError.Condition.remote_server_timeout), uhe);
         } catch (ConnectException ce) {
            String msg = "ConnectException connecting to " + host + ":" + port;
            exception = new NexusException(msg, new NexusError(NexusError.Condition.network_unreachable), ce);
         } catch (IOException ioe) {
            String msg = "IOException connecting to " + host + ":" + port;
            exception = new NexusException(msg, new NexusError(NexusError.Condition.remote_server_error), ioe);
         } catch (Throwable e) {
            exception = new NexusException(e);
         }

         // Only a connected host is recorded as used. Failed hosts keep their exception, and only
         // the last host's failure is thrown.
         if (exception == null) {
            // We found a host to connect to, break here
            config.setUsedHostAddress(hostAddress);
            break;
         } else {
            // There was an exception connecting to this host
            // Save the exception, mark the host as failed and
            hostAddress.setException(exception);
            // continue and try the next one if exists
            // If it is the last HostAddress abort the connections attempt and
            // throw the last encountered exception.
            if (!it.hasNext()) {
               throw exception;
            }
         }
      }
      socketClosed = false;
   }

   private void initConnection() throws NexusException {
      L.d("Nexus initConnection");
      // Cleared first so the failure path below only tears down what this attempt created.
      connReader = null;
      connWriter = null;

      // Indicate that we don't know (yet) if Stream Compression
      // (XEP-0138) has been successfully negotiated
      serverAckdCompression = false;
      initReaderAndWriter();

      try {
         // The writer is created and started before the reader.
         connWriter = NexusWriter.getInstance().newConnection(this);
         connReader = NexusReader.getInstance().newConnection(this);
         connWriter.startup();
         connReader.startup();
         connected = true;
         // The socket is up but the XMPP stream is not yet confirmed; openXmppStream sets the flag
         // afterwards.
         xmppConnected = false;

         // Indicate that we're now connected.
         if (isFirstInitialization) {
            // Notify listeners that a new connection has been established
            for (NexusCreationListener listener : getConnectionCreationListeners()) {
               listener.connectionCreated(this);
            }
         }
      } catch (Exception ex) {
         L.d("Nexus initConnection, error: " + ex);
         // An exception occurred in setting up the connection. Make sure we
         // shut down the
         // readers and writers and close the socket.

         if (connWriter != null) {
            // Each close sits in its own try so one failure does not skip the remaining cleanup.
            try {
               connWriter.shutdown();
            } catch (Throwable ignore) { /* ignore */
            }
            connWriter = null;
         }
         if (connReader != null) {
            try {
               connReader.shutdown();
            } catch (Throwable ignore) { /* ignore */
            }
            connReader = null;
         }
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (Throwable ignore) { /* ignore */
            }
            inputStream = null;

         }
         if (outputStream != null) {
            try {
               outputStream.close();
            } catch (Throwable ignore) { /* ignore */
            }
            outputStream = null;
         }
         if (socket != null) {
            try {
               socket.close();
            } catch (Exception e) { /* ignore */
            }
            socket = null;
         }
         // Same state reset as shutdown, so callers see a consistent disconnected state.
         setWasAuthenticated(authenticated);
         authenticated = false;
         connected = false;
         xmppConnected = false;

         throw ex; // Everything stoppped. Now throw the exception.
      }
   }

   private void initReaderAndWriter() throws NexusException {
      L.d("Nexus initReaderAndWriter");
      try {
         // Also called after a TLS upgrade, so the streams switch to the TLS socket.
         inputStream = socket.getInputStream();
         outputStream = socket.getOutputStream();
      } catch (IOException ioe) {
         throw new NexusException(
               "NexusError establishing connection with server.", new NexusError(
               NexusError.Condition.remote_server_error,
               "NexusError establishing connection with server."), ioe);
      }
   }

   public boolean isUsingTLS() {
      return usingTLS;
   }

   /**
    * Notification message saying that the server supports TLS so confirm the
    * server that we want to secure the connection.
    *
    * @param required true when the server indicates that TLS is required.
    */
   void startTLSReceived(boolean required) {
      // A server requiring TLS while TLS is disabled closes the connection through the error path.
      if (required && config.getSecurityMode() == NexusConfiguration.SecurityMode.disabled) {
         notifyConnectionError(new IllegalStateException(
               "TLS required by server but not allowed by connection configuration"));
         return;
      }

      if (config.getSecurityMode() != NexusConfiguration.SecurityMode.disabled) {
         try {
            // A flush failure also closes the connection through notifyConnectionError.
            outputStream.flush();
         } catch (IOException e) {
            notifyConnectionError(e);
         }
      }
   }

   /**
    * Closes the connection after a connection error and notifies the
    * listeners, unless the reader and writer are both already done.
    *
    * @param e the exception that causes the connection close event.
    */
   synchronized void notifyConnectionError(Throwable e) {
      // Counts how many of reader and writer are absent or done. When both are, the connection is
      // already closed and nothing is repeated.
      final int closed = 2;
      int status = 0;
      if (connReader == null || connReader.done) {
         status++;
      }
      if (connWriter == null || connWriter.done) {
         status++;
      }
      if (status != closed) {
         // Marked done before shutdown so a nested or later call finds status == closed and does
         // not notify twice.
         if (connReader != null) {
            connReader.done = true;
         }
         if (connWriter != null) {
            connWriter.done = true;
         }

         shutdown();
         // A throwing listener is only logged, so the remaining listeners still get notified.
         for (NexusListener listener : getNexusListeners()) {
            try {
               listener.connectionClosedOnError(e);
            } catch (Exception e2) {
               // Catch and print any exception so we can recover
               // from a faulty listener
               e2.printStackTrace();
            }
         }
      }
   }

   /**
    * Sends notification that the reconnection was successful.
    */
   protected void notifyReconnection() {
      // Notify connection listeners of the reconnection.
      for (NexusListener listener : getNexusListeners()) {
         try {
            listener.reconnectionSuccessful();
         } catch (Exception e) {
            // Catch and print any exception so we can recover
            // from a faulty listener
            e.printStackTrace();
         }
      }
   }

   void streamCompressionDenied() {
      // Wake a thread waiting on this connection.
      synchronized (this) {
         // Wakes one thread waiting on this connection's monitor.
         notify();
      }
   }

   /**
    * Upgrades the current socket to a TLSv1.2 socket.
    *
    * @throws Exception if the TLS setup or handshake fails
    */
   public void startTls() throws Exception {
      L.d("Nexus startTls");
      Socket plainSocket = socket;
      // The context uses default key and trust managers.
      SSLContext context = SSLContext.getInstance("TLSv1.2");
      context.init(null, null, null);
      SSLSocketFactory tlsSocketFactory = context.getSocketFactory();
      // autoClose is true, so closing the TLS socket also closes the plain one. The field points
      // at the TLS socket before the handshake runs.
      socket = tlsSocketFactory.createSocket(plainSocket, config.getHost(), config.getPort(), true);
      SSLSocket sslSocket = (SSLSocket) socket;
      sslSocket.setUseClientMode(true);
      sslSocket.setEnabledProtocols(new String[]{"TLSv1.2"});
      // The streams are re-read before the handshake so all later I/O goes through TLS.
      initReaderAndWriter();

      sslSocket.startHandshake();
      SSLSession session = sslSocket.getSession();
      if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(config.getHost(), session)) {
         // On verification failure usingTLS stays false and the exception propagates.
         throw new SSLPeerUnverifiedException("Host name verification failed for " + config.getHost());
      }
      usingTLS = true;
      L.d("Nexus startTls, end.");
   }

   public void proceedTLSReceived() throws Exception {
      // A custom SSLContext is used as is. Otherwise one is built from the key store chosen below.
      SSLContext context = this.config.getCustomSSLContext();
      KeyStore ks = null;
      PasswordCallback pcb = null;
      boolean trustStore = false;
      // Without a callback handler there is no key store, and the system trust store is used.
      if (config.getCallbackHandler() == null) {
         ks = null;
      } else if (context == null) {
         System.out.println("Keystore type: " + config.getKeystoreType());
         // This branch loads a trust store, not client keys, and is checked before the keystore
         // type.
         if (config.getTruststoreType().equals("Hotchat")) {
            //Hotchat internal trust key store
            ks = KeyStore.getInstance("BKS");
            ks.load(config.getTruststoreInputStream(), config.getTruststorePassword().toCharArray());
            trustStore = true;
         } else if (config.getKeystoreType().equals("NONE")) {
            ks = null;
         } else if (config.getKeystoreType().equals("PKCS11")) {
            try {
               Constructor<?> c = Class.forName("sun.security.pkcs11.SunPKCS11").getConstructor(InputStream.class);
               String pkcs11Config = "name = SmartCard\n" + "library = " + config.getPKCS11Library();
               // This local shadows the config field, hence this.config on the next use.
               ByteArrayInputStream config = new ByteArrayInputStream(pkcs11Config.getBytes());
               Provider p = (Provider) c.newInstance(config);
               Security.addProvider(p);
               ks = KeyStore.getInstance("PKCS11", p);
               pcb = new PasswordCallback("PKCS11 Password: ", false);
               this.config.getCallbackHandler().handle(new Callback[]{pcb});
               ks.load(null, pcb.getPassword());
            } catch (Exception e) {
               // PKCS11 and keystore-file failures leave ks null, so the handshake proceeds
               // without a client certificate.
               ks = null;
               pcb = null;
            }
         } else if (config.getKeystoreType().equals("Apple")) {
            ks = KeyStore.getInstance("KeychainStore", "Apple");
            ks.load(null, null);
         }
         // Otherwise load the keystore file of the configured type
         else {
            ks = KeyStore.getInstance(config.getKeystoreType());
            try {
               pcb = new PasswordCallback("Keystore Password: ", false);
               config.getCallbackHandler().handle(new Callback[]{pcb});
               ks.load(new FileInputStream(config.getKeystorePath()), pcb.getPassword());
            } catch (Exception e) {
               ks = null;
               pcb = null;
            }
         }
      }

      // Build a TLS context trusting the loaded trust store, or presenting the loaded client key
      // store and trusting the system's certificates
      if (context == null) {
         context = SSLContext.getInstance("TLS");
         KeyManager[] km = null;
         // A loaded key store supplies client keys only when it is not the trust store.
         // tmf.init(null) falls back to the system trust store.
         if (ks != null && !trustStore) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pcb == null ? null : pcb.getPassword());
            km = kmf.getKeyManagers();
         }
         TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
         tmf.init(trustStore ? ks : null);
         TrustManager[] tm = tmf.getTrustManagers();
         context.init(km, tm, null);
      }

      Socket plainSocket = socket;
      // The TLS layer gets the peer's IP address; the host name is checked against
      // config.getHost() after the handshake.
      socket = context.getSocketFactory().createSocket(plainSocket, plainSocket.getInetAddress().getHostAddress(), plainSocket.getPort(), true);
      // 这里设定了没有超时
      socket.setSoTimeout(0);
      // A timeout of 0 means reads block indefinitely.
      socket.setKeepAlive(true);

      initReaderAndWriter();
      // Proceed to do the handshake
      ((SSLSocket) socket).startHandshake();
      if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(config.getHost(), ((SSLSocket) socket).getSession())) {
         throw new SSLPeerUnverifiedException("Host name verification failed for " + config.getHost());
      }

      usingTLS = true;
      // The writer must switch to the TLS stream before reopening, because XMPP restarts the
      // stream after TLS.
      connWriter.setOutputStream(outputStream);
      connWriter.openStream();
   }

   /**
    * Connects the socket and opens the XMPP stream.
    *
    * @throws NexusException
    */
   public void openXmppStream() throws NexusException {
      connectUsingConfiguration(config);
      initConnection();
      // This flag is the only difference from connectSocket.
      xmppConnected = true;
   }

   /**
    * Connect socket only.
    *
    * @throws NexusException
    */
   public void connectSocket() throws NexusException {
      connectUsingConfiguration(config);
      initConnection();
   }

   private void setWasAuthenticated(boolean wasAuthenticated) {
      // Once true, the flag stays true here.
      if (!this.wasAuthenticated) {
         this.wasAuthenticated = wasAuthenticated;
      }
   }

   public boolean isNewPort() {
      return getPort() == NexusConfiguration.DEFAULT_PORT;
   }

}
