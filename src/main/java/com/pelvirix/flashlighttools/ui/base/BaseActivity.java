/*
 * Common base for the app's activities. Its onCreate makes the status bar translucent, locks
 * portrait orientation, registers the activity in ActivityStack and passes the launch intent to
 * handleIntent. It then inflates the layout from getLayoutId and binds views with ButterKnife
 * before calling initView. onDestroy undoes the registration and the binding, and onResume and
 * onPause report to AnalyticsAgent.
 */
package com.pelvirix.flashlighttools.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.analytics.agent.AnalyticsAgent;
import com.androidx.librarys.view.MyAdView;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.util.ActivityStack;
import com.pelvirix.flashlighttools.util.AppUtils;

/**
 * Activity基类
 * 做一些公共处理
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;
    private long lastBackPressTime;
    private Handler handler;
    protected MyAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为纵屏
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Runs before setContentView and binding, so an override may read extras into fields
            // but must not touch views.
            handleIntent(intent);
        }
        // A subclass that returns 0 gets no content view from here.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        unbinder = ButterKnife.bind(this);
        // Called after binding, so the bound view fields are already set.
        initView(savedInstanceState);
    }

    /**
     * Created lazily on the main looper and shared by all tasks this activity posts.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (adView != null) {
            adView.refresh();
        }
    }

    protected void handleBackPress() {
        // Two presses within 2000 ms exit: presses at t and t+1500 ms exit through ActivityStack,
        // while presses at t and t+2500 ms each only record the time and show the tip. The first
        // press always shows the tip, because lastBackPressTime starts at 0.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            AppUtils.showToast(R.string.exit_tip);
        } else {
            ActivityStack.getInstance().exitApp();
        }
    }

    protected abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The default does nothing; subclasses override it to read their extras.
     */
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
    }

    protected abstract int getLayoutId();
}
