/*
 * Shows sixteen animated call backgrounds in a two-column grid, each pairing a remote GIF address
 * with a bundled cover image. When the adapter reports a pick, Glide fetches that GIF into its
 * disk cache while a downloading overlay covers the grid, and both the success and failure
 * callbacks hide the overlay again. On pause, the adapter's selected address is written to the
 * "user_config" preferences together with the call-show id from AppConfig, but only when it
 * differs from the stored address. On every resume, a permission dialog is shown on Android 6.0
 * and later if drawing over other apps is not allowed.
 */
package com.pelvirix.flashlighttools.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelvirix.flashlighttools.MyApp;
import com.pelvirix.flashlighttools.R;
import com.pelvirix.flashlighttools.adapter.CallShowGifAdapter;
import com.pelvirix.flashlighttools.dialog.PermissionDialog;
import com.pelvirix.flashlighttools.model.AppConfig;
import com.pelvirix.flashlighttools.model.GifItem;
import com.pelvirix.flashlighttools.util.AppUtils;
import com.pelvirix.flashlighttools.util.PreferenceUtils;
import com.pelvirix.flashlighttools.ui.base.BaseTitleBarActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectCallShowBgActivity extends BaseTitleBarActivity {

    /**
     * Starts this screen with no extras, since nothing here reads the launching intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SelectCallShowBgActivity.class);
        context.startActivity(starter);
    }

    /**
     * Set and cleared by SelectCallShowBgActivity_ViewBinding.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Overlay shown while a picked GIF is being fetched; it is hidden again by the Glide
     * callbacks.
     */
    @BindView(R.id.ll_downloading)
    LinearLayout llDownloading;

    /**
     * Position i of this list feeds GifItem i below, so the order of these adds must match the
     * order of the cover drawables.
     */
    private List<String> gifUrls;

    /**
     * Holds the current pick, which onPause reads through getSelectedGifUrl.
     */
    private CallShowGifAdapter gifAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_call_show_bg;
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        titleBar.setBgColor(R.color.blue_4EBFB9);
        //准备数据
        gifUrls = new ArrayList<>();
        gifUrls.add("http://app.callshow.example/leidian/Ballroom.gif");
        gifUrls.add("http://app.callshow.example/leidian/Bird.gif");
        gifUrls.add("http://app.callshow.example/leidian/Butterfly.gif");
        gifUrls.add("http://app.callshow.example/leidian/Coolwind.gif");
        gifUrls.add("http://app.callshow.example/leidian/Diamonds.gif");
        gifUrls.add("http://app.callshow.example/leidian/Electronic.gif");
        gifUrls.add("http://app.callshow.example/leidian/Fire.gif");
        gifUrls.add("http://app.callshow.example/leidian/Fireworks.gif");
        gifUrls.add("http://app.callshow.example/leidian/Flash.gif");
        gifUrls.add("http://app.callshow.example/leidian/Fluorescence.gif");
        gifUrls.add("http://app.callshow.example/leidian/Geometry.gif");
        gifUrls.add("http://app.callshow.example/leidian/Hand.gif");
        gifUrls.add("http://app.callshow.example/leidian/Kaleidoscope.gif");
        gifUrls.add("http://app.callshow.example/leidian/Melt.gif");
        gifUrls.add("http://app.callshow.example/leidian/Universe.gif");
        gifUrls.add("http://app.callshow.example/leidian/Water.gif");


        // Two columns, so the sixteen items fill eight rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        List<GifItem> list = new ArrayList<>();
        // Index and cover number are off by one: index 0 pairs with gif_cover_1 and index 15 with
        // gif_cover_16. A GifItem line whose index has no matching url add above throws
        // IndexOutOfBoundsException from get.
        list.add(new GifItem(gifUrls.get(0), R.drawable.gif_cover_1));
        list.add(new GifItem(gifUrls.get(1), R.drawable.gif_cover_2));
        list.add(new GifItem(gifUrls.get(2), R.drawable.gif_cover_3));
        list.add(new GifItem(gifUrls.get(3), R.drawable.gif_cover_4));
        list.add(new GifItem(gifUrls.get(4), R.drawable.gif_cover_5));
        list.add(new GifItem(gifUrls.get(5), R.drawable.gif_cover_6));
        list.add(new GifItem(gifUrls.get(6), R.drawable.gif_cover_7));
        list.add(new GifItem(gifUrls.get(7), R.drawable.gif_cover_8));
        list.add(new GifItem(gifUrls.get(8), R.drawable.gif_cover_9));
        list.add(new GifItem(gifUrls.get(9), R.drawable.gif_cover_10));
        list.add(new GifItem(gifUrls.get(10), R.drawable.gif_cover_11));
        list.add(new GifItem(gifUrls.get(11), R.drawable.gif_cover_12));
        list.add(new GifItem(gifUrls.get(12), R.drawable.gif_cover_13));
        list.add(new GifItem(gifUrls.get(13), R.drawable.gif_cover_14));
        list.add(new GifItem(gifUrls.get(14), R.drawable.gif_cover_15));
        list.add(new GifItem(gifUrls.get(15), R.drawable.gif_cover_16));

        gifAdapter = new CallShowGifAdapter(SelectCallShowBgActivity.this, list);
        gifAdapter.setOnGifSelectListener(new CallShowGifAdapter.OnGifSelectListener() {
            @Override
            public void onGifSelected(String url) {
                // The downloading overlay stays up until the success or the failure callback below
                // hides it.
                llDownloading.setVisibility(View.VISIBLE);
                // DATA keeps the downloaded bytes in the disk cache, so a later load of the same
                // address can decode from disk instead of fetching it again.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.DATA);
                // Uses the application context, and preload() fetches and decodes without a view
                // target, so nothing is drawn here; the request only warms the cache.
                Glide.with(MyApp.getAppContext())
                        .asGif()
                        .apply(options)
                        .load(url)
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model,
                                             Target<GifDrawable> target,
                                             DataSource dataSource, boolean isFirstResource) {
                                // Checks for null because unbind may already have cleared the
                                // field when a late callback arrives.
                                if (llDownloading != null) {
                                    AppUtils.logMessage("load the success");
                                    llDownloading.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide carry on with its normal handling of
                                // the result instead of treating it as consumed.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                             Target<GifDrawable> target, boolean isFirstResource) {
                                if (llDownloading != null) {
                                    llDownloading.setVisibility(View.GONE);
                                }
                                return false;
                            }
                        }).preload();
            }
        });
        recyclerView.setAdapter(gifAdapter);
    }

    @Override
    protected String getTitleText() {
        return "SelectedCallShow";
    }


    @Override
    protected void onPause() {
        super.onPause();

        // A missing key reads as "", so the first pause with any non-empty selection counts as a
        // change and writes both keys.
        SharedPreferences preferences = PreferenceUtils.getPreferences("user_config");
        String selectedGifUrl = preferences.getString("call_show_gif_url", "");
        // Example: stored ".../Fire.gif" and selected ".../Fire.gif" writes nothing; selected
        // ".../Water.gif" rewrites both the url and the id.
        if (!selectedGifUrl.equals(gifAdapter.getSelectedGifUrl())) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("call_show_gif_url", gifAdapter.getSelectedGifUrl());
            // The id comes from AppConfig at pause time, not from the adapter's selection.
            edit.putInt("call_show_gif_id", AppConfig.getInstance().getCallShowId());
            edit.apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from system settings without granting the permission
        // shows the dialog again.
        checkOverlayPermission();
    }


    /**
     * Created on first need and reused, so repeated resumes show the same dialog instance.
     */
    PermissionDialog permissionDialog;

    private void checkOverlayPermission() {
        // Any exception from the check or from showing the dialog is printed and swallowed,
        // leaving the screen usable without the dialog.
        try {
            // Show the permission dialog while the overlay permission is missing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !AppUtils.canDrawOverlays(this)) {
                if (permissionDialog == null) {
                    permissionDialog = new PermissionDialog(this);
                }
                permissionDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
