package collage.editor.lib.base.core.social;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import collage.editor.shape.ImageUtils;

import java.io.File;

import live.face.fliters.R;

/**
 * Shares a saved image with the Twitter app.
 */
public class TwitterHelper {

    /**
     * Sends the image and the text to the Twitter app; false when no app took it.
     */
    public static boolean shareImage(Activity activity, String text, String imagePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (Build.VERSION.SDK_INT >= 24) {
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(activity, new File(imagePath), false));
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setPackage(activity.getString(R.string.twitter_package));
        try {
            activity.startActivity(share);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
