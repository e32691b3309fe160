/*
 * Runs a camera screen that takes a photo or records a video into a file path given by the
 * launching intent, and can return that file to the caller. onCreate reads the intent extras,
 * initUi wires the buttons, and initCamera opens a camera on a background task, picks a picture
 * size, waits for the surface flag set by mSHCallback, then starts preview on the UI thread. The
 * start button routes to takePhoto, or to takeVideo and stopVideo, depending on workMode; both
 * paths end in confirmAndReturn. The camera, the recorder and the flags isRecording,
 * isCameraUnlock and canTakePhoto are shared by the UI thread, AsyncTasks, camera and recorder
 * callbacks, and the record timer thread. onPause releases the camera and onResume reopens it
 * through initCamera.
 */
package com.talmefen.tvadv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmefen.tvatv.remote.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class DvMainActivity extends Activity {
	/**
	 * Intent action marking a caller that expects a result; confirmAndReturn compares getAction()
	 * against it before showing the confirm dialog.
	 */
	public static final String ACT_TAKE_PHOTO_VIDEO = "com.talmefen.tvadv.takePhotoVideo.PICK";

	/**
	 * Intent extra key for the output path base; takePhoto appends ".jpg" and takeVideo appends
	 * ".mp4" when the path lacks that suffix.
	 */
	public static final String PARA_OUTPUT = "setOutput";
	public static final String PARA_DURATION = "setDuration";
	public static final String PARA_WIDTH = "setWidth";
	public static final String PARA_HEIGHT = "setHeight";
	public static final String PARA_MODE = "setMode";
	
	/**
	 * Values for the PARA_MODE extra and for workMode; they are compared by value everywhere.
	 */
	public static int MODE_TAKE_PHOTO = 0;
	public static int MODE_TAKE_VIDEO = 1;
	
	private static final String TAG = DvMainActivity.class.getSimpleName();
	
	private String extraAction = null;
	/**
	 * Upper bound for the picture and preview size; initCamera picks a supported size that fits
	 * inside both dimensions.
	 */
	private int sizeWidth = 1280, sizeHeight = 720;
	
	private FrameLayout frmPreview, frmPreviewBox;
	private SurfaceView surfPreview;
	private ImageButton btCancel, btStart, btSwitchCamera, btGrid, btFlashOff, btSwitchMode, btGotoOutput;
	private TextView txtRecordTime;
	private ProgressBar pbRecordTime;
	private GridMaskView myGridMask;
	
	private Camera.Size photoSize;
	/**
	 * Recording limit in seconds; 0 or less means no limit, and the timer then shows a text
	 * counter instead of the progress bar.
	 */
	private int maxDuration = 10;
	
	/**
	 * Screen size in pixels, filled in onCreate; initUi and initCamera size the preview views from
	 * winWidth.
	 */
	private int winWidth = 1, winHeight = 1;
	
	private int nCameraCount = 0;
	/**
	 * Stays -1 until the first initCamera, which clamps it to 0.
	 */
	private int idCurrentCamera = -1;
	private int workMode = MODE_TAKE_VIDEO;
	/**
	 * Used when PARA_OUTPUT is missing or empty.
	 */
	private String outputPath = "/mnt/sdcard/test";
	
	private Camera.Parameters cameraParams;
	protected Camera camera;
	private boolean bMultiCameraSupported = false;
	private MediaRecorder recorder;
	
	/**
	 * Both limits end the recording through stopVideo, which still offers the file through
	 * confirmAndReturn when the stop succeeds.
	 */
	private MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			if(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
				toast(getString(R.string.recording_max_time));
				stopVideo();
			} else if(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED == what) {
				toast(getString(R.string.recording_max_file));
				stopVideo();
			}
		}
	};
	/**
	 * Only shows a toast; the recorder and the isRecording flag are left unchanged.
	 */
	private MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			toast(getString(R.string.recorder_error));
		}
	};
	
	/**
	 * True while the camera is unlocked for the MediaRecorder; stopVideo locks it again so preview
	 * and photos can use it.
	 */
	private boolean isCameraUnlock = false;
	private boolean isRecording = false;
	/**
	 * Counter that the timer thread increments once per tick.
	 */
	private int recordSecond = 0;
	private Timer recordTimer = null;
	
	/**
	 * Both branches end the activity after a toast, so any camera error closes the screen.
	 */
	private Camera.ErrorCallback cameraErrorCallback = new Camera.ErrorCallback() {
		@Override
		public void onError(int error, Camera camera) {
			if(Camera.CAMERA_ERROR_SERVER_DIED == error) {
				Log.e(TAG, "CAMERA_ERROR_SERVER_DIED");
				toast(getString(R.string.camera_error));
				finish();
			} else {
				Log.e(TAG, "Other CAMERA_ERROR");
				toast(getString(R.string.camera_error));
				finish();
			}
		}
	};
	/**
	 * Set after preview starts and cleared after each picture and at the start of recording; while
	 * it is false, the start button reopens the camera instead of shooting.
	 */
	private boolean canTakePhoto = false;
	private boolean isCameraPreviewing = false;
	private int cameraOrientation = 0;
	
	/**
	 * Written by the surface callbacks on the UI thread and polled by initCamera's background task
	 * before it reports success.
	 */
	private boolean bSurfReady = false;
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.v(TAG, "surfaceChanged:" + width + " x " + height);
			bSurfReady = true;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v(TAG, "surfaceCreated");
			bSurfReady = true;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v(TAG, "surfaceDestroyed");
			bSurfReady = false;
			// Stops preview when the surface goes away, so the camera no longer draws into it.
			if(camera != null)
				camera.stopPreview();
		}
	};
	
	ImageView imgDoorBm, imgDoorUp;
	/**
	 * setDoorStat compares its argument with this flag and does nothing when they match.
	 */
	boolean doorOpenStat = false;
	
	private SurfaceHolder mSurfaceHolder = null;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Missing extras fall back to photo mode, 1280x720 and 10 seconds.
		Intent it = getIntent();
		extraAction = it.getAction();
		workMode = it.getIntExtra(PARA_MODE, MODE_TAKE_PHOTO);
		String out = it.getStringExtra(PARA_OUTPUT);
		if(null != out && !out.equals("")) {
			outputPath = out;
		}
		sizeWidth = it.getIntExtra(PARA_WIDTH, 1280);
		sizeHeight = it.getIntExtra(PARA_HEIGHT, 720);
		maxDuration = it.getIntExtra(PARA_DURATION, 10);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		winWidth = dm.widthPixels;
		winHeight = dm.heightPixels;
		
		// Camera.getNumberOfCameras and opening by id are only called above Gingerbread; older
		// devices are counted as having one camera.
		bMultiCameraSupported = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD;
		if(bMultiCameraSupported) {
			nCameraCount = Camera.getNumberOfCameras();
		} else {
			nCameraCount = 1;
		}
		Log.v(TAG, "Camera Count = " + nCameraCount);
		setContentView(R.layout.dv_main);
        initUi();
        // idCurrentCamera is still -1 here; initCamera clamps it to 0.
        initCamera(idCurrentCamera);
    }
    
	protected void initUi() {
    	frmPreview = (FrameLayout) findViewById(R.id.frm_preview);
    	surfPreview = (SurfaceView) findViewById(R.id.surf_preview);
    	frmPreviewBox = (FrameLayout) findViewById(R.id.frm_preview_box);
    	myGridMask = (GridMaskView) findViewById(R.id.my_mask);
    	mSurfaceHolder = surfPreview.getHolder(); 
    	mSurfaceHolder.addCallback(mSHCallback);
    	mSurfaceHolder.setKeepScreenOn(true); 
    	// SURFACE_TYPE_PUSH_BUFFERS is the surface type that older Android versions need for
    	// camera preview.
    	mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		imgDoorBm = (ImageView) findViewById(R.id.img_door_bm);
		// The door animation is attached once here; showShutterAnimation and setDoorStat reuse it
		// through getAnimation and swap its listener.
		imgDoorBm.setAnimation(AnimationUtils.loadAnimation(this, R.anim.dv_door_open));
		imgDoorUp = (ImageView) findViewById(R.id.img_door_up);
		
		btStart = (ImageButton) findViewById(R.id.bt_start);
		btCancel = (ImageButton) findViewById(R.id.bt_cancel);
		btSwitchCamera = (ImageButton) findViewById(R.id.bt_switch_camera);
		btGrid = (ImageButton) findViewById(R.id.bt_show_grid);
		btFlashOff = (ImageButton) findViewById(R.id.bt_flash_off);
		btSwitchMode = (ImageButton) findViewById(R.id.bt_change_mode);
		btGotoOutput = (ImageButton) findViewById(R.id.bt_out_preview);
		txtRecordTime = (TextView) findViewById(R.id.txt_record_time);
		pbRecordTime = (ProgressBar) findViewById(R.id.pb_record_time);
		
		// INVISIBLE keeps the button's space in the layout.
		btSwitchCamera.setVisibility(nCameraCount > 1 ? View.VISIBLE : View.INVISIBLE); 
		
		btGrid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(myGridMask.getVisibility() == View.VISIBLE) {
		    		myGridMask.setVisibility(View.INVISIBLE);
		    	} else {
		    		myGridMask.setVisibility(View.VISIBLE);
		    	}
			}
		});
		myGridMask.setGridCount(4);
		
		btFlashOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any mode other than off, including a null mode, is switched to on; the icon then
				// follows the mode read back from the same parameters object.
				if(null != camera) {
					Camera.Parameters cp = camera.getParameters();
					String fm = cp.getFlashMode(), new_mode;
					if(Camera.Parameters.FLASH_MODE_OFF.equals(fm)) {
						new_mode = Camera.Parameters.FLASH_MODE_ON;
					} else {
						new_mode = Camera.Parameters.FLASH_MODE_OFF;
					}
					cp.setFlashMode(new_mode);
					camera.setParameters(cp);
					fm = cp.getFlashMode();
					btFlashOff.setImageResource(Camera.Parameters.FLASH_MODE_ON.equals(fm)?R.drawable.flash_on:R.drawable.flash_off);
				}
			}
		});
		
		btSwitchCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isRecording) {
					toast(getString(R.string.cannot_change_camera_recording_video));
				} else {
					// Toggles between ids 0 and 1; initCamera clamps an id past the last camera.
					idCurrentCamera = (0 == idCurrentCamera) ? 1 : 0;
					initCamera(idCurrentCamera);
				}
			}
		});
		
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MODE_TAKE_PHOTO == workMode) {
					if(canTakePhoto) {
						takePhoto();
					} else {
						// No preview runs after a picture, so the next press reopens the camera,
						// and a second press takes the next photo.
						initCamera(idCurrentCamera);
					}
				} else {
					if(!isRecording) {
						takeVideo();
					} else {
						stopVideo();
					}
				}
			}
		});
		
		btSwitchMode.setImageResource((MODE_TAKE_PHOTO == workMode)?R.drawable.bt_change_video:R.drawable.bt_change_photo);
		btStart.setImageResource((MODE_TAKE_PHOTO == workMode)?R.drawable.dv_sel_take_photo:R.drawable.dv_sel_take_video);
        // 模式切换
		btSwitchMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isRecording) {
					toast(getString(R.string.cannot_photo_camera_recording_video));
				} else {
					// Only the mode and the icons change; the open camera and its preview stay as
					// they are.
					workMode = (MODE_TAKE_PHOTO == workMode)?MODE_TAKE_VIDEO:MODE_TAKE_PHOTO;
					btSwitchMode.setImageResource((MODE_TAKE_PHOTO == workMode)?R.drawable.bt_change_video:R.drawable.bt_change_photo);
					btStart.setImageResource((MODE_TAKE_PHOTO == workMode)?R.drawable.dv_sel_take_photo:R.drawable.dv_sel_take_video);
				}
			}
		});
		
		btGotoOutput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPreview();
			}
		});
		
		// Stays disabled until a photo or video has been written.
		btGotoOutput.setEnabled(false);
		ViewGroup.LayoutParams lp = frmPreview.getLayoutParams();
		// Only the width is forced to the screen width; the height keeps its layout value.
		lp.width = winWidth;
		frmPreview.requestLayout();
	}
	
	/**
	 * Opens the output file in an external viewer, choosing an image or video MIME type by the
	 * ".jpg" suffix; a missing or empty file only shows a toast.
	 */
	protected void showPreview() {
		File f = new File(outputPath);
		if(!f.exists() || f.length() == 0) {
			toast("Can not preview");
			return ;
		}
		
		try {
			if(outputPath.endsWith(".jpg")) {
				Uri uri = Uri.fromFile(f);
				Intent it = new Intent(Intent.ACTION_VIEW);
	            it.setDataAndType(uri, "image/*");
	            startActivity(it);
			} else {
				Uri uri = Uri.fromFile(f);
				Intent it = new Intent(Intent.ACTION_VIEW);
	            it.setDataAndType(uri, "video/*");
	            startActivity(it);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void takePhoto() {
		if(null == camera) {
			toast(getString(R.string.camera_not_ready));
		} else {
			btGotoOutput.setEnabled(false);
			// The shutter callback plays the door animation, the raw-image callback is null, and
			// the JPEG callback writes the file.
			camera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
					showShutterAnimation(null);
				}
			}, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// The suffix is appended once and kept in outputPath, so confirmAndReturn and
					// showPreview see the same file.
					if(!outputPath.endsWith(".jpg"))
						outputPath = outputPath + ".jpg";
					File f = new File(outputPath);
					if(!f.exists()) {
						try {
							f.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					BitmapFactory.Options ops = new BitmapFactory.Options();
					// The first decode fills only ops.outWidth and ops.outHeight; the second
					// decode builds the bitmap.
					ops.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, ops);
					Log.v(TAG, "jpg={" + ops.outWidth + "," + ops.outHeight + ",}");
					ops.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, ops);
					try {
						Matrix mt = new Matrix();
						// Rotates by the same angle that setCameraDisplayOrientation applied to
						// the preview.
						mt.setRotate(cameraOrientation);
						// crop to a square of the shorter side
						int x = ops.outWidth > ops.outHeight ? ops.outHeight:ops.outWidth;
						// x comes from the dimensions before rotation, for example 1280x720 gives
						// a 720x720 square taken from the top-left corner and then rotated.
						Bitmap b = Bitmap.createBitmap(bm, 0, 0, x, x, mt, false);
						// Quality 100 re-encodes the cropped bitmap at the highest JPEG quality
						// setting.
						b.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(f));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// Clearing the flag makes the next start press reopen the camera, because
					// preview has ended after the picture.
					canTakePhoto = false;
					btGotoOutput.setEnabled(true);
					confirmAndReturn();
				}
			});
		}
	}

	/**
	 * Asks for confirmation and sets a result only when launched with ACT_TAKE_PHOTO_VIDEO: yes
	 * returns RESULT_OK with the file Uri, while no or a missing file returns RESULT_CANCELED. Any
	 * other launch only shows a finish toast. The dialog is built inside runOnUiThread, so the
	 * recorder and camera callbacks can call this method directly.
	 */
	private void confirmAndReturn() {
		if(ACT_TAKE_PHOTO_VIDEO.equals(extraAction)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final File f = new File(outputPath);
					if(!f.exists()) {
						setResult(RESULT_CANCELED);
						finish();
					} else {
						AlertDialog.Builder adb = new AlertDialog.Builder(DvMainActivity.this);
						adb.setMessage((MODE_TAKE_PHOTO == workMode)?R.string.take_photo_ok:R.string.take_video_ok);
						adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Uri uri = Uri.fromFile(f);
								Intent data = new Intent();
								data.setData(uri);
								setResult(RESULT_OK, data);
								finish();
							}
						});
						adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								setResult(RESULT_CANCELED);
								finish();
							}
						});
						adb.show();
					}
				}
			});
		} else {
			toast(getString((MODE_TAKE_PHOTO == workMode)?R.string.take_photo_finish:R.string.take_video_finish));
		}
	}

	/**
	 * The recorder is touched only when one exists and isRecording is set; the timer stop and the
	 * button enable run on every call, so onPause and onDestroy call this whatever the state.
	 */
	private void stopVideo() {
		Log.v(TAG, "Stop recording");
		if(null != recorder && isRecording) {
			boolean recorded = true;
			try {
				recorder.stop();
			} catch(RuntimeException e) {
				// stopped before any data came: the file holds no video
				e.printStackTrace();
				recorded = false;
				new File(outputPath).delete();
				toast(getString(R.string.recorder_error));
			}
			// The recorder is released before the camera is locked back, so the camera returns to
			// this activity for later preview.
			recorder.release();
			if(null != camera && isCameraUnlock) {
				camera.lock();
				isCameraUnlock = false;
			}
			recorder = null;
			
			isRecording = false;
			
			// The dialog or toast is offered only when stop succeeded; a failed stop has already
			// deleted the file.
			if(recorded)
				confirmAndReturn();
		}
		stopTimer();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != btGotoOutput)
					btGotoOutput.setEnabled(true);
			}
		});
	}

	private void takeVideo() {
		if(null == camera) {
			toast(getString(R.string.camera_not_ready));
		} else if(isRecording) {
			toast(getString(R.string.camera_recording_video));
		} else {
			// Flags are cleared before the background setup; isRecording becomes true only after
			// recorder.start succeeds.
			btGotoOutput.setEnabled(false);
			isRecording = false;
			canTakePhoto = false;
			new AsyncTask<Void, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						recorder = new MediaRecorder();
						recorder.reset();
						recorder.setOnErrorListener(recorderErrorListener);
						recorder.setOnInfoListener(recorderInfoListener);
						// Preview is stopped and the camera unlocked before setCamera, as
						// MediaRecorder requires when it uses an existing Camera.
						camera.stopPreview();
						if(!isCameraUnlock) {
							camera.unlock();
							isCameraUnlock = true;
						}
						recorder.setCamera(camera);
						recorder.setPreviewDisplay(surfPreview.getHolder().getSurface());
						// MediaRecorder requires this order: sources, then output format, then
						// encoders, then output file and limits, and prepare before start.
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
						if(!outputPath.endsWith(".mp4"))
							outputPath += ".mp4";
						File f = new File(outputPath);
						if(!f.exists()) {
							f.createNewFile();
						}
						if(maxDuration > 0) {
							// Converts seconds to milliseconds, for example 10 becomes 10000;
							// hitting it fires MAX_DURATION_REACHED in recorderInfoListener.
							recorder.setMaxDuration(maxDuration * 1000);
						}
						// Uses the preview angle, so players rotate the video like the preview.
						recorder.setOrientationHint(cameraOrientation);
						recorder.setOutputFile(outputPath);
						recorder.prepare();
						recorder.start();
						Log.v(TAG, "Start recording");
						isRecording = true;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					if(result) {
						startTimer(0);
					} else {
						toast(getString(R.string.recorder_error));
					}
					// Re-enabled here whatever the result; the line after execute disabled it so a
					// second press cannot start another setup.
					btStart.setEnabled(true);
				}
			}.execute();
			btStart.setEnabled(false);
		}
	}

	/**
	 * Creates a timer only if none runs; it ticks every second starting at once with recordSecond
	 * equal to initV, on the Timer's own thread.
	 */
	private void startTimer(int initV) {
		if(null == recordTimer) {
			recordSecond = initV;
			recordTimer = new Timer();
			recordTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					showRecordTimer(recordSecond);
					recordSecond++;
				}
			}, 0, 1000);
		}
	}
	/**
	 * Nulling the timer lets the next startTimer create a fresh one, because a cancelled Timer
	 * cannot be scheduled again.
	 */
	private void stopTimer() {
		if(null != recordTimer) {
			recordTimer.cancel();
			recordTimer = null;
		}
	}

	/**
	 * With a limit, the bar's maximum is maxDuration, for example 10, and its progress is
	 * recordSecond; without a limit, the text shows the seconds such as "3s".
	 */
	private void showRecordTimer(final int sec) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(null != pbRecordTime) {
					if(maxDuration > 0) {
						pbRecordTime.setMax(maxDuration);
						pbRecordTime.setProgress(recordSecond);
						if(View.INVISIBLE == pbRecordTime.getVisibility())
							pbRecordTime.setVisibility(View.VISIBLE);
						if(View.VISIBLE == txtRecordTime.getVisibility())
							txtRecordTime.setVisibility(View.INVISIBLE);
					} else {
						if(View.INVISIBLE != pbRecordTime.getVisibility())
							pbRecordTime.setVisibility(View.INVISIBLE);
						if(null != txtRecordTime) {
							if(View.INVISIBLE == txtRecordTime.getVisibility())
								txtRecordTime.setVisibility(View.VISIBLE);
							txtRecordTime.setText(sec + "s");
						}
					}
				}
			}
		});
	}

	protected void initCamera(final int id) {
		// Clamps the id into the camera range, for example with two cameras -1 becomes 0 and 5
		// becomes 1.
		final int id2 = (id >= nCameraCount) ? nCameraCount - 1 : (id<0 ? 0 : id);
		final Activity activity = this;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Releases the old camera first, so switching cameras and resuming can call this
				// repeatedly.
				if(null != camera) {
					camera.release();
					camera = null;
					isCameraPreviewing = false;
				}
				try {
					if(bMultiCameraSupported) {
						camera = Camera.open(id2);
				        setCameraDisplayOrientation(activity, id2, camera);
					} else {
						camera = Camera.open();
						setCameraDisplayOrientation(activity, 0, camera);
					}
					idCurrentCamera = id2;
					camera.setErrorCallback(cameraErrorCallback);
					cameraParams = camera.getParameters();
					List<Camera.Size> pic_size = cameraParams.getSupportedPictureSizes();
					// pick the largest supported size that fits within the requested size
					photoSize = pic_size.get(0);
					int delta = Integer.MAX_VALUE;
					for(Camera.Size s : pic_size) {
						Log.d(TAG, "SupportedPictureSizes=" + s.width + "," + s.height);
						int dw = sizeWidth - s.width;
						int dh = sizeHeight - s.height;
						if(dw >= 0 && dh >= 0) {
							int dd = (dw + dh) / 2;
							if(dd < delta) {
								photoSize = s;
								Log.d(TAG, "Sizes=" + photoSize.width + "," + photoSize.height);
								delta = dd;
							}
						}
					}
					
					// The preview size is set equal to the picture size; if setParameters rejects
					// it, the catch below still reports success while a camera is open.
					cameraParams.setPreviewSize(photoSize.width, photoSize.height);
					cameraParams.setPictureSize(photoSize.width, photoSize.height);
					// cameraOrientation was set by setCameraDisplayOrientation just after the
					// camera opened.
					cameraParams.setRotation(cameraOrientation);
					camera.setParameters(cameraParams);
					Log.d(TAG, "Picture Size = " + photoSize.width + "," + photoSize.height);
					Log.d(TAG, "Camera create success >>> " + idCurrentCamera);
					// wait until the preview surface is ready
					while(!bSurfReady) {
						try {
							Thread.sleep(50);
						} catch(Exception e) {
							;
						}
					}
					return true;
				} catch(Exception e) {
					e.printStackTrace();
					return null != camera;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result) {
					try {
						// Square box side, for example a 1080-pixel-wide screen gives 1040.
						int s = winWidth - 40;
						ViewGroup.LayoutParams lp = frmPreviewBox.getLayoutParams();
						lp.width = s;
						lp.height = s;
						frmPreviewBox.requestLayout();
						
						lp = surfPreview.getLayoutParams();
						AbsoluteLayout.LayoutParams rlp = (AbsoluteLayout.LayoutParams)lp;
						rlp.x = 0;
						rlp.y = 0;
						rlp.width = s;
						// Height is s times width over height, for example 1280x720 at s = 1040
						// gives 1848. The cast requires the surface's parent to use AbsoluteLayout
						// parameters.
						rlp.height = (int) ((1.0f * photoSize.width / photoSize.height) * s);
						surfPreview.requestLayout();
						
						// The preview display must be set before startPreview.
						camera.setPreviewDisplay(mSurfaceHolder);
						if(!isCameraPreviewing) {
							camera.startPreview();
							isCameraPreviewing = true;
						}
						String fm = cameraParams.getFlashMode();
						btFlashOff.setImageResource(Camera.Parameters.FLASH_MODE_ON.equals(fm)?R.drawable.flash_on:R.drawable.flash_off);

						canTakePhoto = true;
						// Plays the door-opening animation once preview is running.
						setDoorStat(true, null);
					} catch(Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
						canTakePhoto = false;
						setDoorStat(false, null);
					}
				} else {
					Log.e(TAG, "Initiate camera failed.");
					canTakePhoto = false;
					setDoorStat(false, null);
				}
			}
		}.execute();
	}

	@SuppressLint("NewApi")
	private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
	    int result = 0;
		int degrees = 0;
	    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	    	try {
			    Camera.CameraInfo info = new Camera.CameraInfo();
			    Camera.getCameraInfo(cameraId, info);
			    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			    	result = (info.orientation + degrees) % 360;
			        result = (360 - result) % 360;  // compensate the mirror
			    } else {  // back-facing
			    	result = (info.orientation - degrees + 360) % 360;
			    }
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    } else {
	    	// Without camera info only the display rotation is reversed, for example 90 becomes
	    	// 270.
	    	result = (-degrees + 360) % 360;
	    }
	    cameraOrientation = result;
	    camera.setDisplayOrientation(result);
	}
	
	@Override
	protected void onDestroy() {
		// Finishes any recording before the camera is released.
		stopVideo();
		if(null != camera) {
			Log.v(TAG, "Release Camera");
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Video mode ends any recording through stopVideo; photo mode only stops preview.
		if(MODE_TAKE_VIDEO == workMode) {
			stopVideo();
		} else {
			if(null != camera) {
				camera.stopPreview();
			}
		}
		// let other apps have the camera; onResume opens it again
		if(null != camera) {
			camera.release();
			camera = null;
			isCameraPreviewing = false;
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
        initCamera(idCurrentCamera);
	}
	
	/**
	 * Plays the door animation twice: the first end installs a listener that hides the doors after
	 * the second run and then calls callback, which may be null.
	 */
	private void showShutterAnimation(final Runnable callback) {
		imgDoorUp.setVisibility(View.VISIBLE);
		imgDoorBm.setVisibility(View.VISIBLE);
		imgDoorBm.getAnimation().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				imgDoorBm.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						imgDoorUp.setVisibility(View.INVISIBLE);
						imgDoorBm.setVisibility(View.INVISIBLE);
						if(null != callback) {
							callback.run();
						}
					}
				});
				imgDoorBm.startAnimation(imgDoorBm.getAnimation());
			}
		});
		imgDoorBm.startAnimation(imgDoorBm.getAnimation());
	}
	@SuppressLint("NewApi")
	private void setDoorStat(final boolean open, final Runnable callback) {
		if(open != doorOpenStat) {
			if(open) {
				imgDoorUp.setVisibility(View.VISIBLE);
				imgDoorBm.setVisibility(View.VISIBLE);
				imgDoorBm.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						imgDoorUp.setVisibility(View.INVISIBLE);
						imgDoorBm.setVisibility(View.INVISIBLE);
						if(null != callback) {
							callback.run();
						}
					}
				});
				imgDoorBm.startAnimation(imgDoorBm.getAnimation());
			} else {
				imgDoorUp.setVisibility(View.VISIBLE);
				imgDoorBm.setVisibility(View.VISIBLE);
				imgDoorBm.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						if(null != callback) {
							callback.run();
						}
					}
				});
			}
		}
	}

	/**
	 * Posts the toast to the UI thread, so background tasks, the timer and camera callbacks can
	 * call it.
	 */
	void toast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	Toast.makeText(DvMainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
