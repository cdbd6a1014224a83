/*
 * Tests for the settings screen: the title bar, the voice switch, and a call-show row whose
 * behaviour depends on the SDK level. Settings persist through AppConfig. Tests clear the
 * singleton after pausing or leaving the screen, so the next getInstance reads what was stored and
 * shows what the screen saved. Tests that need the below-Android-6 path lower SDK_INT by
 * reflection, and tearDown restores the captured level.
 */
package com.pelvirix.flashlighttools.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.service.MyCallService;
import com.pelvirix.flashlighttools.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static int imageOf(SettingActivity activity, int id) {
        // Returns the drawable resource id the image view's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap; idling lets ButterKnife's debouncing take the next tap. */
    private static void click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen, clicks the views in turn and leaves it; then settings load anew. */
    private static SettingActivity openClickAndLeave(int... ids) {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        for (int id : ids) {
            click(controller.get(), id);
        }
        // Destroying the screen pauses it first, which stores the settings; AppConfig is then
        // cleared so the next read loads them. The returned activity is already destroyed, but its
        // views can still be read.
        controller.pause().stop().destroy();
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        return controller.get();
    }

    @Test
    public void titleBarShowsTheTitleOnBlueAndBackFinishes() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Setting Up", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        ImageView background = activity.findViewById(R.id.iv_bg);
        assertEquals(activity.getResources().getColor(R.color.blue_4EBFB9),
                ((ColorDrawable) background.getDrawable()).getColor());
        // The status-bar spacer is as tall as the status bar.
        assertEquals(AppUtils.getStatusBarHeight(),
                activity.findViewById(R.id.view_status_bar_bg).getLayoutParams().height);
        click(activity, R.id.iv_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voiceSwitchFlipsItsImageAndIsStoredOnPause() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals(R.drawable.icon_voice_switch_off, imageOf(activity, R.id.iv_voice_switch));
        click(activity, R.id.iv_voice_switch);
        assertEquals(R.drawable.icon_voice_switch_on, imageOf(activity, R.id.iv_voice_switch));
        // Pausing stores the switched value, and the cleared AppConfig then reads it back as 1.
        controller.pause();
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        assertEquals(1, AppConfig.getInstance().getVoiceState());
    }

    @Test
    public void belowAndroid6CallShowSwitchRunsTheOverlayServiceAndShowsTheReminderRow() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        Application application = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Open Call Show", ((TextView) activity.findViewById(R.id.tv_open_call_show)).getText().toString());
        // The reminder row stays hidden while call show is off.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_set_call_reminder).getVisibility());

        click(activity, R.id.iv_open_call_show);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_set_call_reminder).getVisibility());
        assertEquals(R.drawable.icon_voice_switch_on, imageOf(activity, R.id.iv_open_call_show));
        // Switching call show on below Android 6 starts MyCallService, and switching it off stops
        // it.
        assertEquals(MyCallService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());

        click(activity, R.id.iv_open_call_show);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_set_call_reminder).getVisibility());
        assertEquals(MyCallService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void voiceAndCallShowSettingsSurviveANewLoadIndependently() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // Each round flips one setting and leaves the other alone. In the third round voice goes
        // back to 0 while call show stays 1, so the reopened screen shows the reminder row.
        openClickAndLeave(R.id.iv_voice_switch);
        assertEquals(1, AppConfig.getInstance().getVoiceState());
        assertEquals(0, AppConfig.getInstance().getCallShowState());

        openClickAndLeave(R.id.iv_open_call_show);
        assertEquals(1, AppConfig.getInstance().getVoiceState());
        assertEquals(1, AppConfig.getInstance().getCallShowState());

        SettingActivity reopened = openClickAndLeave(R.id.iv_voice_switch);
        assertEquals(0, AppConfig.getInstance().getVoiceState());
        assertEquals(1, AppConfig.getInstance().getCallShowState());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.rl_set_call_reminder).getVisibility());
    }

    @Test
    public void fromAndroid6CallShowRowOpensDefaultAppsAndReminderRowOpensThePicker() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Select Call Show Application",
                ((TextView) activity.findViewById(R.id.tv_open_call_show)).getText().toString());
        // From Android 6 the row shows an arrow instead of a switch image.
        assertEquals(R.drawable.icon_go_white_arrows, imageOf(activity, R.id.iv_open_call_show));

        click(activity, R.id.rl_open_call_show);
        assertEquals("android.settings.MANAGE_DEFAULT_APPS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.iv_open_call_show);
        // Tapping the arrow icon itself starts nothing; only the row opens the default-apps
        // settings.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        click(activity, R.id.rl_set_call_reminder);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCallShowBgActivity.class.getName(), picker.getComponent().getClassName());
    }
}
