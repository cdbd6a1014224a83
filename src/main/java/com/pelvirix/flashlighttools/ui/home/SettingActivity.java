/*
 * Settings screen for two on/off flags kept in the AppConfig singleton, voice and call show, where
 * 1 means on. Below Android 6.0 the call-show icon toggles the flag, starts or stops MyCallService
 * and shows or hides the row that opens SelectCallShowBgActivity; from 6.0 on that icon becomes an
 * arrow and the row instead opens the system default-apps settings. onPause copies each flag into
 * the "user_config" preferences only when it differs from the stored value. onCreate binds the
 * views and loads an ad.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.util.PreferenceUtils;
import com.pelvirix.flashlighttools.service.MyCallService;
import com.pelvirix.flashlighttools.ui.base.BaseTitleBarActivity;

public class SettingActivity extends BaseTitleBarActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, SettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected String getTitleText() {
        return "Setting Up";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @BindView(R.id.iv_voice_switch)
    ImageView ivVoiceSwitch;
    @BindView(R.id.iv_open_call_show)
    ImageView ivOpenCallShow;
    @BindView(R.id.rl_open_call_show)
    RelativeLayout rlOpenCallShow;
    @BindView(R.id.rl_set_call_reminder)
    RelativeLayout rlSetCallReminder;
    @BindView(R.id.tv_open_call_show)
    TextView tvOpenCallShow;
    /**
     * One intent is used for both starting and stopping, so both calls address MyCallService.
     */
    private Intent serviceIntent;

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        titleBar.setBgColor(R.color.blue_4EBFB9);
        // Built before the branch below, which starts or stops the service with it.
        serviceIntent = new Intent(SettingActivity.this, MyCallService.class);
        //加载声音状态
        if (AppConfig.getInstance().getVoiceState() == 1) {
            ivVoiceSwitch.setImageResource(R.drawable.icon_voice_switch_on);
        } else {
            ivVoiceSwitch.setImageResource(R.drawable.icon_voice_switch_off);
        }
        //加载来电秀状态
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tvOpenCallShow.setText("Open Call Show");
            if (AppConfig.getInstance().getCallShowState() == 1) {
                rlSetCallReminder.setVisibility(View.VISIBLE);
                ivOpenCallShow.setImageResource(R.drawable.icon_voice_switch_on);
                startService(serviceIntent);
            } else {
                rlSetCallReminder.setVisibility(View.GONE);
                ivOpenCallShow.setImageResource(R.drawable.icon_voice_switch_off);
                stopService(serviceIntent);
            }
        } else {
            // This branch leaves rlSetCallReminder's visibility as the layout sets it.
            tvOpenCallShow.setText("Select Call Show Application");
            ivOpenCallShow.setImageResource(R.drawable.icon_go_white_arrows);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A single handler serves five views and dispatches on the clicked id.
     */
    @OnClick({R.id.iv_open_call_show, R.id.iv_voice_switch, R.id.rl_set_call_reminder, R.id.rl_open_call_show, R.id.rl_set_about})
    void clicks(View v) {
        switch (v.getId()) {
            // From API 23 on a tap on this icon does nothing; the rl_open_call_show row handles
            // that case.
            case R.id.iv_open_call_show:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Flips the flag: 1 becomes 0, hiding the row and stopping the service; any
                    // other value becomes 1, showing the row and starting the service.
                    if (AppConfig.getInstance().getCallShowState() == 1) {
                        rlSetCallReminder.setVisibility(View.GONE);
                        stopService(serviceIntent);
                        AppConfig.getInstance().setCallShowState(0);
                        ivOpenCallShow.setImageResource(R.drawable.icon_voice_switch_off);
                    } else {
                        rlSetCallReminder.setVisibility(View.VISIBLE);
                        startService(serviceIntent);
                        AppConfig.getInstance().setCallShowState(1);
                        ivOpenCallShow.setImageResource(R.drawable.icon_voice_switch_on);
                    }
                }
                break;
            case R.id.rl_set_about:
                break;
            case R.id.iv_voice_switch:
                if (AppConfig.getInstance().getVoiceState() == 1) {
                    AppConfig.getInstance().setVoiceState(0);
                    ivVoiceSwitch.setImageResource(R.drawable.icon_voice_switch_off);
                } else {
                    AppConfig.getInstance().setVoiceState(1);
                    ivVoiceSwitch.setImageResource(R.drawable.icon_voice_switch_on);
                }
                break;
            case R.id.rl_set_call_reminder:
                SelectCallShowBgActivity.start(SettingActivity.this);
                break;
            case R.id.rl_open_call_show:
                // Below API 23 a tap on the row itself is ignored, and the icon does the toggling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences preferences = PreferenceUtils.getPreferences("user_config");
        // Missing keys read as 0, so an off flag is not written when nothing was stored yet; for
        // example, stored 0 with voice state 1 writes 1, while stored 0 with state 0 writes
        // nothing.
        int isOpenVoice = preferences.getInt("is_open_voice", 0);
        int isOpenCallShow = preferences.getInt("is_open_call_show", 0);
        if (isOpenVoice != AppConfig.getInstance().getVoiceState()) {
            preferences.edit().putInt("is_open_voice", AppConfig.getInstance().getVoiceState()).apply();
        }
        if (isOpenCallShow != AppConfig.getInstance().getCallShowState()) {
            preferences.edit().putInt("is_open_call_show", AppConfig.getInstance().getCallShowState()).apply();
        }
    }

    /**
     * Binds the annotated fields with ButterKnife.bind, then loads an ad into the view with id
     * myAdView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        adView = findViewById(R.id.myAdView);
        adView.loadAd();
    }

}
