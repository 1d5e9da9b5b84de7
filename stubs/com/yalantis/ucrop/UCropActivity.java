// Stand-in for uCrop's UCropActivity (the androidx uCrop is not served by Maven Central): shows the photo and crops its centre.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.OutputStream;

import app.resource.ViewIds;

/**
 * Reads the photo named by the input Uri extra and, on {@link #cropAndSaveImage()}, writes the
 * largest centred area of the requested aspect ratio (square when none is given) to the output Uri
 * as a JPEG, returning RESULT_OK with the output Uri and size, or the error.
 */
public class UCropActivity extends AppCompatActivity {
    /**
     * The real activity reads uCrop's layout and colour options here; this one reads none of them.
     */
    private static final String PREFIX = "com.yalantis.ucrop";
    private static final String EXTRA_INPUT_URI = PREFIX + ".InputUri";
    private static final String EXTRA_OUTPUT_URI = PREFIX + ".OutputUri";
    private static final String EXTRA_ASPECT_RATIO_X = PREFIX + ".AspectRatioX";
    private static final String EXTRA_ASPECT_RATIO_Y = PREFIX + ".AspectRatioY";
    private static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = PREFIX + ".CropAspectRatio";
    private static final String EXTRA_OUTPUT_IMAGE_WIDTH = PREFIX + ".ImageWidth";
    private static final String EXTRA_OUTPUT_IMAGE_HEIGHT = PREFIX + ".ImageHeight";
    private static final String EXTRA_ERROR = PREFIX + ".Error";
    private static final int RESULT_ERROR = 96;

    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the photo is shown, without uCrop's toolbar or crop controls, so nothing on screen
        // starts the crop or lets the user move the crop frame; the crop runs only when
        // cropAndSaveImage is called.
        RelativeLayout photoBox = new RelativeLayout(this);
        photoBox.setId(ViewIds.ucrop_photobox);
        photoBox.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoBox.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(photoBox);
        Uri input = getIntent().getParcelableExtra(EXTRA_INPUT_URI);
        if (input == null) {
            fail(new IllegalArgumentException("No input Uri"));
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(input)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            fail(e);
            return;
        }
        if (photo == null) {
            fail(new IllegalArgumentException("Cannot decode " + input));
            return;
        }
        image.setImageBitmap(photo);
    }

    protected void cropAndSaveImage() {
        Uri output = getIntent().getParcelableExtra(EXTRA_OUTPUT_URI);
        if (photo == null || output == null) {
            fail(new IllegalArgumentException("No photo or no output Uri"));
            return;
        }
        float ratioX = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO_Y, 0);
        float ratio = ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 1f;
        int width = photo.getWidth();
        int height = Math.round(width / ratio);
        if (height > photo.getHeight()) {
            height = photo.getHeight();
            width = Math.round(height * ratio);
        }
        // Always the centred area at the requested ratio, saved as JPEG at quality 90; uCrop crops
        // the area the user framed and reads the compression and maximum-size options, and this
        // stub puts no crop-offset extras in the result.
        Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_OUTPUT_URI, output)
                .putExtra(EXTRA_OUTPUT_CROP_ASPECT_RATIO, ratio)
                .putExtra(EXTRA_OUTPUT_IMAGE_WIDTH, width)
                .putExtra(EXTRA_OUTPUT_IMAGE_HEIGHT, height));
        finish();
    }

    private void fail(Throwable error) {
        setResult(RESULT_ERROR, new Intent().putExtra(EXTRA_ERROR, error));
        finish();
    }
}
