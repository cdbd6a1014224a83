/*
 * Robolectric tests that drive the home screen as a user would: dragging the switch knob,
 * scrolling the gear dial, pressing back and tapping the memory-clean row. Each test then reads
 * the torch state of camera "0" from the shadow CameraManager. setUp gives every test the same
 * start: a fresh AppConfig, a paused Choreographer, one camera, memory fixed at 350 of 1000
 * available, and a record of each MediaPlayer created. launch() must run before any helper that
 * reads activity. Timing checks rest on the main looper clock: torchChanges steps it 10 ms at a
 * time and records when the torch flips, and gaps and assertPeriod turn those times into
 * intervals.
 */
package com.pelvirix.flashlighttools.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Captured when the test instance is built, so tearDown can put back the real SDK_INT after a
     * test lowers it through reflection; later tests then see the original level.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private CameraManager cameraManager;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Filled by the create listener with one shadow per MediaPlayer built, in creation order. The
     * click-sound test counts entries to tell whether a sound played. JUnit builds a new test
     * instance per test, so the list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared so the next getInstance builds AppConfig afresh from preferences instead of
        // reusing the object from an earlier test.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        // Frames come with the clock, so the clean screen's endless icon animation can't spin idle().
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" with default characteristics; torch() reads the torch mode of this
        // id.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // 350 of 1000 bytes available means (1000 - 350) / 1000 = 65 percent used, which is the
        // "65" the memory tests expect.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 1000;
        memoryInfo.availMem = 350;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // Every data source reports a 60 ms duration and no preparation delay, so players can be
        // prepared and started without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Removed so the static listener stops adding to this instance's list once the test is
        // over.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private void launch() {
        // setup() runs the activity through create, start and resume and makes it visible; the 100
        // ms idle then runs the layout and other work it posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    private static void idle(long millis) {
        // Advances the main looper clock by the given time and runs every task due within it;
        // idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private boolean torch() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    private TextView gearNumber() {
        return activity.findViewById(R.id.tv_gear_number);
    }

    /** Drags the switch knob by dy pixels (negative is up) and lets go. */
    private void dragKnob(int dy) {
        View knob = activity.findViewById(R.id.iv_btn);
        // All three events share one down time; the knob moves from y 30 to 30 + dy, so the travel
        // is exactly dy pixels.
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 30, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 30 + dy, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 30 + dy, 0));
        // Runs whatever the release posted, so the torch can be read right after the call returns.
        idle(0);
    }

    private void switchOn() {
        // 60 pixels up is far enough to switch on, while the 20-pixel drag in the short-drag test
        // snaps back.
        dragKnob(-60);
    }

    /** Scrolls the gear dial by whole items and waits for it to settle. */
    private void scrollDial(int items) {
        RecyclerView dial = activity.findViewById(R.id.AutoLocateHorizontalView);
        // Uses the first visible child's width as the item width, which holds only while all items
        // are equally wide; scrollDial(3) moves three such widths.
        dial.smoothScrollBy(items * dial.getChildAt(0).getWidth(), 0);
        // 3000 ms covers the smooth scroll and any snapping that follows it.
        idle(3000);
    }

    /** Times, in ms from the start, at which the torch changed during the given span. */
    private List<Long> torchChanges(long spanMillis) {
        List<Long> changes = new ArrayList<>();
        // Samples every 10 ms, so each recorded time is a multiple of 10 and marks the end of the
        // step in which the torch flipped; a 3300 ms span gives 330 samples.
        boolean last = torch();
        for (long t = 10; t <= spanMillis; t += 10) {
            idle(10);
            if (torch() != last) {
                last = torch();
                changes.add(t);
            }
        }
        return changes;
    }

    private static List<Long> gaps(List<Long> times) {
        List<Long> gaps = new ArrayList<>();
        // n change times give n - 1 gaps; an empty or single-entry list gives no gaps.
        for (int i = 1; i < times.size(); i++) {
            gaps.add(times.get(i) - times.get(i - 1));
        }
        return gaps;
    }

    private static void assertPeriod(long halfPeriod, List<Long> changes) {
        List<Long> gaps = gaps(changes);
        // At least two gaps (three changes) are needed, so a single lucky gap can't pass. Every
        // gap must equal halfPeriod exactly, because each on phase and each off phase lasts half a
        // period; at gear 3 that is 800 ms on, then 800 ms off.
        assertTrue(gaps.size() >= 2);
        assertEquals(Collections.nCopies(gaps.size(), halfPeriod), gaps);
    }

    @Test
    public void draggingTheKnobUpAndDownTurnsTheTorchOnAndOff() {
        launch();
        assertFalse(torch());
        switchOn();
        assertTrue(torch());
        dragKnob(60);
        assertFalse(torch());
    }

    @Test
    public void aShortDragSnapsBackAndLeavesTheTorchOff() {
        launch();
        dragKnob(-20);
        assertFalse(torch());
    }

    @Test
    public void gearDialListsGearsSosAndBlanksAndStartsAtGearZero() {
        launch();
        RecyclerView dial = activity.findViewById(R.id.AutoLocateHorizontalView);
        // Position 10 holds SOS and position 15 holds a blank, as the scrolls below check.
        assertEquals(32, dial.getAdapter().getItemCount());
        assertEquals("0", gearNumber().getText().toString());
        TextView first = (TextView) dial.getChildAt(0);
        assertEquals("0", first.getText().toString());
        // The first item starts centred in the dial.
        assertEquals(dial.getWidth() / 2, (first.getLeft() + first.getRight()) / 2);
        scrollDial(10);
        assertEquals("SOS", gearNumber().getText().toString());
        scrollDial(5);
        assertEquals("", ((TextView) dial.findViewHolderForAdapterPosition(15).itemView).getText().toString());
    }

    @Test
    public void gearsBlinkFasterAsTheyRiseAndGearZeroHoldsTheLightSteady() {
        launch();
        switchOn();
        scrollDial(3);
        assertEquals("3", gearNumber().getText().toString());
        // In 3300 ms at 800 ms per phase, changes fall near 800, 1600, 2400 and 3200, which gives
        // three equal gaps.
        assertPeriod(800, torchChanges(3300));
        scrollDial(6);
        assertEquals("9", gearNumber().getText().toString());
        assertPeriod(200, torchChanges(1100));
        // Scrolling back to gear 0 must leave the torch lit and steady, with no flips at all.
        scrollDial(-9);
        assertEquals("0", gearNumber().getText().toString());
        assertTrue(torch());
        assertTrue(torchChanges(2000).isEmpty());
    }

    @Test
    public void blinkingLeavesTheLightAloneWhileTheSwitchIsOff() {
        launch();
        // The dial moves to gear 5 while the switch is still off; the torch must stay off and
        // never flip.
        scrollDial(5);
        assertTrue(torchChanges(2000).isEmpty());
        assertFalse(torch());
    }

    @Test
    public void sosGearFlashesThreeShortThenLongFlashes() {
        launch();
        switchOn();
        scrollDial(10);
        assertEquals("SOS", gearNumber().getText().toString());
        List<Long> gaps = gaps(torchChanges(4000));
        // Short flashes are 200 ms on and off; the third stays lit its 200 ms too, then the pattern
        // pauses 1000 ms and turns to 600 ms flashes.
        assertEquals(Long.valueOf(200), gaps.get(0));
        assertEquals(Long.valueOf(200), gaps.get(1));
        assertTrue(gaps.contains(1000L));
        assertTrue(gaps.contains(600L));
    }

    @Test
    public void aGearReportedPastSosChangesNothing() {
        launch();
        switchOn();
        scrollDial(3);
        // Twelve more items from gear 3 lands on position 15, a blank past SOS. The number stays
        // "3" and blinking keeps its 800 ms phases.
        scrollDial(12);
        assertEquals("3", gearNumber().getText().toString());
        assertPeriod(800, torchChanges(2500));
    }

    @Test
    public void clickSoundPlaysOnlyWithTheVoiceSwitchOn() {
        launch();
        switchOn();
        scrollDial(2);
        // The voice setting is off by default, so switching on and changing gear create no player.
        assertTrue(players.isEmpty());
        controller.pause().stop().destroy();

        // Stores voice on and clears AppConfig so the next launch reads the new value.
        PreferenceUtils.getPreferences("user_config").edit().putInt("is_open_voice", 1).commit();
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        launch();
        assertTrue("the first layout at gear 0 makes no sound", players.isEmpty());
        switchOn();
        // Switching on plays the kick2 sound once, and the gear change below adds a second player.
        assertEquals(1, players.size());
        assertEquals(R.raw.kick2, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        scrollDial(2);
        assertEquals(2, players.size());
    }

    /** Below Android 6 the torch runs through a camera that another app may hold. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Makes every Camera.open fail as it would if the camera service refused the
            // connection.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraHeldByAnotherAppLeavesTheScreenUpBelowAndroid6() {
        // SDK_INT is lowered to 22 for the below-Android-6 path; the test passes if switching on
        // leaves the activity running and still showing its figure.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        launch();
        switchOn();
        assertEquals("65", ((TextView) activity.findViewById(R.id.tv_residue_memory)).getText().toString());
    }

    @Test
    public void memoryFigureShowsTheUsedPercent() {
        launch();
        assertEquals("65", ((TextView) activity.findViewById(R.id.tv_residue_memory)).getText().toString());
    }

    @Test
    public void backTwiceClosesEveryOpenActivity() {
        launch();
        // A settings screen is opened on top so the test can check that the second back press also
        // finishes it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.onBackPressed();
        // The first back press only shows the exit tip and keeps the activity open.
        assertEquals(activity.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cleanMemoryCountsDownThenHandsBackAndRelightsTheTorch() {
        // One cached background process with a package name gives the clean screen something to
        // clear; getBackgroundPackage later reports the package it was asked to kill.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        background.pkgList = new String[]{"com.example.idle"};
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(background));
        launch();
        switchOn();

        activity.findViewById(R.id.rl_clean_memory).performClick();
        idle(0);
        // Tapping the clean row turns the torch off before the clean screen is started for a
        // result.
        assertFalse(torch());
        Intent cleanIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(65, cleanIntent.getIntExtra("residueMemory", 0));

        ActivityController<CleanMemoryActivity> cleanController =
                Robolectric.buildActivity(CleanMemoryActivity.class, cleanIntent).setup();
        CleanMemoryActivity clean = cleanController.get();
        TextView percent = clean.findViewById(R.id.tv_memory_percent);
        assertEquals("65", percent.getText().toString());
        assertNotNull(clean.findViewById(R.id.iv_clean).getAnimation());
        assertEquals("com.example.idle", shadowOf(activityManager).getBackgroundPackage());
        // Each figure stays 90 ms, and 180 ms from 39 down; 33 is the last and ends the screen. The
        // first tick is not timed: it follows the first frame.
        int shownFigure = 65;
        // A value of -1 means the first change is not timed, since it follows the first frame
        // rather than a timer.
        long shownAt = -1;
        // Polls in 10 ms steps. Each change must lower the figure by exactly one, after 90 ms
        // while the figure is above 39 and 180 ms from 39 down; for example 40 to 39 takes 90 ms
        // and 39 to 38 takes 180 ms.
        while (!clean.isFinishing()) {
            idle(10);
            int figure = Integer.parseInt(percent.getText().toString());
            if (figure != shownFigure) {
                assertEquals(shownFigure - 1, figure);
                if (shownAt >= 0) {
                    assertEquals(shownFigure <= 39 ? 180 : 90, SystemClock.uptimeMillis() - shownAt);
                }
                shownFigure = figure;
                shownAt = SystemClock.uptimeMillis();
            }
        }
        // From 65 down to 33 is 32 steps, and the last figure ends the screen.
        assertEquals(33, shownFigure);
        assertTrue(clean.isFinishing());
        cleanController.pause().stop().destroy();

        // Hands the finished request back to the home screen with result code 0 and no data.
        shadowOf(activity).receiveResult(cleanIntent, 0, null);
        assertTrue(torch());
        TextView memory = activity.findViewById(R.id.tv_residue_memory);
        int shown = Integer.parseInt(memory.getText().toString());
        // After cleaning, the home screen shows a figure between 30 and 34 instead of the 65 from
        // the memory info.
        assertTrue(shown >= 30 && shown <= 34);
        controller.pause().resume();
        assertEquals(String.valueOf(shown), memory.getText().toString());
        // After a minute and another resume, the figure is back to the 65 from the memory info.
        idle(60 * 1000);
        controller.pause().resume();
        assertEquals("65", memory.getText().toString());
    }

    @Test
    public void cleanScreenStartedAtOrBelowTheFloorShowsOnceAndEnds() {
        // 33 is the floor the countdown stops at, so a screen started there shows the figure once
        // and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanMemoryActivity.class)
                .putExtra("residueMemory", 33);
        CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup().get();
        idle(0);
        assertEquals("33", ((TextView) clean.findViewById(R.id.tv_memory_percent)).getText().toString());
        assertTrue(clean.isFinishing());
    }
}
