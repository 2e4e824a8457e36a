package com.prilaren.recycle.views.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds a crop request: the source image Uri and the Uri to write the cropped image to go to the
 * crop screen as extras, and the screen is started for REQUEST_CROP. The crop screen reads
 * EXTRA_INPUT_URI and EXTRA_OUTPUT_URI, writes the image to the output Uri and returns RESULT_OK
 * with that Uri under EXTRA_OUTPUT_URI, which getOutput reads back.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;

    private static final String EXTRA_PREFIX = "com.prilaren.recycle.crop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";

    private final Intent mCropIntent = new Intent();
    private Class<? extends Activity> mTargetActivity;

    private UCrop(Uri source, Uri destination) {
        mCropIntent.putExtra(EXTRA_INPUT_URI, source);
        mCropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * The activity that does the cropping.
     */
    public UCrop withTargetActivity(Class<? extends Activity> activity) {
        mTargetActivity = activity;
        return this;
    }

    /**
     * Starts the crop screen; its result arrives in onActivityResult with REQUEST_CROP.
     */
    public void start(Activity activity) {
        mCropIntent.setClass(activity, mTargetActivity);
        activity.startActivityForResult(mCropIntent, REQUEST_CROP);
    }

    /**
     * Uri of the cropped image from a crop result, or null.
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
