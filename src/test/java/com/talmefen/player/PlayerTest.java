/*
 * Exercises the player package under Robolectric: the two playback activities started from intents
 * built the way the plugin builds them, the device picker popup, the XmlParser and CompareUtil
 * helpers, and the UDP voice receiver service. VIDEO_INFO is shared by the phone player test and
 * the parser tests, and one parser test derives a variant from it by exact string replacement. The
 * video and title helpers read views that both activities are expected to hold under the same ids.
 * The UDP test goes through AndroidHost's polling and log lookup, and ends by checking that
 * destroying the service frees UDPHelper.PORT.
 */
package com.talmefen.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavavan.train.InterfaceKey;
import com.talmefen.AndroidHost;
import com.talmefen.player.model.VideoInfo;
import com.talmefen.player.service.UDPMsgReceiveService;
import com.talmefen.player.util.CompareUtil;
import com.talmefen.player.util.UDPHelper;
import com.talmefen.player.util.XmlParser;
import com.talmefen.player.view.DevicePopupWindow;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Three sentences whose times cover minutes, seconds and hundredths, so the parser's
     * millisecond keys can be checked: "00:01.50" is 1500 ms and "01:02.25" is 60000 + 2000 + 250
     * = 62250 ms. The eaudio line, with its indentation and newline, and the s2 iaudio element are
     * removed by exact replace() calls below, so reformatting this text makes those calls match
     * nothing and that test fails.
     */
    public static final String VIDEO_INFO = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<video>\n"
            + "    <url>http://127.0.0.1:8080/lesson1.mp4</url>\n"
            + "    <saudio>http://127.0.0.1:8080/lesson1_s.mp3</saudio>\n"
            + "    <eaudio>http://127.0.0.1:8080/lesson1_e.mp3</eaudio>\n"
            + "    <sentences>\n"
            + "        <sentence>\n"
            + "            <time>00:01.50</time>\n"
            + "            <content>Good morning.</content>\n"
            + "            <iaudio>s1.mp3</iaudio>\n"
            + "        </sentence>\n"
            + "        <sentence>\n"
            + "            <time>00:04.00</time>\n"
            + "            <content>How are you?</content>\n"
            + "            <iaudio>s2.mp3</iaudio>\n"
            + "        </sentence>\n"
            + "        <sentence>\n"
            + "            <time>01:02.25</time>\n"
            + "            <content>I am fine, thank you.</content>\n"
            + "            <iaudio>s3.mp3</iaudio>\n"
            + "        </sentence>\n"
            + "    </sentences>\n"
            + "</video>\n";

    /**
     * Returns the Robolectric shadow of video_view, so a test can read the URI handed to the
     * VideoView and its playback state without any real decoding.
     */
    public static ShadowVideoView video(Activity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.video_view));
    }

    public static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void normalActivityPlaysTheUrl() {
        // as SXTVPlugin.PlayNormalFunction builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalActivity.class);
        // No XML content extra is sent here, unlike the phone player; the URL extra is expected to
        // reach the VideoView unchanged.
        intent.putExtra(InterfaceKey.EXTRA_URL_NAME, "http://127.0.0.1:8080/cartoon.mp4");
        intent.putExtra(InterfaceKey.EXTRA_IMAGE_NAME, "http://127.0.0.1:8080/cartoon.png");
        intent.putExtra(InterfaceKey.EXTRA_TITLE_NAME, "Cartoon");
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        assertEquals("Cartoon", title(activity));
        assertEquals("http://127.0.0.1:8080/cartoon.mp4", video(activity).getVideoURIString());
        // START means start() was called during setup(), so playback begins without any user
        // action.
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void phonePlayerPlaysTheVideoItsContentNames() {
        // as SXTVPlugin.PlayFunction builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonePlayerActivity.class);
        intent.putExtra(InterfaceKey.EXTRA_SESSIONID, "session-7");
        // Here the XML content, not a URL extra, names the video: the <url> element is expected to
        // be played and the image extra copied into videoInfo.img.
        intent.putExtra(InterfaceKey.EXTRA_PLAY_CONTENT, VIDEO_INFO);
        intent.putExtra(InterfaceKey.EXTRA_IMAGE_NAME, "http://127.0.0.1:8080/lesson1.png");
        intent.putExtra(InterfaceKey.EXTRA_TITLE_NAME, "Lesson 1");
        intent.putExtra(InterfaceKey.EXTRA_API_NAME, "http://127.0.0.1:8080/api");
        PhonePlayerActivity activity = Robolectric.buildActivity(PhonePlayerActivity.class, intent).setup().get();
        assertEquals("Lesson 1", title(activity));
        assertEquals("http://127.0.0.1:8080/lesson1.mp4", video(activity).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        assertEquals("http://127.0.0.1:8080/lesson1.png", activity.videoInfo.img);
        // Three sentences shows the whole content extra was parsed, not only its url element.
        assertEquals(3, activity.videoInfo.sentences.size());
    }

    @Test
    public void devicePopupListsReportsAndClearsDevices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Device> devices = new ArrayList<Device>();
        for (String name : new String[] {"Living room", "Bedroom", "Study"}) {
            Device device = new Device();
            // The UDN becomes each radio button's tag, which the listener below reports, while the
            // friendly name is the visible text.
            device.setUDN("uuid:" + name);
            device.setInternalFriendlyName(name);
            devices.add(device);
        }
        DevicePopupWindow popup = new DevicePopupWindow(activity, devices);
        final RadioGroup rg = (RadioGroup) popup.getContentView().findViewById(R.id.rg_devices);
        // Before refresh() the group holds a single child that is not a RadioButton, so the device
        // list is not drawn at construction.
        assertEquals(1, rg.getChildCount());
        assertFalse(rg.getChildAt(0) instanceof RadioButton);

        // After refresh() there is one button per device in list order, which puts "Bedroom" at
        // index 1.
        popup.refresh();
        assertEquals(3, rg.getChildCount());
        RadioButton second = (RadioButton) rg.getChildAt(1);
        assertEquals("Bedroom", second.getText().toString());
        final List<String> picked = new ArrayList<String>();
        popup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // -1 is RadioGroup's id for no checked button; recording it as "none" makes any
                // clearing event show up in the list instead of failing in findViewById.
                picked.add(checkedId == -1 ? "none" : (String) group.findViewById(checkedId).getTag());
            }
        });
        // Clicking through RadioGroup checks the button and calls the listener with its id, whose
        // tag is the UDN.
        second.performClick();
        assertEquals("[uuid:Bedroom]", picked.toString());
        assertTrue(second.isChecked());

        // After removeChecked() the loop checks every button one by one, so no single checked
        // button can be missed.
        popup.removeChecked();
        for (int i = 0; i < rg.getChildCount(); i++) {
            assertFalse(((RadioButton) rg.getChildAt(i)).isChecked());
        }
        // the cleared device is picked again, and the listener hears that pick alone
        picked.clear();
        // Clearing picked first means the expected single entry shows that re-picking fires the
        // listener exactly once, with no "none" event.
        second.performClick();
        assertTrue(second.isChecked());
        assertEquals("[uuid:Bedroom]", picked.toString());
    }

    @Test
    public void parsesNluResult() {
        // Compact XML with no whitespace; the expected output has rawtext, focus and operation on
        // labelled lines, then the whole input after the last label.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><nlp><rawtext>play the next one</rawtext>"
                + "<result><focus>video</focus><action><operation>NEXT</operation></action></result></nlp>";
        assertEquals("【识别结果】play the next one\n【FOCUS】video\n【ACTION】NEXT\n【ALL】" + xml,
                XmlParser.parseNluResult(xml));
    }

    @Test
    public void parsesIndentedVideoInfoWithSentencesByTimeAndPosition() {
        // Two maps are checked: sentences keyed by the time text as written, and
        // position_sentences keyed by milliseconds, for example "00:04.00" as 4000.
        VideoInfo info = XmlParser.parseVideoInfoResult(VIDEO_INFO);
        assertEquals("http://127.0.0.1:8080/lesson1.mp4", info.url);
        assertEquals("http://127.0.0.1:8080/lesson1_s.mp3", info.saudio);
        assertEquals("http://127.0.0.1:8080/lesson1_e.mp3", info.eaudio);
        assertEquals(3, info.sentences.size());
        assertEquals("How are you?", info.sentences.get("00:04.00").content);
        assertEquals("s3.mp3", info.sentences.get("01:02.25").iaudio);
        assertEquals(3, info.position_sentences.size());
        assertEquals("Good morning.", info.position_sentences.get(1500L).content);
        assertEquals("I am fine, thank you.", info.position_sentences.get(62250L).content);
    }

    @Test
    public void videoInfoWithoutSomeAudioKeepsTheRest() {
        // Only the whole eaudio line and s2's iaudio element are dropped, so a missing element
        // must give null for that field alone and must not stop the sentences after it from being
        // read.
        VideoInfo info = XmlParser.parseVideoInfoResult(VIDEO_INFO
                .replace("    <eaudio>http://127.0.0.1:8080/lesson1_e.mp3</eaudio>\n", "")
                .replace("<iaudio>s2.mp3</iaudio>", ""));
        assertEquals("http://127.0.0.1:8080/lesson1_s.mp3", info.saudio);
        assertNull(info.eaudio);
        assertEquals(3, info.sentences.size());
        assertNull(info.sentences.get("00:04.00").iaudio);
        assertEquals("s3.mp3", info.sentences.get("01:02.25").iaudio);
    }

    @Test
    public void emptyOrBrokenXmlGivesEmptyResults() {
        // Empty input is expected to give the bare final label, not null or an exception.
        assertEquals("【ALL】", XmlParser.parseNluResult(""));
        // The root element is never closed; the test expects no partial result, so even the url
        // read before the failure is dropped and sentences is empty rather than null.
        VideoInfo info = XmlParser.parseVideoInfoResult("<video><url>http://127.0.0.1/a.mp4</url>");
        assertNull(info.url);
        assertTrue(info.sentences.isEmpty());
    }

    @Test
    public void scoresCloseAndFarSentences() {
        // The two cases fix the scale: speech that matches the sentence except its last word
        // scores 80, and speech sharing no words with it scores 0.
        assertEquals(80, CompareUtil.getScore("I am fine, thank you.", "i am fine thank"));
        assertEquals(0, CompareUtil.getScore("Good morning.", "how are you"));
    }

    @Test
    public void voiceReceiverLogsSpokenTextAndFreesItsPortWhenDestroyed() throws Exception {
        // Only create() is run, so onCreate alone is expected to start listening on
        // UDPHelper.PORT.
        ServiceController<UDPMsgReceiveService> service = Robolectric.buildService(UDPMsgReceiveService.class).create();
        byte[] said = "go home".getBytes("UTF-8");
        try (DatagramSocket phone = new DatagramSocket()) {
            // The datagram is sent again on each attempt because the listener may not be bound
            // yet; UDP drops a packet that reaches a port with no receiver.
            AndroidHost.until(() -> {
                phone.send(new DatagramPacket(said, said.length, InetAddress.getLoopbackAddress(), UDPHelper.PORT));
                return AndroidHost.logged("UDPMsgReceiveService", "received: go home") > 0;
            }, 5000);
        }
        // After destroy() the loop below binds the same port itself, which works only once the
        // service has closed its socket.
        service.destroy();
        // a service created again later can bind the port
        AndroidHost.until(() -> {
            // A SocketException means the port is still held, so the check is retried until it
            // binds or 2000 ms pass.
            try (DatagramSocket again = new DatagramSocket(UDPHelper.PORT)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        }, 2000);
    }
}
