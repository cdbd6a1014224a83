/*
 * Tests for the call-show background picker: a two-column grid of covers where tapping one marks
 * it and downloads its GIF while an overlay shows. The tests also cover storing the choice on
 * pause, showing it on the incoming-call screen, and asking for the overlay permission when it is
 * missing. Downloads are served by a CallShowGifServer that listens on the port the http.proxyPort
 * system property names and serves files from a folder. tearDown resets Glide and stops that
 * server after each test. await mixes main-looper idling with real sleeps, because a download
 * completes off the main thread while its callbacks are posted to the main looper.
 */
package com.pelvirix.flashlighttools.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.dialog.PermissionDialog;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.util.PreferenceUtils;
import com.pelvirix.flashlighttools.view.widget.DrawHookView;

import callshow.CallShowGifServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SelectCallShowBgActivityTest {

    /**
     * The GIF address expected in preferences and AppConfig after the third cover (position 2) is
     * chosen.
     */
    private static final String BUTTERFLY = "http://app.callshow.example/leidian/Butterfly.gif";

    /**
     * Set only by serveGifsFrom, so tearDown stops a server only in tests that started one.
     */
    private CallShowGifServer server;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        // Overlay permission is granted unless a test revokes it; only the permission-dialog test
        // does.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // A new Glide for each test: one test's loads must not come from another's caches.
        Glide.tearDown();
        if (server != null) {
            server.stop();
        }
    }

    /** The stand-in content server on the port that the test run's proxy setting names. */
    private void serveGifsFrom(String folder) throws Exception {
        server = new CallShowGifServer(Integer.getInteger("http.proxyPort"), new File(folder));
    }

    private static void idle() {
        // Runs every task due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds or the time is up; true if it held. */
    private static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // Uses wall time because downloads finish on other threads. Each round advances the looper
        // 20 ms, checks the condition, then sleeps 20 ms of real time, so a 10000 ms limit allows
        // about 250 rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static View cover(SelectCallShowBgActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for positions not laid out, so callers use
        // covers near the top of the grid.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SelectCallShowBgActivity activity, int position) {
        cover(activity, position).performClick();
        idle();
    }

    @Test
    public void gridShowsSixteenCoversInTwoColumnsUnderTheTitle() {
        SelectCallShowBgActivity activity = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(16, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView firstCover = cover(activity, 0).findViewById(R.id.iv_cover);
        // The first cover's image comes from gif_cover_1.
        assertEquals(R.drawable.gif_cover_1, shadowOf(firstCover.getDrawable()).getCreatedFromResId());
        assertEquals("SelectedCallShow", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingACoverMarksItAndDownloadsItsGifBehindTheOverlay() throws Exception {
        serveGifsFrom("stubs/callshow");
        final SelectCallShowBgActivity activity = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        final View downloading = activity.findViewById(R.id.ll_downloading);
        assertEquals(View.GONE, downloading.getVisibility());
        // A GIF that no other test loads, so that no cache answers before the download.
        cover(activity, 4).performClick();
        // The overlay appears on the click itself, before any idling.
        assertEquals(View.VISIBLE, downloading.getVisibility());
        idle();
        assertEquals(View.VISIBLE, cover(activity, 4).findViewById(R.id.hook_view).getVisibility());
        // Only the tapped cover shows its mark; the others keep it invisible.
        assertEquals(View.INVISIBLE, cover(activity, 0).findViewById(R.id.hook_view).getVisibility());
        assertTrue(await(() -> downloading.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void aGifTheServerLacksTakesTheOverlayDown() throws Exception {
        // The "target" folder lacks the requested GIF, so the download fails and the overlay must
        // still come down.
        serveGifsFrom("target");
        SelectCallShowBgActivity activity = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        final View downloading = activity.findViewById(R.id.ll_downloading);
        tap(activity, 5);
        assertEquals(View.VISIBLE, downloading.getVisibility());
        assertTrue(await(() -> downloading.getVisibility() == View.GONE, 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectedMarkDrawsBeforeItIsSized() {
        // Draws a mark that was never measured or laid out, on a real native canvas; the test
        // passes if drawing throws nothing.
        new DrawHookView(RuntimeEnvironment.getApplication()).draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void chosenGifIsStoredOnPauseAndShownOnTheCallScreen() throws Exception {
        serveGifsFrom("stubs/callshow");
        ActivityController<SelectCallShowBgActivity> controller =
                Robolectric.buildActivity(SelectCallShowBgActivity.class).setup();
        tap(controller.get(), 2);
        // The choice is written when the screen pauses, which happens as it is torn down.
        controller.pause().stop().destroy();
        assertEquals(BUTTERFLY, PreferenceUtils.getPreferences("user_config").getString("call_show_gif_url", ""));

        // Clears AppConfig so both values below come from preferences; gif_cover_3 is the default
        // image for position 2.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        assertEquals(BUTTERFLY, AppConfig.getInstance().getCallGif());
        assertEquals(R.drawable.gif_cover_3, AppConfig.getInstance().getDefaultImage());

        SelectCallShowBgActivity reopened = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        // A reopened picker marks the stored choice again.
        assertEquals(View.VISIBLE, cover(reopened, 2).findViewById(R.id.hook_view).getVisibility());

        Intent call = new Intent(RuntimeEnvironment.getApplication(), ReceiverCallActivity.class)
                .putExtra("phoneNumber", "5550100").putExtra("status", 0);
        ActivityController<ReceiverCallActivity> callScreen =
                Robolectric.buildActivity(ReceiverCallActivity.class, call).setup();
        final ImageView gif = callScreen.get().findViewById(R.id.gifImageView);
        // The call screen first shows the cover image, then swaps in the GIF once it has loaded.
        assertEquals(R.drawable.gif_cover_3, shadowOf(gif.getDrawable()).getCreatedFromResId());
        assertTrue(await(() -> gif.getDrawable() instanceof GifDrawable, 10000));
        callScreen.pause().stop().destroy();
    }

    @Test
    public void overlayPermissionDialogShowsOnlyWhileThePermissionIsMissing() {
        SelectCallShowBgActivity allowed = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        // With the permission granted, no dialog has been shown.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowSettings.setCanDrawOverlays(false);
        SelectCallShowBgActivity activity = Robolectric.buildActivity(SelectCallShowBgActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        // The positive button opens the system overlay-permission screen for this app's package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
