/*
 * Robolectric tests of the save screen, run with native graphics. The first test opens
 * SaveActivity on a small JPEG with the extras the editor passes, then checks the preview and the
 * banner collapsing. It also checks each share button twice, once with no receiving app and once
 * with the target app present, then the fullscreen viewer layered above the buttons, and the back
 * and home buttons. The second test runs CutActivity through CutActivityTest's helper, saves, and
 * checks that the save screen gets the path the cut screen wrote.
 */
package com.bramerel.collage.musically.grid.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.cut.CutActivity;
import com.bramerel.collage.musically.grid.cut.CutActivityTest;
import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    /**
     * The application context both tests use to build intents, read strings and adjust the package
     * manager.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before click is used.
     */
    SaveActivity save;

    /**
     * Idling after the click lets posted work, such as a toast or a fragment transaction, finish
     * before the asserts.
     */
    void click(int id) {
        save.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void previewSharesFullscreenBackAndHome() throws Exception {
        // A JPEG where FileProvider serves it, opened as SquareArtActivity.openSaveActivity does.
        File photo = new File(Environment.getExternalStorageDirectory(), "saved.jpg");
        // A 64x48 JPEG, so its width of 64 identifies it in the preview.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The image path and the folder, message and ad flags, given as extras under the keys the
        // screen reads.
        Intent intent = new Intent(app, SaveActivity.class).putExtra("imagePath", photo.getPath())
                .putExtra("folder", app.getString(R.string.directory)).putExtra("twitter_message", "#tag ")
                .putExtra("should_show_ads", true).putExtra("show_inter_ad", true);
        save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        // The preview's drawable is 64 wide, the width of the file written above.
        assertEquals(64, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable()).getIntrinsicWidth());
        // The banner answers no fill and goes; the image keeps the room between the header and the buttons.
        assertEquals(View.GONE, save.findViewById(R.id.ll_save_sp).getVisibility());
        // A positive height shows that the image was laid out with space once the banner was gone.
        assertTrue(save.findViewById(R.id.imvSaveImage).getHeight() > 0);

        // No app to take the share: each button says so.
        int[] buttons = {R.id.share_image_whatsapp, R.id.share_image_instagram, R.id.share_image_facebook,
                R.id.share_image_twitter, R.id.share_image_more};
        // Messages are in the same order as the buttons, so index i pairs a button with its toast.
        int[] messages = {R.string.no_whatsapp_app, R.string.no_instagram_app, R.string.no_face_app,
                R.string.save_image_no_twitter_app, R.string.no_email_intent};
        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so each button takes its no-app path.
        shadowOf(app).checkActivities(true);
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }

        // With the apps there, each gets the image.
        shadowOf(app).checkActivities(false);
        // Only the twitter share gets a registered activity; the other three pass without one
        // here.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.twitter.android", "Share"));
        // Packages for the first four buttons in order; the fifth button, more, is checked below
        // on its own.
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.twitter.android"};
        for (int i = 0; i < packages.length; i++) {
            click(buttons[i]);
            Intent share = shadowOf(save).getNextStartedActivity();
            assertEquals(packages[i], share.getPackage());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        click(R.id.share_image_more);
        // The more button goes through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(save).getNextStartedActivity().getAction());

        // Fullscreen over the screen; back closes it first.
        click(R.id.btn_freestyle);
        Fragment fullscreen = save.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");
        // The fullscreen fragment must be placed in the save screen's fullscreen container.
        assertEquals(R.id.fml_save_fullscreen, fullscreen.getId());
        assertTrue(fullscreen.isVisible());
        // A higher Z on the container makes it draw above the buttons.
        assertTrue(save.findViewById(R.id.fml_save_fullscreen).getZ() > save.findViewById(R.id.btn_freestyle).getZ());
        save.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(save.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag"));
        // The first back press only removed the viewer; the activity itself is still running.
        assertFalse(save.isFinishing());

        click(R.id.menu_back);
        // menu_back finishes the activity.
        assertTrue(save.isFinishing());
        click(R.id.menu_home);
        // menu_home must still start MainCollageActivity.
        assertEquals(MainCollageActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCutScreenHandsItsSavedPathToTheSaveScreen() throws Exception {
        // CutActivity for another "from" (-5 writes a file of its own), on a photo in temp.png.
        try (FileOutputStream out = app.openFileOutput("temp.png", 0)) {
            // A 600x400 PNG saved as temp.png in the app's private files.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The helper returns the CutActivity it started from this intent.
        CutActivity cut = CutActivityTest.startAndTrace(new Intent(app, CutActivity.class).putExtra("from", -5));
        cut.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving must start SaveActivity, and the intent it sends is captured here.
        Intent next = shadowOf(cut).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());

        save = Robolectric.buildActivity(SaveActivity.class, next).setup().get();
        assertFalse(save.isFinishing());
        // The path the save screen reads from its intent must equal the one the cut screen
        // recorded.
        assertEquals(cut.savedPath, save.imagePath);
    }
}
