/*
 * Shows the back camera's preview on a SurfaceView and tries to decode a QR code from preview
 * frames, one frame at a time, until a decode succeeds. The Result then goes to handleDecode,
 * which is empty here, so a subclass has to override it to act. The camera opens only when the
 * activity is resumed and the surface exists: onResume opens it directly if the surface is already
 * there, otherwise surfaceCreated does it. onPause closes it and cancels the focus loop. Each
 * frame is requested with a one-shot callback that is re-armed after every failed decode. Cameras
 * whose focus mode ends up as auto get an autofocus every two seconds, and any failure to open
 * shows a dialog and then finishes.
 */
package zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.zenteria.mobile.isopen.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描界面：相机预览，逐帧解码，第一个结果交给 handleDecode
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 自动对焦间隔(毫秒) */
	private static final long AUTO_FOCUS_INTERVAL = 2000L;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to decide whether
	 * it can open the camera now or must wait for the surface.
	 */
	private boolean hasSurface = false;
	/** 已解出结果，不再取帧 */
	private boolean decoded = false;
	/**
	 * The preview size read when the camera opens; every frame is wrapped with these dimensions.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * One reader is reused for all frames and reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Created on the main thread with the activity, so the focus loop's posts run there.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);
		surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview_view))
				.getHolder();
		findViewById(R.id.capture_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// Opening is deferred until surfaceCreated fires.
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// With a surface present the callback stays registered, so surfaceDestroyed can still
		// clear hasSurface after the pause.
		if (!hasSurface) {
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening twice when both onResume and surfaceCreated see the surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	/**
	 * Size changes are ignored; the preview keeps the camera's own preview size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 打开相机，预览到 holder，开始取帧 */
	private void initCamera(SurfaceHolder holder) {
		// A second call while the camera is open does nothing.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open opens the first back-facing camera and returns null when there is none;
			// a camera already in use throws a RuntimeException instead, caught below.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back-facing camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			// Continuous-picture focus is chosen only if the camera lists it; otherwise the
			// camera's default mode stays and decides below whether the manual focus loop starts.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Parameters are read again so the size reflects any change setParameters made.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// This rotates only the on-screen preview for portrait; the frame bytes handed to
			// onPreviewFrame keep the sensor's landscape layout.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Clearing the flag lets a pause and resume scan again after an earlier successful
			// decode.
			decoded = false;
			// A one-shot callback delivers a single frame and is then cleared, so at most one
			// frame is ever being decoded.
			camera.setOneShotPreviewCallback(this);
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters()
					.getFocusMode())) {
				autoFocus.run();
			}
		} catch (IOException e) {
			cameraError();
		} catch (RuntimeException e) {
			// Open and parameter failures from the camera service arrive as RuntimeException, and
			// these take the same error path as IOException.
			cameraError();
		}
	}

	private void closeCamera() {
		// The pending focus run is removed first so it cannot fire against the released camera.
		handler.removeCallbacks(autoFocus);
		if (camera != null) {
			// Clearing the callback before stopping keeps a frame from being queued for a camera
			// about to be released.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 相机打不开：提示后退出 */
	private void cameraError() {
		// The camera is released before the dialog; both OK and cancel end the activity.
		closeCamera();
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.msg_camera_framework_bug)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).show();
	}

	/** 不支持连续对焦的相机，每隔一段时间对焦一次 */
	private final Runnable autoFocus = new Runnable() {
		@Override
		public void run() {
			// Ends the loop once closeCamera has nulled the camera.
			if (camera == null) {
				return;
			}
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						// The next focus is scheduled two seconds after this one finishes, not
						// after it started, so runs never overlap.
						handler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
					}
				});
			} catch (RuntimeException e) {
				// autoFocus throws if the preview is not running; the loop retries on the same
				// interval rather than stopping.
				handler.postDelayed(autoFocus, AUTO_FOCUS_INTERVAL);
			}
		}
	};

	/** 一帧预览(NV21)：解出二维码就交给 handleDecode，否则取下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Frames that arrive after a result or after the camera closed are dropped.
		if (decoded || camera == null) {
			return;
		}
		Result result = null;
		// In an NV21 frame the first width*height bytes are the luminance plane, which is all the
		// source reads; a shorter buffer is skipped and the callback re-armed.
		if (data != null && data.length >= previewWidth * previewHeight) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
					data, previewWidth, previewHeight, 0, 0, previewWidth,
					previewHeight, false);
			try {
				result = reader.decode(new BinaryBitmap(new HybridBinarizer(
						source)));
			} catch (ReaderException e) {
				// 这一帧没有二维码
			} finally {
				// Reset runs after success and failure alike, so state never carries over from one
				// frame to the next.
				reader.reset();
			}
		}
		if (result != null) {
			decoded = true;
			// The flag is set before the call so frames still in flight are ignored; no bitmap is
			// passed and the scale is 1.
			handleDecode(result, null, 1f);
		} else {
			// Re-arming here continues the frame-by-frame loop that initCamera started.
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 扫描结果，子类处理 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
	}

	/** 当前打开的相机，未打开时为 null */
	public Camera getCamera() {
		return camera;
	}
}
