/*
 * An incoming-call panel: it inflates reject, accept, end and speaker buttons, a call time label,
 * a contact photo and an animated GIF, and starts pulsing the camera torch as soon as it is built.
 * Torch pulses run on one static single-thread scheduler shared by every instance, while the call
 * timer runs on the UI thread through post and postDelayed. Accepting hides reject and accept,
 * shows end and speaker, and starts the timer, whose first tick stops the torch. Callers set the
 * listener and number through chained setters; release, also run on detach, stops the timer and
 * torch, stops the GIF and frees any legacy Camera.
 */
package com.pelvirix.flashlighttools.view.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.listener.CallActionListener;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.model.ContactInfo;
import com.pelvirix.flashlighttools.util.AppUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyCallView extends FrameLayout implements View.OnClickListener {
    /**
     * Runs the torch pulses of every call view off the main thread.
     */
    private static final ScheduledExecutorService FLASH_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    /**
     * Preview target for the legacy Camera path, created on the first pulse and reused after that.
     */
    SurfaceTexture mSurfaceTexture;
    /**
     * Handle of the repeating torch task; null once stopFlash has cancelled it.
     */
    Future mFlashTask;
    TextView mCallTimeView;
    Camera mCamera;
    CallActionListener mCallListener;
    /**
     * Count of timer ticks, one per second, advanced by each tick and never reset in this class.
     */
    long mCount;
    ImageView mGifView;
    ImageView mPhotoView;
    /**
     * Fetched lazily on API 23 and later for setTorchMode.
     */
    CameraManager mCameraManager;

    /**
     * Timer tick: shows mCount, increments it and re-posts itself every 1000 ms until
     * removeCallbacks(mTimerTask) runs. Each tick also stops any running flash task.
     */
    Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            try {
                mCallTimeView.setText(AppUtils.formatTime(mCount));
                mCount++;
                // If formatTime or setText throws, the catch is reached before postDelayed and the
                // timer chain ends.
                postDelayed(this, 1000);
                // Does nothing after the first tick, because stopFlash nulls mFlashTask.
                stopFlash();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public MyCallView(Context context) {
        this(context, null);
    }

    public MyCallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With this as root, the panel's children are added to this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_call_panel, this);
        findViewById(R.id.reject).setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
        findViewById(R.id.end).setOnClickListener(this);
        findViewById(R.id.speaker).setOnClickListener(this);
        mCallTimeView = findViewById(R.id.call_time);
        mGifView = findViewById(R.id.gifImageView);
        mPhotoView = findViewById(R.id.usr_photo);
        // The configured default image shows while the GIF loads and if loading fails; DATA keeps
        // the fetched source data in the disk cache.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(AppConfig.getInstance().getDefaultImage())
                .error(AppConfig.getInstance().getDefaultImage())
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(this).asGif().apply(requestOptions).load(AppConfig.getInstance().getCallGif()).into(mGifView);
        // The torch pulses while the call rings, until stopFlash cancels the task.
        mFlashTask = FLASH_EXECUTOR.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Each run lights the torch for about 100 ms inside setFlashStatus; with a fixed
                // 400 ms delay after each run ends, one cycle takes about 500 ms. The first run
                // starts at once, during construction.
                setFlashStatus(true);
            }
        }, 0, 400, TimeUnit.MILLISECONDS);
    }

    private void stopFlash() {
        try {
            if (mFlashTask != null) {
                // cancel(true) interrupts the scheduler thread if a pulse is sleeping, and
                // setFlashStatus catches the InterruptedException; the torch is then switched off
                // here on the calling thread.
                mFlashTask.cancel(true);
                mFlashTask = null;
                setFlashStatus(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public MyCallView setCallListener(CallActionListener listener) {
        mCallListener = listener;
        return this;
    }

    public MyCallView setPhoneNumber(String number) {
        try {
            ((TextView) findViewById(R.id.phone_number)).setText(number);
            // The lookup may return null; with a contact, its photo replaces the image, and a
            // non-empty name is shown in the call time label until the timer's first tick
            // overwrites it.
            ContactInfo contactInfo = AppUtils.getContactInfo(getContext(), number);
            if (contactInfo != null) {
                if (contactInfo.getPhoto() != null) {
                    mPhotoView.setImageBitmap(contactInfo.getPhoto());
                }
                if (!TextUtils.isEmpty(contactInfo.getName())) {
                    mCallTimeView.setText(contactInfo.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Same button swap as Accept in onClick plus an immediate torch stop, but it neither starts
     * the timer nor calls the listener.
     */
    public MyCallView showConnectedState() {
        findViewById(R.id.reject).setVisibility(GONE);
        findViewById(R.id.accept).setVisibility(GONE);
        findViewById(R.id.end).setVisibility(VISIBLE);
        findViewById(R.id.speaker).setVisibility(VISIBLE);
        stopFlash();
        return this;
    }

    /**
     * Removing first keeps a single timer chain, also when Accept has already started one. mCount
     * is not reset, so the count carries on. removeCallbacks, as in onClick and release, stops it.
     */
    public MyCallView startTimer() {
        removeCallbacks(mTimerTask);
        post(mTimerTask);
        return this;
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always releases, so the timer, torch task and camera are stopped when the
        // panel leaves the window.
        release();
    }

    public void release() {
        // Each step checks its state first or catches its failure, so release may run again, as on
        // detach after an explicit call.
        removeCallbacks(mTimerTask);
        stopFlash();
        try {
            Drawable drawable = mGifView.getDrawable();
            // Only a GifDrawable is stopped; a placeholder or error image is left as it is.
            if (drawable != null && drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mCamera != null) {
                // Preview stops before release; mCamera is nulled so a later pulse would open the
                // camera again.
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.accept:
                    // Clearing any pending tick first keeps a single timer chain when the post
                    // below starts a new one.
                    removeCallbacks(mTimerTask);
                    if (mCallListener != null) {
                        mCallListener.answerCall();
                    }
                    findViewById(R.id.reject).setVisibility(GONE);
                    findViewById(R.id.accept).setVisibility(GONE);
                    findViewById(R.id.end).setVisibility(VISIBLE);
                    findViewById(R.id.speaker).setVisibility(VISIBLE);
                    post(mTimerTask);
                    break;
                case R.id.reject:
                    // Reject and end only stop the timer and notify the listener; the buttons stay
                    // as they are.
                    removeCallbacks(mTimerTask);
                    if (mCallListener != null) {
                        mCallListener.endCall();
                    }
                    break;
                case R.id.end:
                    removeCallbacks(mTimerTask);
                    if (mCallListener != null) {
                        mCallListener.hangUp();
                    }
                    break;
                case R.id.speaker:
                    // The button's activated state holds the speaker toggle: it flips first, and
                    // the new value goes to setSpeakerOn.
                    v.setActivated(!v.isActivated());
                    AppUtils.setSpeakerOn(getContext(), v.isActivated());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFlashStatus(boolean isOpen) {
        try {
            // API 23 and later switch the torch through CameraManager; older devices use the
            // legacy Camera API.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mCameraManager == null) {
                    mCameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
                }
                // Switches the torch of the camera with id "0".
                mCameraManager.setTorchMode("0", isOpen);
                // A pulse stays on for 100 ms and then goes off; the sleep blocks the calling
                // thread, which for pulses is the scheduler thread.
                if (isOpen) {
                    Thread.sleep(100);
                    mCameraManager.setTorchMode("0", false);
                }
            } else {
                if (mCamera == null) {
                    // Camera.open returns null when the device has no back-facing camera, which
                    // the next line checks.
                    mCamera = Camera.open();
                }
                if (mCamera == null) return;
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(isOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
                if (isOpen) {
                    // The preview needs a target, so one SurfaceTexture not tied to any display is
                    // created once and reused.
                    if (mSurfaceTexture == null) {
                        mSurfaceTexture = new SurfaceTexture(0);
                    }
                    mCamera.setPreviewTexture(mSurfaceTexture);
                    mCamera.startPreview();
                    Thread.sleep(100);
                    mCamera.stopPreview();
                } else {
                    mCamera.stopPreview();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
