/*
 * Robolectric tests for MyCallServiceM and the ReceiverCallActivity it starts. Each test binds the
 * service the way telecom would, passing a proxy that records every command, and hands it one
 * call. It then builds the screen from the intent the service started, clicks buttons or changes
 * the call's state, and checks both the views and the recorded commands. setUp clears AppConfig's
 * cached instance and CallManager's call, so that no state carries over from one test to the next.
 */
package com.pelvirix.flashlighttools.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.view.View;
import android.widget.TextView;

import com.pelvirix.flashlighttools.CallManager;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.ui.home.ReceiverCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyCallServiceMTest {

    private Context context;
    private MyCallServiceM service;
    /** What reaches telecom from the app, as method[arguments]. */
    private final List<String> telecom = new ArrayList<>();
    /**
     * The call that the service received in addCall; its shadow is used to push state changes.
     */
    private Call call;

    @Before
    public void setUp() {
        // AppConfig keeps its settings in a static instance; clearing it makes each test read the
        // preferences again.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        // CallManager is a process-wide singleton, so without this a call from an earlier test
        // would still be held.
        CallManager.getInstance().setCall(null);
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyCallServiceM.class).create().get();
    }

    /**
     * Telecom binds the service and gives it the adapter through which the app's call commands
     * reach it; here they are recorded in telecom.
     */
    private void bindAsTelecom() throws Exception {
        // IInCallAdapter is an internal interface, so it is loaded by name and implemented with a
        // dynamic proxy; every call is recorded as an entry such as answerCall[call-1, 0] and
        // returns null.
        Class<?> adapterInterface = Class.forName("com.android.internal.telecom.IInCallAdapter");
        Object recorder = Proxy.newProxyInstance(adapterInterface.getClassLoader(), new Class<?>[]{adapterInterface},
                (proxy, method, args) -> {
                    telecom.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        IBinder binder = service.onBind(new Intent(InCallService.SERVICE_INTERFACE));
        // Hands the recorder to the service through its binder, as telecom does; idling the looper
        // then lets the service handle this before any call is added.
        ReflectionHelpers.callInstanceMethod(binder, "setInCallAdapter", ClassParameter.from(adapterInterface, recorder));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Telecom hands the service a call in the given state; the screen that it starts opens. */
    private ActivityController<ReceiverCallActivity> addCall(String number, int state) throws Exception {
        bindAsTelecom();
        // The id call-1 comes back as the first argument of every recorded command.
        shadowOf(service).addCall(new ParcelableCall.ParcelableCallBuilder().setId("call-1").setState(state)
                .setHandle(Uri.fromParts("tel", number, null)).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).createParcelableCall());
        // Idling lets the service react to the added call, which includes starting the screen; the
        // started intent is then checked and used to build the activity, so the screen sees the
        // same extras.
        shadowOf(Looper.getMainLooper()).idle();
        call = service.getCalls().get(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReceiverCallActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity to the resumed state, so its views already reflect the status
        // extra.
        return Robolectric.buildActivity(ReceiverCallActivity.class, started).setup();
    }

    private static int visibility(ReceiverCallActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(ReceiverCallActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringingCallOpensTheScreenAndAcceptAnswersIt() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550100", Call.STATE_RINGING);
        ReceiverCallActivity activity = screen.get();
        // A ringing call arrives with status 0, which shows accept and reject and keeps end hidden
        // until the call is answered.
        assertEquals(0, activity.getIntent().getIntExtra("status", -1));
        assertEquals("5550100", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.accept));
        assertEquals(View.VISIBLE, visibility(activity, R.id.reject));
        assertEquals(View.GONE, visibility(activity, R.id.end));

        click(activity, R.id.accept);
        // Accept sends exactly one answerCall for call-1 with video state 0, the audio-only value
        // that CallManager passes.
        assertEquals(Arrays.asList("answerCall[call-1, 0]"), telecom);
        assertEquals(View.VISIBLE, visibility(activity, R.id.end));
        assertFalse(activity.isFinishing());
        // Every test takes the screen through pause, stop and destroy, so its teardown runs before
        // the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void outgoingCallOpensTheScreenConnectedWithEndAndSpeaker() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550123", Call.STATE_CONNECTING);
        ReceiverCallActivity activity = screen.get();
        // A connecting outgoing call arrives with status 1, which opens the screen already in its
        // connected layout, with end and speaker shown.
        assertEquals(1, activity.getIntent().getIntExtra("status", -1));
        assertEquals(View.GONE, visibility(activity, R.id.accept));
        assertEquals(View.GONE, visibility(activity, R.id.reject));
        assertEquals(View.VISIBLE, visibility(activity, R.id.end));
        assertEquals(View.VISIBLE, visibility(activity, R.id.speaker));
        screen.pause().stop().destroy();
    }

    @Test
    public void callStateBroadcastsStartTheTimerAndCloseTheScreen() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550100", Call.STATE_RINGING);
        ReceiverCallActivity activity = screen.get();
        TextView callTime = activity.findViewById(R.id.call_time);
        assertEquals("", callTime.getText().toString());

        // Going active starts the timer at 00:00 and leaves the screen open.
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00", callTime.getText().toString());
        assertFalse(activity.isFinishing());

        // A disconnected state finishes the activity without any button being pressed.
        shadowOf(call).triggerStateChanged(Call.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void acceptedCallThatConnectsCountsOneSecondASecond() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550100", Call.STATE_RINGING);
        click(screen.get(), R.id.accept);
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE);
        // After twelve simulated seconds the timer should read 00:12, with one second of slack for
        // tick timing; substring(3) takes the seconds after "00:".
        shadowOf(Looper.getMainLooper()).idleFor(12, TimeUnit.SECONDS);
        String shown = ((TextView) screen.get().findViewById(R.id.call_time)).getText().toString();
        int seconds = Integer.parseInt(shown.substring(3));
        assertTrue(shown, shown.startsWith("00:") && Math.abs(seconds - 12) <= 1);
        screen.pause().stop().destroy();
    }

    @Test
    public void rejectClosesTheScreenAndLeavingItEndsTheCall() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550100", Call.STATE_RINGING);
        click(screen.get(), R.id.reject);
        // Reject only finishes the screen; nothing reaches telecom until the activity is
        // destroyed, and destroying it then disconnects call-1.
        assertTrue(screen.get().isFinishing());
        assertTrue(telecom.isEmpty());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("disconnectCall[call-1]"), telecom);
    }

    @Test
    public void endClosesTheConnectedScreen() throws Exception {
        ActivityController<ReceiverCallActivity> screen = addCall("5550123", Call.STATE_CONNECTING);
        // End on a connected call also closes the screen; what it sends to telecom is not checked
        // here.
        click(screen.get(), R.id.end);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
