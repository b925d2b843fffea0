/*
 * Shows a live camera preview in a SurfaceView and captures JPEG stills for a listener. The
 * surface callbacks drive the camera's lifetime: surfaceCreated opens and binds it, surfaceChanged
 * sets the JPEG format and starts the preview, and surfaceDestroyed releases it. takePicture
 * optionally autofocuses first, and the picture callback stops the preview and hands the bytes to
 * OnCameraStatusListener.
 */
package net.kk.yalta.ui.components;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private OnCameraStatusListener listener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        // Push-buffer surfaces are required for camera preview on older Android versions; newer
        // ones ignore this setting.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Rotates the on-screen preview by 90 degrees for portrait display; this does not
            // rotate the captured JPEG bytes.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // null after a failed setup, which released it already
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // If surfaceCreated failed, camera is null and the resulting exception is caught here,
            // so no preview starts.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture(boolean needAutoFocus) {
        if (camera != null) {
            if (needAutoFocus) {
                // The listener learns the focus result, and a picture is taken only when focusing
                // succeeded; a failed focus captures nothing.
                camera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (listener != null) {
                            listener.onAutoFocus(success);
                        }
                        if (success) {
                            camera.takePicture(null, null, pictureCallback);
                        }
                    }
                });
            } else {
                camera.takePicture(null, null, pictureCallback);
            }
        }
    }

    private PictureCallback pictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            camera.stopPreview();
            if (listener != null) {
                listener.onCameraStopped(data);
            } else {
                Log.i("Main", "listener=null");
            }
        }

    };

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    public interface OnCameraStatusListener {
        public void onCameraStopped(byte[] data);
        public void onAutoFocus(boolean focusSuccess);
    }

}
