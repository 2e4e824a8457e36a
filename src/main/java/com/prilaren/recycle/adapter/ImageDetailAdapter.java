/*
 * A ViewPager adapter that shows one full-screen zoomable image per path. Each page is a new
 * ZZoomImageView filled by Glide as a bitmap and shrunk to the screen when it is larger in both
 * directions. Paths that are not absolute or URI-like get the download base URL in front. A tap on
 * a page, or its close callback, finishes the hosting activity.
 */
package com.prilaren.recycle.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.prilaren.recycle.BuildConfig;
import com.prilaren.recycle.R;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.ZZoomImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册适配器
 */
public class ImageDetailAdapter extends PagerAdapter {

    /**
     * Must not be null, because getCount reads its size directly. Entries can be absolute paths,
     * file, content or http strings, or paths relative to FILE_DOWNLOAD_URL.
     */
    private List<String> viewlist;
    /**
     * Pages are stored here by position and removed again in destroyItem.
     */
    private Map<Integer, ImageView> views = new HashMap<Integer, ImageView>();
    /**
     * Kept as an Activity so a page tap can finish it.
     */
    private Activity mContext;

    public ImageDetailAdapter(List<String> arrayList, Activity context) {
        viewlist = arrayList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return viewlist.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for every page, and this same instance is returned as the page key
        // that isViewFromObject compares.
        final ZZoomImageView view = new ZZoomImageView(mContext);
        view.setDrawingCacheEnabled(true);
        final String path = viewlist.get(position);
        // From Android 10 (Q), "content" URIs are loaded as given. Below Q they fall to the else
        // branch and are prefixed like relative paths; for example, "img/a.jpg" becomes
        // FILE_DOWNLOAD_URL + "img/a.jpg".
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (path.startsWith(File.separator) || path.startsWith("file")
                    || path.startsWith("content") || path.startsWith("http")) {
                initView(position, path, view);
            } else {
                initView(position, BuildConfig.FILE_DOWNLOAD_URL + path, view);
            }
        } else {
            if (path.startsWith(File.separator) || path.startsWith("file") || path.startsWith("http")) {
                initView(position, path, view);
            } else {
                initView(position, BuildConfig.FILE_DOWNLOAD_URL + path, view);
            }
        }
        ((ViewPager)container).addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
        // The zoom view's own close callback ends the screen in the same way as a plain tap.
        view.setClickCloseListener(new ZZoomImageView.ClickCloseListener() {
            @Override
            public void close() {
                mContext.finish();
            }
        });
        views.put(position, view);
        return view;
    }

    private void initView(int position, String path, final ZZoomImageView imageView){
        // Loads as a bitmap with center crop into an anonymous target, so sizing and the error
        // image are handled in the callbacks below rather than by Glide.
        Glide.with(mContext).load(path).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Bitmap bitmap = resource;
                if (bitmap != null) {
                    // MATRIX scale type leaves the placement to the zoom view; moveToCenter is
                    // called once the bitmap is set.
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    int bw = bitmap.getWidth();
                    int bh = bitmap.getHeight();
                    int dw = Utils.getDisplayWidth(mContext);
                    int dh = Utils.getDisplayHeight(mContext);
                    // Only a bitmap larger than the screen in both directions is scaled, and width
                    // and height share the smaller factor, so the aspect ratio is kept; a 2000x1000
                    // image on a 1080x900 screen scales by 0.54 in both directions.
                    if (bw > dw && bh > dh) {
                        Matrix matrix = new Matrix();
                        float scaleW = dw / (float)bw;
                        float scaleH = dh / (float)bh;
                        float scale = Math.min(scaleW, scaleH);
                        matrix.postScale(scale, scale);
                        // Produces a scaled copy with filtering on; smaller images are shown at
                        // their own size.
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
                        imageView.setImageBitmap(newBitmap);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // The branch where Glide delivers no bitmap shows the error drawable
                    // center-cropped instead.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.base_error_image);
                }
                imageView.moveToCenter();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.base_error_image);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.base_error_image);
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
        views.remove(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page is its own key, because instantiateItem returns the view it added.
        return arg0 == arg1;
    }
}
