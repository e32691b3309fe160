/*
 * Wraps one MediaPlayer for playing a voice file and one MediaRecorder for recording the
 * microphone to an AMR-NB file, keeping each in a field until it is released. Playback is
 * asynchronous: startPlaying prepares in the background and the prepared callback starts the
 * sound. When playback ends, onCompletion releases both objects and tells the stored
 * OnPlayingListener to stop. Recording runs from startRecording to stopRecording, and
 * getMaxAmplitude reads the live recorder in between.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.L;

import java.io.IOException;

/**
 * 录音以及播放管理类
 */
public class RecordManager implements MediaPlayer.OnCompletionListener{

	private static final String TAG = "RecordManager";

	private int mCurrentVolume;
	private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private Context mContext;
    private OnPlayingListener mListener;

    /**
     * 播放监听，开始和停止播放通知
     */
    public interface OnPlayingListener
    {
        /**
         * Called by startPlayingWithAnimation right after playback is requested, before the player
         * has finished preparing.
         */
        void onStart();

        /**
         * Called from stopPlaying while a player is held, and from onCompletion when playback
         * ends.
         */
        void onStop();
    }

    /**
     * 播放声音
     * 
     * @param filePath
     *            声音的路径
     */
    public void startPlaying(String filePath)
    {
        // Each call builds a fresh player and overwrites mPlayer; only startPlayingWithAnimation
        // stops the previous one first.
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        MediaPlayer.OnPreparedListener listener=new MediaPlayer.OnPreparedListener()
		{
			
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// Starting is deferred to this callback because prepareAsync returns before the
				// source is ready.
				mPlayer.start();
			}
		};
		mPlayer.setOnPreparedListener(listener);
        try {
        	mPlayer.reset();
            mPlayer.setDataSource(filePath);
            mPlayer.prepareAsync();
        } catch (IOException e) {
        	// Only IOException is caught; the player then stays in mPlayer unprepared and never
        	// starts.
        	e.printStackTrace();
            L.t("prepare() failed");
        }
    }
    
    /**
     * 播放声音并且通知监听执行动画
     * 
     * @param filePath
     *            声音的路径
     * @param listener
     *            播放监听
     */
    public void startPlayingWithAnimation(String filePath,OnPlayingListener listener)
    {
    	// Stopping first runs onStop on the previous listener before the new one is set.
    	this.stopPlaying();
    	mListener=listener;
    	this.startPlaying(filePath);
        mListener.onStart();// 通知开始播放执行动画
    }

    /**
     * 停止播放声音，释放MediaPlayer资源，并且通知停止动画
     */
    public void stopPlaying()
    {
        if (mPlayer != null)
        {
            // onStop is called without a null check, so this path expects mListener to be set
            // whenever mPlayer is.
            mListener.onStop();
            mPlayer.release();// 释放资源
            // Clearing the field makes a second stopPlaying, or one after onCompletion, skip the
            // listener call.
            mPlayer = null;
        }
    }

    /**
     * 开始录音
     * 
     * @param rec_path_tmp
     *            要存放的录音地址
     */
    public void startRecording(String rec_path_tmp)
    {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the output format, then the file and encoder, all
        // before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//录制file的输入源
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//amr格式的录音文件
        mRecorder.setOutputFile(rec_path_tmp);//文件保存路径
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//录制音频编码
        try
        {
            mRecorder.prepare();//准备就绪
        }
        catch (IOException e)
        {
            L.t("prepare() failed");
        }
        mRecorder.start();//开始录音
    }

    /**
     * 停止录音，释放MediaRecorder的资源
     */
    public void stopRecording()
    {
        if (mRecorder != null)
        {
            // Dropping the reference afterwards makes getMaxAmplitude report 0.
            mRecorder.stop();//停止录音
            mRecorder.release();//释放
            mRecorder = null;
        }
    }

    /** 
     * 获取录音文件的时间
     * 
     * @param filePath
     * @return 录音文件的时间，路径为空时为 -1
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     * @throws IOException
     */
    public static int getDuration(String filePath) 
            throws IllegalArgumentException,SecurityException,IllegalStateException,IOException{
        
        // The duration is in milliseconds; -1 marks an empty or null path.
        int duration = -1;
        if (TextUtils.isEmpty(filePath)) {
            return duration;
        }
        MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(filePath);
                    // Synchronous prepare blocks the calling thread, and exceptions from
                    // setDataSource or prepare reach the caller.
                    mp.prepare();
                    duration = mp.getDuration();
                    L.t("voice\u02b1\ufffd\ufffd\ufffd\ufffd"+duration/1000);
                    mp.release();
        return duration;
    }
	/**
     * 释放mediarecorder/mediaPlayer
     */
    public void release(){
    	// Releases without stopping, so a finished playback also frees any recorder still held.
    	if(mRecorder != null){
    		mRecorder.release();
			mRecorder = null;
    	}
    	if(mPlayer != null){
    		mPlayer.release();
			mPlayer = null;
    	}
    }
    
    /**
     * 播放声音结束后，释放MediaPlayer和MediaRecorder的资源
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
    
    	release();
        if (mListener != null) {
            mListener.onStop();
        }
    }
   /**
 * 获取 AudioManager
 * @param context
 */
    public AudioManager build(Context context){
    	 this.mContext = context;
         mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
         return mAudioManager;
    }
    /**
	 * 获取录音的最大振幅
	 */
	public int getMaxAmplitude(){
		// MediaRecorder reports the peak since its previous call, so each poll resets it; 0 means
		// no recorder is active.
		return mRecorder==null? 0:mRecorder.getMaxAmplitude();
	}
}
