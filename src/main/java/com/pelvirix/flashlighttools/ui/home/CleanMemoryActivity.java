/*
 * Runs a memory-clean screen. On start it kills background processes, then loops a spin-and-pulse
 * animation on the clean icon while a countdown lowers the shown percentage until the value
 * reaches 32. When the countdown ends, a full-screen ad is shown if it is ready, and closing it
 * finishes the activity; otherwise the activity finishes at once. onDestroy stops the animations,
 * the countdown task and the ad.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import butterknife.BindView;

import com.androidx.librarys.callback.NoOpAdListener;
import com.androidx.librarys.view.FullScreenAd;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.ui.base.BaseActivity;
import com.pelvirix.flashlighttools.view.widget.NoPaddingTextView;

import java.util.List;

public class CleanMemoryActivity extends BaseActivity {

    @BindView(R.id.iv_clean)
    ImageView ivClean;
    @BindView(R.id.tv_memory_percent)
    NoPaddingTextView tvMemoryPercent;

    private AnimationSet scaleUpSet;
    private AnimationSet scaleDownSet;
    private int percent;
    private Runnable countdownTask;
    FullScreenAd fullScreenAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts here, but readiness is checked only when the countdown ends.
        fullScreenAd = new FullScreenAd(this, false);
        fullScreenAd.setAdListener(new NoOpAdListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        fullScreenAd.load();
    }

    /**
     * Launches for a result with request code 1, passing the value under the residueMemory key
     * that handleIntent reads.
     */
    public static void start(Activity activity, int memoryUsage) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra("residueMemory", memoryUsage);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Read before any views exist, per BaseActivity's order; a missing extra starts the count
        // at 80.
        percent = intent.getIntExtra("residueMemory", 80);//先假设80
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_memory;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startAnimations();
    }

    @Override
    protected void onDestroy() {
        // Canceling a running set can fire its end callback. By then super.onDestroy has unbound
        // the views, so ivClean is null and the listener does not start the other set.
        super.onDestroy();
        if (scaleUpSet != null) {
            scaleUpSet.cancel();
        }
        if (scaleDownSet != null) {
            scaleDownSet.cancel();
        }
        getHandler().removeCallbacks(countdownTask);
        fullScreenAd.destroy();
    }

    private void startAnimations() {
        killBackgroundApps();
        tvMemoryPercent.setText(String.valueOf(percent));
        // The two sets alternate without end, because each one's end starts the other. Each cycle
        // is 600 ms of growing from 1x to 1.5x, then 600 ms of shrinking back, with one full turn
        // in each half.
        scaleUpSet = new AnimationSet(true);
        scaleDownSet = new AnimationSet(true);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // One rotation instance is shared by both sets; pivots at 0.5 of the view's own size keep
        // the spin and the scale centered.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleUp = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ScaleAnimation scaleDown = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpSet.addAnimation(rotateAnimation);
        scaleUpSet.addAnimation(scaleUp);
        scaleUpSet.setInterpolator(linearInterpolator);
        scaleUpSet.setDuration(600);
        scaleUpSet.setFillAfter(true);//动画播放完毕后，停在结束状态
        ivClean.startAnimation(scaleUpSet);

        scaleDownSet.addAnimation(rotateAnimation);
        scaleDownSet.addAnimation(scaleDown);
        scaleDownSet.setInterpolator(linearInterpolator);
        scaleDownSet.setDuration(600);
        scaleDownSet.setFillAfter(true);//动画播放完毕后，停在结束状态

        scaleUpSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ivClean != null && scaleDownSet != null) {
                    ivClean.startAnimation(scaleDownSet);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleDownSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ivClean != null && scaleUpSet != null) {
                    ivClean.startAnimation(scaleUpSet);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        countdownTask = new Runnable() {
            @Override
            public void run() {
                // Shows the current value, then decrements it. Starting from 80, the values 80
                // down to 40 are each followed by 90 ms and 39 down to 34 by 180 ms; 33 is the
                // last value shown before percent reaches 32 and the task stops.
                tvMemoryPercent.setText(String.valueOf(percent--));
                // A start value of 33 or less stops right after its first display.
                if (percent <= 32) {//剩余内存32%
                    getHandler().removeCallbacks(this);
                    if (fullScreenAd.isReady()) {
                        fullScreenAd.show();
                    } else {
                        finish();
                    }
                } else {
                    if (percent <= 38) {
                        getHandler().postDelayed(this, 180);
                    } else {
                        getHandler().postDelayed(this, 90);
                    }
                }
            }
        };
        // Posting delays the first tick until after onCreate returns, when fullScreenAd has
        // been created.
        getHandler().post(countdownTask);
    }

    private void killBackgroundApps() {
        // 获取ActivityManager
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 获得系统里正在运行的所有进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return;
        }
        // 遍历运行中的进程
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            // 进程信息
            ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcesses
                    .get(i);
            String[] packageNames = appProcessInfo.pkgList;
            // 通过KillBackgroundProcesses(String
            // packageName)杀死后台进程：注意android.permission.KILL_BACKGROUND_PROCESSES权限
            if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                for (int j = 0; j < packageNames.length; j++) {
                    activityManager.killBackgroundProcesses(packageNames[j]);
                }
            }
        }
    }

}
