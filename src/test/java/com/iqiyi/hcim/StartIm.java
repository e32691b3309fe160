package com.iqiyi.hcim;

import android.app.Application;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The IM example under Robolectric: inits the SDK against the stand-in IM server (stubs/imserver,
 * loopback port 5333, reached through HCConfig's host map), logs user 1002 in with the SDK and
 * user 1001 as a bare client, sends one message from 1001 to 1002 and prints what arrives.
 * Run: mvn -B -q test-compile surefire:test -Dtest=StartIm
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartIm {

    @Test
    public void start() throws Exception {
        ImSessionTest session = new ImSessionTest();
        // setUp is an instance method, so a test object is made only to call it; the login wait
        // and tearDown are static.
        session.setUp();
        ImSessionTest.loggedIn();
        System.out.println("1002 logged in with the SDK");
        // try-with-resources closes 1001's client before stop tears down the SDK and the server
        // after the last test.
        try (ImPeer a = new ImPeer(ImSessionTest.A, "token-a", "a1")) {
            System.out.println("1001 logged in");
            a.send(a.message(ImSessionTest.B, "hello-1", "Hello from 1001"));
            BaseMessage received = ImSessionTest.inbox.next(BaseMessage.class);
            System.out.println("1002 received from " + received.getFrom() + ": " + received.getBody());
            // The ack is picked out by the msgrsp field number, so it is read only after 1002 has
            // the message.
            System.out.println("1001 got the ack of " + a.next(QYOneMessage.MSGRSP_FIELD_NUMBER).getMsgrsp().messageId);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        ImSessionTest.tearDown();
    }
}
