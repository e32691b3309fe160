/*
 * Drives the remote-control screen: it reads the "page" extra and the application object first,
 * then wires the layout's buttons and touch areas to base-class handlers, and sets up a speech
 * recognizer. The mic button switches between idle and listening. Partial recognition results are
 * collected in arrival order. On the final result the joined text is sent as one UTF-8 UDP
 * datagram, on a new thread, to DevicesActivity.connected_ip on port 8989. Key sends run on
 * BackgroundExecutor, and connection updates are posted to the main-thread handler.
 */
package com.talmefen.tvatv.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.talmefen.tvatv.mobile.TvatvApplication;
import com.talmefen.tvatv.view.TitleBarView;
import com.talmefen.tvatv.view.TvaDpadView;
import com.talmefen.tvatv.view.VolUpDownView;
import com.talmefen.util.JsonParser;
import com.talmefen.yaokong.communication.Client;
import com.talmefen.yaokong.communication.Proxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Subclass of RemoteActivity that overrides the content-view, intent and three action methods so
 * the base logic runs with views bound and on the intended thread.
 */
public final class RemoteActivity_
        extends RemoteActivity {

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread, so
     * posted connection updates run where views may be touched.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that page and app are already assigned when
        // RemoteActivity.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the setContentView override below, so views are found and listeners
        // attached here, before the recognizer exists. The mic listener only calls startListening
        // on a click, which cannot arrive until onCreate returns.
        setContentView(R.layout.remote1);
        StringBuffer param = new StringBuffer();
        param.append("appid=" + getString(R.string.app_id));
        param.append(",");
        param.append("engine_mode=msc");
        // Registers the app id and engine mode with the speech SDK before the recognizer below is
        // created.
        SpeechUtility.createUtility(this, param.toString());
        // 提示框需在识别对象回调前创建
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The init result arrives in mIatInitListener, which reports a nonzero code through
        // mToast.
        mIat = SpeechRecognizer.createRecognizer(this, mIatInitListener);
        // Read by setMIatParam for the language, endpoint timeouts and punctuation on every
        // listening session.
        mSharedPreferences = getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Each optional view is null-checked, so a layout without one of those buttons is skipped. The
     * mic, gif and playback views are used unchecked, so the layout must contain them.
     * onViewsReady runs last, after every field here is assigned.
     */
    private void afterSetContentView_() {
        volCtrl = ((VolUpDownView) findViewById(R.id.combo_vol));
        dpad = ((TvaDpadView) findViewById(R.id.tvaDpadView1));
        seekSensitivity = ((SeekBar) findViewById(R.id.seek_sensitivity));
        flipPanel = ((ViewFlipper) findViewById(R.id.flip_panel));
        titleBar2 = ((TitleBarView) findViewById(R.id.titleBar2));
        // The two "next" buttons share one action, and so do the two "prev" buttons below.
        View view = findViewById(R.id.bt_fliper1);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onFlipNextPage();
                }
            });
        }
        view = findViewById(R.id.bt_fliper2_next);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onFlipNextPage();
                }
            });
        }
        view = findViewById(R.id.bt_fliper3_prev);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onFlipPrevPage();
                }
            });
        }
        view = findViewById(R.id.bt_fliper2_prev);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onFlipPrevPage();
                }
            });
        }
        // Back, menu, home, mute and both mouse buttons all go to onClickSimpleKey, which receives
        // the clicked view to tell them apart.
        view = findViewById(R.id.bt_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.bt_menu);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.bt_home);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.bt_remote_mute);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.bt_left_mouse);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.bt_right_mouse);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onClickSimpleKey(view);
                }
            });
        }
        view = findViewById(R.id.flip_panel);
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The returned value decides whether the touch event counts as consumed.
                    return onTouchFliper(motionEvent);
                }
            });
        }
        view = findViewById(R.id.lay_touch_panel);
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTouchPanel(motionEvent);
                }
            });
        }
        speekGifImageView = (GifImageView) findViewById(R.id.bt_speeking_gif);
        speekGifImageView.setImageResource(R.drawable.icon_speeking);
        speek = (ImageView) findViewById(R.id.bt_speeking);
        speek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second press hides the animation and clears isSpeeking. After that, a later
                // 10118 error in onError no longer restarts listening.
                if (isSpeeking) {
                    speekGifImageView.setVisibility(View.INVISIBLE);
                    speek.setVisibility(View.VISIBLE);
                    isSpeeking = false;
                } else {
                    // From idle, it shows the animated gif in place of the static icon and starts
                    // a session with fresh parameters and an emptied result map.
                    speekGifImageView.setVisibility(View.VISIBLE);
                    speek.setVisibility(View.INVISIBLE);
                    startListening();
                    isSpeeking = true;
                }
            }
        });
        playback = (ImageView) findViewById(R.id.playback);
        playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP, an existing PlayBackActivity in the task is reused, and
                // activities above it are finished, instead of a new one being stacked.
                PlayBackActivity.intent(RemoteActivity_.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        onViewsReady();
    }

    private void init_(Bundle savedInstanceState) {
        // Extras first, then the application object, so onExtraDataReady sees both.
        injectExtras_();
        app = ((TvatvApplication) getApplication());
        onExtraDataReady();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant binds views only after the hierarchy is attached, so
        // findViewById searches the new layout.
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Only "page" is read. Without extras or that key, page keeps its current value. A value of
     * another type is logged and ignored.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("page")) {
                try {
                    page = ((Integer) extras_.get("page"));
                } catch (ClassCastException e) {
                    Log.e("RemoteActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so that a new intent's "page" replaces the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void updateCurrentConnect(final Client.Connection connection) {
        // Callers on any thread may use this. The base method runs later on the main thread, and
        // its runtime exceptions are logged rather than thrown to the caller.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteActivity_.super.updateCurrentConnect(connection);
                } catch (RuntimeException e) {
                    Log.e("RemoteActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void sendRemoteKey(final int keyCode) {
        // Returns at once. The base send runs on BackgroundExecutor, off the UI thread, and its
        // runtime exceptions are only logged.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteActivity_.super.sendRemoteKey(keyCode);
                } catch (RuntimeException e) {
                    Log.e("RemoteActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void sendRemoteComplexKey(final Proxy.Data data) {
        // Same off-UI-thread dispatch as sendRemoteKey, for a structured Proxy.Data payload.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteActivity_.super.sendRemoteComplexKey(data);
                } catch (RuntimeException e) {
                    Log.e("RemoteActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Fluent builder for an Intent that targets this activity, used by other screens to open it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, RemoteActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set earlier rather than adding to them.
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // When the context is not an Activity, it falls back to a plain start, and no result
            // is delivered.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public IntentBuilder_ page(int page) {
            // Stored as an int under "page", the key that injectExtras_ reads back.
            intent_.putExtra("page", page);
            return this;
        }

    }

    private static final String TAG = RemoteActivity_.class.getSimpleName();
    /**
     * Destination UDP port on the connected device for the recognized text.
     */
    int SERVER_PORT = 8989;
    /**
     * Shared field, reassigned with a new socket by each sending thread and closed by it.
     */
    DatagramSocket dSocket = null;
    ImageView speek;
    ImageView playback;
    /**
     * True from a mic press that starts listening until the final result, a non-10118 error, or a
     * second press.
     */
    boolean isSpeeking = false;
    GifImageView speekGifImageView;
    /**
     * Keyed by the "sn" of each partial result. The LinkedHashMap keeps arrival order, so joining
     * the values gives the text in sequence. A repeated sn overwrites its earlier text. The map is
     * cleared at each startListening.
     */
    HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 语音识别对象
    SpeechRecognizer mIat;
    // 引擎类型
    String mEngineType = "cloud";
    private Toast mToast;
    private SharedPreferences mSharedPreferences;

    public static final String PREFER_NAME = "com.iflytek.setting";

    private InitListener mIatInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        // Error 10118 while still listening starts a new session, so listening continues. Any
        // other error returns the button to idle.
        @Override
        public void onError(SpeechError error) {
            if (error.getErrorCode() == 10118)
            {
            	if(isSpeeking){                	
            		startListening();
            	}
            }
            else {
                speekGifImageView.setVisibility(View.INVISIBLE);
                speek.setVisibility(View.VISIBLE);
                isSpeeking = false;
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every partial result is stored first, so the final callback's own text is included
            // in the join.
            Log.d(TAG, results.getResultString());
            printResult(results);

            if (isLast) {
                // Joins all stored texts in insertion order: sn 1 "turn" and sn 2 " on" become
                // "turn on".
                StringBuffer resultBuffer = new StringBuffer();
                for (Iterator<String> it = mIatResults.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    resultBuffer.append(mIatResults.get(key));
                }
                speekGifImageView.setVisibility(View.INVISIBLE);
                speek.setVisibility(View.VISIBLE);
                isSpeeking = false;

                final String resultStr = resultBuffer.toString();

                // Network I/O runs on its own thread because Android rejects socket use on the
                // main thread.
                new Thread(new Runnable() {

                    @Override

                    public void run() {
                        StringBuilder sb = new StringBuilder();
                        InetAddress local = null;
                        try {
                            // Resolves the address of the device chosen in DevicesActivity, read
                            // from its static field at send time.
                            local = InetAddress.getByName(DevicesActivity.connected_ip);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                        try {
                            dSocket = new DatagramSocket();
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                        DatagramPacket dPacket = null;
                        try {
                            // The whole text goes out as one datagram of its UTF-8 bytes.
                            byte[] msgBytes = resultStr.getBytes("UTF-8");
                            dPacket = new DatagramPacket(msgBytes, msgBytes.length, local, SERVER_PORT);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                        try {
                            dSocket.send(dPacket);
                            sb.append("消息发送成功!").append("/n");
                        } catch (IOException e) {
                            e.printStackTrace();
                            sb.append("消息发送失败.").append("/n");
                        }
                        // The socket is closed after each send, so every result opens a new one.
                        dSocket.close();
                    }
                }).start();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only logs the size of each audio chunk. Volume is not shown.
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

    };

    /**
     * Posts to the UI thread so recognizer callbacks on any thread can show tips. The single
     * shared toast has its text replaced rather than a new toast being stacked.
     */
    private void showTip(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }

    private void startListening() {
        // Clears the previous session's texts, then rebuilds the parameters so preference changes
        // apply to this session.
        mIatResults.clear();
        setMIatParam();
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            showTip("听写失败,错误码：" + ret);
        }
    }

    public void setMIatParam() {
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", mEngineType);
        mIat.setParameter("result_type", "json");
        // The default is "en_us". Any other stored value selects Chinese and is passed through as
        // the accent.
        String lag = mSharedPreferences.getString("iat_language_preference",
                "en_us");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
            mIat.setParameter("accent", null);

        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }
        // 设置语音前端点:静音超时时间，单位ms，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "5000"));

        // 设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "2000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存路径，保存音频格式为wav
        mIat.setParameter("audio_format", "wav");
        // The pattern yields a 15-digit timestamp down to the millisecond, so each session records
        // to its own wav file under msc on external storage.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("yyMMddHHmmssSSS");
        Date now = new Date();
        String name = "跟读记录" + "-" + sdf.format(now) + ".wav";
        mIat.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/" + name);
    }


    private void printResult(RecognizerResult results) {
        // The text comes from JsonParser. The sn is read separately from the same JSON. If parsing
        // fails, sn stays null and the text is stored under a null key, which LinkedHashMap
        // accepts. A result without sn is stored under the empty string that optString returns.
        String text = JsonParser.parseIatResult(results.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        Log.d(TAG, "result =" + text);
    }
}
