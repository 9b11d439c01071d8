/*
 * Stand-in for CropImage of the image-cropper library Android-Image-Cropper
 * (com.theartofdev.edmodo:android-image-cropper), which no reachable registry serves. Written from
 * its callers in this tree (the theme screen), with only the members they use: a builder that
 * starts CropImageActivity for a picked image at a fixed aspect ratio, and the reading of its
 * result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** The request code the crop screen is started with; its result comes back under it. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String CROP_IMAGE_EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Starts building a crop of the image at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result carried by the crop screen's answer, or null when data is null. */
    public static ActivityResult getActivityResult(Intent data) {
        // A missing result extra gives a result with a null Uri here; the library gives null.
        return data != null ? new ActivityResult(data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)) : null;
    }

    public static final class ActivityBuilder {

        private final Uri mSource;
        private int mAspectRatioX;
        private int mAspectRatioY;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** The cropped image keeps this width-to-height ratio; 0 keeps the image's own shape. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            // No check here; the library rejects a ratio value of 0 or less.
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            return this;
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_X, mAspectRatioX);
            intent.putExtra(CROP_IMAGE_EXTRA_ASPECT_Y, mAspectRatioY);
            return intent;
        }

        /** Opens the crop screen; the answer arrives under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /** A file Uri of the cropped image. */
        public Uri getUri() {
            return mUri;
        }
    }
}
