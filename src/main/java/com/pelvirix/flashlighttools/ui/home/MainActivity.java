/*
 * Drives a flashlight screen with three controls: a switch lights or darkens the camera torch, a
 * horizontal gear picker chooses steady light (gear 0), blinking (gears 1 to 9) or an SOS rhythm
 * (gear 10), and a memory card shows RAM use and opens a cleaning screen. From Android 6.0 the
 * torch goes through CameraManager. Below that, a Camera is opened in onResume with a preview on a
 * SurfaceTexture and released in onStop. Blinking and SOS run as one self-rescheduling Runnable,
 * held in pendingTask and posted on the handler from getHandler(); each new pattern cancels the
 * old one first. torchOn mirrors the switch and decides whether a tick may touch the light, while
 * torchLit records what the hardware was last set to.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidx.librarys.view.AdController;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.adapter.GearAdapter;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.ui.base.BaseActivity;
import com.pelvirix.flashlighttools.util.AppUtils;
import com.pelvirix.flashlighttools.view.widget.NoPaddingTextView;
import com.pelvirix.flashlighttools.view.widget.SwitchLayout;
import com.pelvirix.flashlighttools.view.widget.recycler.AutoLocateHorizontalView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 手电筒界面
 *
 * @des 功能设计：
 * 1.关闭，手电筒关闭、闪烁停止
 * 2.1~9，手电筒闪烁渐进加快
 * 3.SOS闪烁： ・・・－－－・・・
 * 4.清理内存跳转前关闭手电筒
 */

public class MainActivity extends BaseActivity {
    @BindView( R.id.switch_layout )
    SwitchLayout switchLayout;
    @BindView( R.id.AutoLocateHorizontalView )
    AutoLocateHorizontalView mAutoLocateHorizontalView;
    @BindView( R.id.tv_gear_number )
    TextView tvGearNumber;
    @BindView( R.id.iv_top_bg )
    ImageView ivTopBg;
    @BindView( R.id.iv_gear_scroll_bg )
    ImageView ivGearScrollBg;
    @BindView( R.id.iv_main_middle )
    ImageView ivMainMiddle;
    @BindView( R.id.tv_residue_memory )
    NoPaddingTextView tvResidueMemory;
    AdController adController;
    //手电筒开关状态-切换
    private Boolean torchOn = false;
    /**
     * Set only after a torch call returns without an exception, so a failed call leaves it
     * unchanged; blink and SOS ticks pick on or off from it.
     */
    private Boolean torchLit = false;//手电筒暗亮切换
    // 清理内存
    private boolean cleaning;
    /**
     * -1 matches no position, so the first selection callback is always handled.
     */
    private int selectedGear = -1;//档位
    /**
     * Cleared by the first pick of gears 1 to 9 and never set back, so a return to gear 0 clicks
     * only after that.
     */
    private boolean atOff = true;//初始在档位0，不播放音效
    /**
     * Counts lit SOS flashes from 1 to 9, and the 3rd, 6th and 9th change the rhythm; blink gears
     * reset it to 0, but choosing SOS keeps its current value.
     */
    private int sosStep;
    private CameraManager cameraManager;
    private String cameraId;//摄像头id
    /**
     * Used only below Android 6.0; null until openCamera succeeds, and again after releaseCamera.
     */
    private Camera camera;
    /**
     * Fetched from the first opened camera and then kept, even after releaseCamera and a reopen.
     */
    private Camera.Parameters cameraParams;
    private SurfaceTexture surfaceTexture;
    /**
     * The one blink or SOS task on the handler; cancelPending unposts and clears it, while clicks
     * only unposts it so it can be posted again later.
     */
    private Runnable pendingTask;
    private BatteryReceiver batteryReceiver;
    /**
     * Posted 60 s after a return from cleaning; until it runs, refreshMemoryUsage leaves the shown
     * percentage alone.
     */
    private Runnable resetCleaningTask = new Runnable() {
        @Override
        public void run() {
            cleaning = false;
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // startAd releases any earlier controller before creating a new one; ad exceptions are
        // printed and do not propagate.
        startAd();
        adView = findViewById( R.id.myAdView );
        adView.load();
    }
    private final void startAd(){
        try {
            releaseAd();
            adController = new AdController( this,false );
            adController.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only a controller that reports itself running.
     */
    private final void stopAd(){
        try {
            if(adController != null && adController.isRunning()){
                adController.stop();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private final void releaseAd(){
        try {
            if(adController != null){
                adController.release();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //onRestart后重新创建广告控制对象
    @Override
    protected void onRestart(){
        super.onRestart();
        stopAd();
        startAd();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    //初始化界面
    @Override
    protected void initView( Bundle savedInstanceState ) {
        // 按1920屏高比例设置尺寸
        ( (LinearLayout.LayoutParams) ivTopBg.getLayoutParams() ).height =
                (int) ( AppUtils.getScreenHeight() / 1920.0F * 122.0F );
        // Heights scale from a 1920 px reference: on a 1280 px screen the top image gets 1280 /
        // 1920 × 122 = 81.3, cast down to 81 px; requestLayout applies the changed params.
        ivTopBg.requestLayout();
        ( (FrameLayout.LayoutParams) ivGearScrollBg.getLayoutParams() ).height =
                (int) ( AppUtils.getScreenHeight() / 1920.0F * 327.0F );
        ivGearScrollBg.requestLayout();
        ( (FrameLayout.LayoutParams) mAutoLocateHorizontalView.getLayoutParams() ).height =
                (int) ( AppUtils.getScreenHeight() / 1920.0F * 300.0F );
        mAutoLocateHorizontalView.requestLayout();
        ( (FrameLayout.LayoutParams) ivMainMiddle.getLayoutParams() ).height =
                (int) ( AppUtils.getScreenHeight() / 1920.0F * 378.0F );
        ivMainMiddle.requestLayout();

        //档位列表
        setupGearList();
        //初始化手电筒的硬件设备
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            //安卓6.0或以上版本开启手电筒
            cameraManager = (CameraManager) this.getSystemService( Context.CAMERA_SERVICE );
            try {
                // The first listed id is taken as the torch camera; with an empty list the caught
                // exception leaves cameraId null.
                cameraId = cameraManager.getCameraIdList()[0];
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            //安卓6.0以下通过Camera预览开启手电筒
            surfaceTexture = new SurfaceTexture( 0 );
        }
        // The switch sets torchOn, which blink and SOS ticks check, so with a pattern running the
        // next tick can change the light again.
        switchLayout.setSwitchListener( new SwitchLayout.SwitchListener() {
            @Override
            public void onSwitchChanged( boolean isOn ) {
                torchOn = isOn;
                if( isOn ) {
                    playClickSound();
                    turnOnTorch();
                } else {
                    playClickSound();
                    turnOffTorch();
                }
            }
        } );
    }

    /**
     * Fills the picker with positions 0 to 31, though only 0 to 10 act as gears.
     */
    private void setupGearList() {
        List<Integer> data = new ArrayList<>();
        for( int i = 0; i < 32; i++ ) {
            data.add( i );
        }
        GearAdapter adapter = new GearAdapter( this, data );
        mAutoLocateHorizontalView.setOnSelectedPositionChangedListener( new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void onSelectedPositionChanged( int pos ) {
                // Positions past 10 and repeat callbacks for the current gear are ignored, so the
                // running pattern keeps going.
                if( pos > 10 || pos < 0 ) {
                    return;
                }
                if( selectedGear == pos ) {
                    return;
                }
                selectedGear = pos;
                AppUtils.logMessage( "pos:" + pos );
                if( pos <= 9 ) {
                    //档位0-9
                    tvGearNumber.setTextSize( 26 );
                    tvGearNumber.setText( String.valueOf( pos ) );
                    // Gear 0 stops any pattern and leaves the torch steady, lit or dark as the
                    // switch says.
                    if( pos == 0 ) {//档位0
                        if( !atOff ) {
                            playClickSound();
                        }
                        cancelPending();
                        if( torchOn ) {
                            //开关正常开启
                            turnOnTorch();
                        } else {
                            turnOffTorch();
                        }
                    } else {//档位1-9
                        atOff = false;
                        playClickSound();
                        sosStep = 0;
                        // The half-period falls as the gear rises: 1100 - pos × 100 gives 1000 ms
                        // at gear 1 and 200 ms at gear 9. Each tick toggles the light, so one full
                        // blink takes twice that.
                        getHandler().post( createBlinkTask( 1100 - pos * 100 ) );
                    }
                } else {//档位10 -》SOS
                    playClickSound();
                    tvGearNumber.setTextSize( 16 );
                    tvGearNumber.setText( "SOS" );
                    // Starts the SOS cycle with 200 ms ticks; createSosTask cancels the earlier
                    // pattern before this post.
                    getHandler().post( createSosTask( 200 ) );
                }
            }
        } );
        mAutoLocateHorizontalView.setAdapter( adapter );
    }

    //档位1-9 闪烁
    private Runnable createBlinkTask( final long periodMillis ) {
        // The task reposts itself every period even while the switch is off and toggles only when
        // torchOn is true, so turning the switch on resumes blinking without a new gear pick.
        sosStep = 0;
        cancelPending();
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if( torchOn ) {
                    if( torchLit ) {
                        turnOffTorch();
                    } else {
                        turnOnTorch();
                    }
                }
                getHandler().postDelayed( this, periodMillis );
            }
        };
        // Stored in pendingTask as well as returned, so cancelPending can unpost it later.
        return pendingTask;
    }

    //档位10 sos指示灯
    private Runnable createSosTask( final long singleFlashDuration ) {
        cancelPending();
        // Each tick darkens a lit torch, or lights a dark one and counts it; with torchOn false it
        // only reposts. Trace from 200 ms: lit 1, dark, lit 2, dark, lit 3, then flashPattern(200,
        // 600, 1000) ends that flash after 200 ms and waits 1 s. Flashes 4 to 6 then use 600 ms
        // ticks, flashes 7 to 9 use 200 ms ticks, and a 2 s pause follows.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                if( torchOn ) {
                    if( torchLit ) {
                        turnOffTorch();
                    } else {
                        turnOnTorch();
                        ++sosStep;
                        //3次短闪后转为长闪
                        if( sosStep == 3 ) {
                            flashPattern( 200, 600, 1000 );
                            // Returning here skips the repost, because flashPattern now owns the
                            // schedule.
                            return;
                        } else if( sosStep == 6 ) {
                            //3次长闪后转为短闪
                            flashPattern( 600, 200, 1000 );
                            return;
                        } else if( sosStep == 9 ) {
                            //再3次短闪后停顿2秒重新开始
                            sosStep = 0;
                            flashPattern( 200, 200, 2000 );
                            return;
                        }
                    }
                }
                getHandler().postDelayed( this, singleFlashDuration );
            }
        };
        return pendingTask;
    }

    /**
     * Keeps the current flash lit for waitMillis, through a pending task on the handler, before
     * turning it off. A new SOS task then starts after pauseMillis.
     */
    private void flashPattern( int waitMillis, final int singleFlashDuration, final int pauseMillis ) {
        // Removes the SOS task that called in, so only this runnable is pending.
        cancelPending();
        pendingTask = new Runnable() {
            @Override
            public void run() {
                turnOffTorch();
                cancelPending();
                // createSosTask runs when this runnable fires and stores the new task in
                // pendingTask before the pause, so a gear change during the pause can still cancel
                // it.
                getHandler().postDelayed( createSosTask( singleFlashDuration ), pauseMillis );
            }
        };
        getHandler().postDelayed( pendingTask, waitMillis );
    }

    /**
     * Does nothing when no task is pending; afterwards pendingTask stays null until the next
     * pattern is built.
     */
    private void cancelPending() {
        if( pendingTask != null ) {
            getHandler().removeCallbacks( pendingTask );
            pendingTask = null;
        }
    }

    //电量监听
    private class BatteryReceiver extends BroadcastReceiver {
        /**
         * Registered in onResume and unregistered in onPause, so it hears battery broadcasts only
         * while the screen is resumed.
         */
        @Override
        public void onReceive( Context context, Intent intent ) {
            if( Intent.ACTION_BATTERY_CHANGED.equals( intent.getAction() ) ) {
                intent.getIntExtra( BatteryManager.EXTRA_LEVEL, 0 );
            }
        }
    }

    @OnClick( {R.id.iv_setting, R.id.rl_clean_memory} )
    void clicks( View view ) {
        switch( view.getId() ) {
            case R.id.iv_setting:
                SettingActivity.start( this );
                break;
            case R.id.rl_clean_memory:
                // Set before the cleaning screen starts, so onStop keeps the camera and
                // refreshMemoryUsage keeps the shown value.
                cleaning = true;
                // A blink or SOS task is held back so it cannot relight the torch; onActivityResult
                // posts it again.
                getHandler().removeCallbacks( pendingTask );
                // Passes the percentage last measured by refreshMemoryUsage; the torch then goes
                // dark while torchOn keeps the switch state.
                CleanMemoryActivity.start( this, memoryPercent );
                turnOffTorch();
                break;
        }
    }

    //开启闪光灯
    private void turnOnTorch() {
        // Below Android 6.0 this needs camera and cameraParams from openCamera; without them the
        // exception is caught and torchLit keeps its old value.
        try {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                cameraManager.setTorchMode( cameraId, true );
                torchLit = true;
            } else {
                cameraParams.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH );
                camera.setParameters( cameraParams );
                torchLit = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //关闭闪光灯
    private void turnOffTorch() {
        try {
            // The pre-6.0 branch does nothing while the camera is closed, and torchLit then keeps
            // its old value.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                cameraManager.setTorchMode( cameraId, false );
                torchLit = false;
            } else if( camera != null ) {
                cameraParams.setFlashMode( Camera.Parameters.FLASH_MODE_OFF );
                camera.setParameters( cameraParams );
                torchLit = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void playClickSound() {
        // Sound plays only when the voice switch of the settings is on (1). Each click gets its own
        // player, released when it finishes.
        if( AppConfig.getInstance().getVoiceState() == 1 ) {
            //播放音频
            MediaPlayer player = MediaPlayer.create( this, R.raw.kick2 );
            player.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion( MediaPlayer mp ) {
                    mp.release();
                }
            } );
            player.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册广播接收者，监听电量情况
        IntentFilter filter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
        // A new receiver is made on every resume and unregistered in onPause, which keeps
        // registrations paired.
        batteryReceiver = new BatteryReceiver();
        registerReceiver( batteryReceiver, filter );
        //刷新内存使用情况
        refreshMemoryUsage();

        // Reopens the camera released in onStop; from Android 6.0 this does nothing.
        openCamera();
    }

    private void openCamera() {
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            try {
                // Opens at most once until releaseCamera, starting a preview on the texture made
                // in initView.
                if( camera == null ) {
                    camera = Camera.open();
                    camera.setPreviewTexture( surfaceTexture );
                    camera.startPreview();
                }
                //获取camera参数
                if( cameraParams == null ) {
                    cameraParams = camera.getParameters();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //注销广播接收者，监听电量情况
        unregisterReceiver( batteryReceiver );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera stays open while the switch is on or a clean is under way, so the torch can
        // stay lit behind other screens; otherwise it is released here and reopened in onResume.
        if( !torchOn && !cleaning ) {
            releaseCamera();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down everything the screen started: the camera, the pattern task, the cleaning
        // reset and the ad controller.
        releaseCamera();
        cancelPending();
        getHandler().removeCallbacks( resetCleaningTask );
        releaseAd();
    }

    private void releaseCamera() {
        if( camera != null ) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //清理内存返回再次开启手电筒
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Neither requestCode nor resultCode is checked.
        super.onActivityResult( requestCode, resultCode, data );
        //清理内存返回开启
        if( torchOn ) {
            turnOnTorch();
        }
        if( pendingTask != null ) {
            getHandler().post( pendingTask );
        }
        //清理后内存使用百分比
        Random random = new Random();
        // Shows a random 30 to 34 after cleaning, since nextInt(5) returns 0 to 4.
        tvResidueMemory.setText( String.valueOf( random.nextInt( 5 ) + 30 ) );

        //清理完成60秒之内不再刷新内存使用情况
        getHandler().removeCallbacks( resetCleaningTask );
        // Removing first keeps a single pending reset, so the 60 s count restarts from the latest
        // return; the onResume that follows still sees cleaning true and keeps this value.
        getHandler().postDelayed( resetCleaningTask, 60 * 1000 );
    }

    /**
     * Used share of RAM as a whole percent, shown on the card and handed to the cleaning screen.
     */
    private int memoryPercent;

    /**
     * The annotation covers MemoryInfo.totalMem, which needs API 16.
     */
    @TargetApi( Build.VERSION_CODES.JELLY_BEAN )
    private void refreshMemoryUsage() {
        //内存使用情况
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
        am.getMemoryInfo( outInfo );
        // Skipped while cleaning is true, so the post-clean number stays. Example: totalMem 4 GB
        // and availMem 1 GB give 3 / 4 × 100 = 75.
        if( !cleaning ) {
            //内存使用百分比
            memoryPercent =
                    (int) ( ( outInfo.totalMem - outInfo.availMem ) / (double) outInfo.totalMem * 100 );
            //内存使用百分比
            tvResidueMemory.setText( String.valueOf( memoryPercent ) );
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}
