/*
 * Drives one android.hardware.Camera and one MediaRecorder for a SurfaceView preview. create hooks
 * the surface so the camera opens when the surface appears and both are released when it goes.
 * setCameraDirection reopens the camera on the chosen side. startRecord hands the open, unlocked
 * camera to a new recorder writing to the file, and stop ends both. mCamera and mMediaRecorder are
 * null whenever they are not held, so a repeated open or release does nothing.
 */
package gd.com.getting.gt.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

/**
 * Shows the camera preview on a SurfaceView and records video (with sound) into a given file,
 * from the back or the front camera. Used by CameraActivity.
 */
public class CameraUtils {
    //摄像头方向（0为后置，1为前置）
    public int backOrFtont = 0;
    Camera mCamera = null;
    MediaRecorder mMediaRecorder = null;
    SurfaceHolder mSurfaceHolder = null;

    /**
     * Binds the preview surface. The camera opens once the surface exists (or at startRecord).
     */
    public void create(SurfaceView surfaceView, Activity activity) {
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                stop();
            }
        });
    }

    /**
     * Switches to the back (0) or front (1) camera and restarts the preview.
     */
    public void setCameraDirection(int direction) {
        backOrFtont = direction;
        // openCamera returns early while mCamera is set, so the old camera must be released first
        // or the new direction would not take effect.
        releaseCamera();
        openCamera();
    }

    /**
     * Starts recording into path/fileName (MPEG-4, H.264 video, AAC sound).
     */
    public void startRecord(String path, String fileName) {
        if (mCamera == null) {
            openCamera();
        }
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mMediaRecorder = new MediaRecorder();
            // The camera must be unlocked before MediaRecorder can use it. If it could not be
            // opened, no camera is passed and the recorder uses VideoSource.CAMERA alone.
            if (mCamera != null) {
                mCamera.unlock();
                mMediaRecorder.setCamera(mCamera);
            }
            // MediaRecorder needs this order: sources, then output format, then encoders and size,
            // then prepare and start. A call out of order throws, and the catch below releases the
            // recorder.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoSize(640, 480);
            // 1024 * 1024 = 1,048,576 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            //竖屏录像：后置旋转90度，前置旋转270度
            mMediaRecorder.setOrientationHint(backOrFtont == 0 ? 90 : 270);
            if (mSurfaceHolder != null) {
                mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            }
            mMediaRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    /**
     * Ends any recording (the file is then complete) and releases the camera. Safe to call twice.
     */
    public void stop() {
        releaseRecorder();
        releaseCamera();
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            int facing = backOrFtont == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            // When no camera reports the wanted facing, the direction value itself (0 or 1) is
            // used as the camera id.
            int cameraId = backOrFtont;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            // Turns the preview 90 degrees for portrait, matching the 90-degree hint the recorder
            // gets for the back camera.
            mCamera.setDisplayOrientation(90);
            if (mSurfaceHolder != null) {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed open leaves mCamera null, so a later startRecord records without setCamera.
            releaseCamera();
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            try {
                // stop throws when nothing was recorded. It is caught so that reset and release
                // still run and the recorder is dropped.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }
}
