/*
 * Robolectric tests for MyCallService, which follows the phone's call state and shows callView as
 * an overlay window. Each case sets SDK_INT to choose a platform path and registers a fake
 * contacts provider. It then drives TelephonyManager's call state and checks the overlay's views,
 * the timer text, broadcasts, the speakerphone and the torch. tearDown restores the real SDK_INT,
 * because that static field would otherwise carry over into later tests.
 */
package com.pelvirix.flashlighttools.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.model.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyCallServiceTest {

    /**
     * The real SDK level, read before any test changes it; tearDown restores it, and the torch
     * test runs at it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Context context;
    private ServiceController<MyCallService> controller;
    private MyCallService service;

    /** The contacts: 5550100 is Ada, with a photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Serves only the two paths that AppUtils.getContactInfo queries. The lookup row must
            // follow the requested projection, id then name, because the reader takes columns by
            // index; any number other than the known one gets no rows.
            if (uri.getPath().startsWith("/phone_lookup/")) {
                MatrixCursor cursor = new MatrixCursor(projection);
                if ("5550100".equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{7L, "Ada"});
                }
                return cursor;
            }
            // The photo query for contact 7 gets a single row holding a 4x4 PNG, which
            // openContactPhotoInputStream reads as the photo.
            if (uri.getPath().equals("/contacts/7/photo")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{png.toByteArray()});
                return cursor;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Clears AppConfig's cached instance so that each test reads its settings again.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority, so the service's contact lookups reach
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void startService(int sdkInt) {
        // Set before the service is created, so any version checks it makes, from creation on, see
        // this value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        controller = Robolectric.buildService(MyCallService.class).create();
        service = controller.get();
    }

    private void callState(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow notifies the registered phone-state listeners; idling lets their handling
        // finish before the assertions run.
        shadowOf(telephony).setCallState(state, number);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        // The views currently added to the window manager, that is, the overlays on screen.
        return shadow.getViews();
    }

    private String text(int id) {
        return ((TextView) service.callView.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        service.callView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void ringingShowsTheOverlayWithTheNumberAndTheContact() {
        startService(Build.VERSION_CODES.LOLLIPOP_MR1);
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertEquals(1, overlays().size());
        assertTrue(overlays().contains(service.callView));
        assertEquals("5550100", text(R.id.phone_number));
        // For a known contact the name appears in the call_time view, and the provider's photo, 4
        // pixels wide, in usr_photo.
        assertEquals("Ada", text(R.id.call_time));
        ImageView photo = service.callView.findViewById(R.id.usr_photo);
        assertEquals(4, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, service.callView.findViewById(R.id.accept).getVisibility());
        assertEquals(View.GONE, service.callView.findViewById(R.id.end).getVisibility());
        service.callView.release();

        // A number with no contact leaves empty text where the name was, so the earlier name does
        // not remain.
        callState(TelephonyManager.CALL_STATE_RINGING, "5550199");
        assertEquals("5550199", text(R.id.phone_number));
        assertEquals("", text(R.id.call_time));
        service.callView.release();
    }

    @Test
    public void acceptAnswersWithTheHeadsetKeyThenTimerSpeakerAndEnd() {
        // KITKAT takes the path that answers by broadcasting a headset-hook key, which is checked
        // through the last broadcast sent.
        startService(Build.VERSION_CODES.KITKAT);
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        click(R.id.accept);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent mediaButton = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, mediaButton.getAction());
        KeyEvent key = mediaButton.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        assertEquals(View.GONE, service.callView.findViewById(R.id.accept).getVisibility());
        assertEquals(View.GONE, service.callView.findViewById(R.id.reject).getVisibility());
        assertEquals(View.VISIBLE, service.callView.findViewById(R.id.end).getVisibility());
        assertEquals(View.VISIBLE, service.callView.findViewById(R.id.speaker).getVisibility());
        assertEquals("00:00", text(R.id.call_time));
        // Waiting 1100 ms rather than 1000 leaves room for the tick's own delay; after a further
        // minute the pattern 01:0x allows a few seconds of drift.
        idle(1100);
        assertEquals("00:01", text(R.id.call_time));
        idle(60 * 1000);
        assertTrue(text(R.id.call_time).matches("01:0\\d"));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.speaker);
        // The speaker button turns the speakerphone on and marks itself activated; a second click
        // turns it off again.
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(service.callView.findViewById(R.id.speaker).isActivated());
        click(R.id.speaker);
        assertFalse(audio.isSpeakerphoneOn());

        // End removes the window and clears callView, the same end state as reject and idle.
        click(R.id.end);
        assertTrue(overlays().isEmpty());
        assertNull(service.callView);
    }

    @Test
    public void rejectEndsTheCallAndHidesTheOverlay() {
        startService(Build.VERSION_CODES.LOLLIPOP_MR1);
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        click(R.id.reject);
        assertTrue(overlays().isEmpty());
        assertNull(service.callView);
    }

    @Test
    public void offHookStartsTheTimerAndIdleRemovesTheOverlay() {
        startService(Build.VERSION_CODES.LOLLIPOP_MR1);
        // IDLE with no call before it adds no overlay and copes with a null number.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(overlays().isEmpty());
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // OFFHOOK after ringing counts as answered and starts the timer at 00:00.
        callState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        assertEquals("00:00", text(R.id.call_time));
        // Each tick waits for a frame too, so an hour of ticks runs a little late.
        idle(3700 * 1000);
        // 3700 s is past one hour, so the text switches to formatTime's h:mm:ss form, 1:01:40 on
        // time or a few seconds less when the ticks run late.
        assertTrue(text(R.id.call_time).matches("1:0\\d:\\d\\d"));
        callState(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertTrue(overlays().isEmpty());
        assertNull(service.callView);
        controller.destroy();
    }

    @Test
    public void torchFlashesWhileTheCallRingsAndStopsOnceItIsAnswered() throws Exception {
        CameraManager camera = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The torch can only be switched if a camera with id 0 exists; it starts switched off.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.setTorchMode("0", false);
        // Runs at the real SDK level so that the CameraManager torch path and the recent overlay
        // window type are used.
        startService(sdk);
        callState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // A recent platform takes the overlay only as an application overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) service.callView.getLayoutParams()).type);
        boolean lit = false;
        // Polls the shadow in real time with Thread.sleep rather than idling the looper, waiting
        // up to 3 s for a moment when the torch is lit.
        for (long end = System.currentTimeMillis() + 3000; !lit && System.currentTimeMillis() < end; ) {
            lit = shadowOf(camera).getTorchMode("0");
            Thread.sleep(2);
        }
        assertTrue("the torch flashes while ringing", lit);

        callState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        // The 150 ms pause lets any flash already under way finish, after which the torch must
        // stay off for a full second.
        Thread.sleep(150);
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            assertFalse("no flash once answered", shadowOf(camera).getTorchMode("0"));
            Thread.sleep(2);
        }
        // Answering stops the flashing but keeps the overlay, which the test then releases itself.
        assertNotNull(service.callView);
        service.callView.release();
    }
}
