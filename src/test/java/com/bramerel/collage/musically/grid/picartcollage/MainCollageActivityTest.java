/*
 * Drives the launcher activity through each of its home buttons under Robolectric. The tests cover
 * ad setup and the double back press, ad cards filled from a local server, and the store links
 * with their browser fallback. They also cover the storage permission education dialog, and grids
 * and shapes reaching the collage editor with the picked photo. Last come templates reaching
 * square art from the gallery or the camera. start() sets the network and the storage grant before
 * onCreate. click() and dialog() idle the main looper after each click. photo() writes a JPEG
 * carrying a given EXIF orientation.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.collage.ArtActivity;
import com.bramerel.collage.musically.grid.collage.CustomPhotoGalleryActivity;
import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import ads.core.AdConfig;
import ads.core.AdSettings;
import app.ads.nativeview.NativeAdsFragmentTest;
import collage.editor.shape.FragmentHelper;
import collage.editor.shape.ImageUtils;
import collection.gallery.MediaStoreProvider;
import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainCollageActivityTest {
    /**
     * The permission is granted or denied by this literal name.
     */
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    final Application app = RuntimeEnvironment.getApplication();

    /** The launcher as the app starts, without a network (so no ad server is asked). */
    MainCollageActivity start(boolean storage) {
        // A null active network makes the activity see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The grant or denial is set before the activity is built, so onCreate already sees it.
        if (storage) {
            shadowOf(app).grantPermissions(WRITE);
        } else {
            shadowOf(app).denyPermissions(WRITE);
        }
        return Robolectric.buildActivity(MainCollageActivity.class).setup().get();
    }

    static void click(MainCollageActivity home, int id) {
        home.findViewById(id).performClick();
        // Runs what the click posted, such as fragment transactions and dialogs, before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog dialog(int button) {
        // The cast assumes the latest dialog is a support AlertDialog. The dialog is returned so
        // callers can check isShowing after the click.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    static File photo(String name, int orientation) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Bitmap.compress writes no EXIF, so the tag is added afterwards and saveAttributes
        // rewrites the file. By the EXIF standard, 1 means upright, 6 means a 90 degree turn and 3
        // means 180.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void startsWithTheHomeScreenAndLeavesOnASecondBackWithinTwoSeconds() {
        // Emptying the list first means that the following check proves the start itself refilled
        // it.
        AdSettings.getInstance().setAdTypeList(new ArrayList<String>());
        MainCollageActivity home = start(true);
        // The start sets up the ads: the default provider order.
        assertEquals(Arrays.asList("am", "fb"), AdSettings.getInstance().getAdTypeList());

        for (int id : new int[]{R.id.btn_grids, R.id.btn_templates, R.id.btn_shapes, R.id.btn_mycollages}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // With no network, both ad areas stay hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rlt_home_ads_native).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fml_home2_ads_app).getVisibility());

        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Moving the clock 2.1 seconds ends the first press's window. The next press starts a new
        // window, and the press after that finishes the activity.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse("the first press's window has passed", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** A finger's tap at the middle of what shows of the view, through the window. */
    static void tap(Activity screen, View view) {
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view shows, which would make the
        // tap meaningless.
        assertTrue(view.getGlobalVisibleRect(shown));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The events go through the activity, so whichever view is on top at that point gets
            // the touch, as a real finger would.
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** With the network on, the SDK ads answer no fill and both cards show the server's apps: a
     * tap on each card opens its own app's store page, a tap on Grid still opens the gallery sheet. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void serverAdCardsOpenTheirOwnAppsAndLeaveTheButtonsUncovered() throws Exception {
        // The server answers status 200 with a body listing two apps, First and Second.
        HttpServer server = NativeAdsFragmentTest.startAdServer(() -> 200, () -> "{\"ads\":["
                + "{\"packageName\":\"com.first.app\",\"title\":\"First\"},{\"packageName\":\"com.second.app\",\"title\":\"Second\"}]}");
        shadowOf(app).grantPermissions(WRITE);
        ActivityController<MainCollageActivity> controller = Robolectric.buildActivity(MainCollageActivity.class).create();
        // The controller is split so that the base URL is set after create and before start,
        // resume and the rest of the lifecycle.
        AdConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ads/");
        MainCollageActivity home = controller.start().postCreate(null).resume().visible().get();
        View top = home.findViewById(R.id.fml_home2_ads_app), bottom = home.findViewById(R.id.rlt_home_ads_native);
        // Polls until the top card shows First and the bottom card shows Second, the order the
        // taps below rely on.
        NativeAdsFragmentTest.waitFor(() -> "Second".equals(((TextView) bottom.findViewById(R.id.ad_headline)).getText().toString())
                && "First".equals(((TextView) top.findViewById(R.id.ad_headline)).getText().toString()));
        server.stop(0);

        tap(home, top.findViewById(R.id.rootView));
        assertEquals("market://details?id=com.first.app", shadowOf(home).getNextStartedActivity().getDataString());
        ((View) bottom.getParent().getParent()).scrollTo(0, bottom.getBottom());
        tap(home, bottom.findViewById(R.id.rootView));
        assertEquals("market://details?id=com.second.app", shadowOf(home).getNextStartedActivity().getDataString());
        tap(home, home.findViewById(R.id.btn_grids));
        // No activity starts from the Grid button. The gallery sheet shows instead, so the cards
        // do not sit over the button.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(FragmentHelper.findGalleryFragment(home).isVisible());
    }

    /** Store and more apps open the market, or the browser when no app takes market links. */
    @Test
    public void storeAndMoreAppsOpenTheMarketOrTheBrowser() {
        MainCollageActivity home = start(true);
        ShadowActivity screen = shadowOf(home);
        // With checkActivities on, startActivity throws when nothing resolves the intent, which
        // makes the browser fallback matter.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Each row holds a package name and then the schemes it handles. Round 0 has only the
        // browser. Round 1 adds the market app, and the browser stays registered.
        String[][] apps = {{"browser", "http", "https"}, {"market", "market"}};
        // The first column is for the store button and the second for more apps. The market scheme
        // wins once an app takes it.
        String[][] expected = {
                {"https://play.google.com/store/apps/details?id=live.face.fliters", "http://play.google.com/store/search?q=pub:Example+Studio"},
                {"market://details?id=live.face.fliters", "market://search?q=pub:Example+Studio"}};
        for (int i = 0; i < 2; i++) {
            ComponentName component = new ComponentName(apps[i][0], apps[i][0] + ".Main");
            packages.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (int s = 1; s < apps[i].length; s++) {
                filter.addDataScheme(apps[i][s]);
            }
            packages.addIntentFilterForActivity(component, filter);

            click(home, R.id.btn_store);
            assertEquals(expected[i][0], screen.getNextStartedActivity().getDataString());
            // More apps first shows a dialog, so nothing starts until its positive button is
            // clicked.
            click(home, R.id.imv_home_storeapp);
            assertNull(screen.getNextStartedActivity());
            dialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(expected[i][1], screen.getNextStartedActivity().getDataString());
        }
    }

    /** Without storage the education dialog comes first: cancel asks nothing, OK asks the system;
     * the grant opens My collages. */
    @Test
    public void permissionEducationThenMyCollages() {
        // Registers the fake media provider under the authority "media" before the activity can
        // query it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MainCollageActivity home = start(false);
        // With the rationale set, the education dialog comes before any system request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);

        click(home, R.id.btn_mycollages);
        // The negative button closes the dialog without asking the system for anything.
        assertFalse(dialog(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertNull(shadowOf(home).getLastRequestedPermission());

        click(home, R.id.btn_mycollages);
        dialog(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Request code 4 is fed back below as it stands.
        assertEquals(4, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // No collection fragment appears until the grant arrives.
        assertNull(FragmentHelper.findCollectionFragment(home));

        // The grant is set before the callback, so a permission check made inside it also passes.
        shadowOf(app).grantPermissions(WRITE);
        home.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertTrue(FragmentHelper.findCollectionFragment(home).isVisible());
    }

    /** Grids and shapes: the sheet, the picker, then the collage editor with the picked photos. */
    @Test
    public void gridsAndShapesOpenTheCollageEditorWithThePickedPhotos() throws Exception {
        // Running each AsyncTask on the calling thread makes the picker's loading finish within
        // the clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Photo 11 has EXIF 1 and photo 12 has EXIF 6. Photo 12 is stored with the 90 that the
        // editor intent is expected to carry.
        media.add(11, photo("a.jpg", 1).getPath(), 1, 0, 100);
        media.add(12, photo("b.jpg", 6).getPath(), 1, 90, 200);
        MainCollageActivity home = start(true);
        for (int button : new int[]{R.id.btn_grids, R.id.btn_shapes}) {
            click(home, button);
            FragmentHelper.findGalleryFragment(home).getView().findViewById(R.id.btn_gallery_pick).performClick();
            Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
            CustomPhotoGalleryActivity picker = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick).setup().get();
            GridView grid = picker.findViewById(R.id.grdImages);
            ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
            picker.findViewById(R.id.btnSelect).performClick();
            // The picker's result is handed back to the launcher by hand, as the system would.
            shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            Intent art = shadowOf(home).getNextStartedActivity();
            assertEquals(ArtActivity.class.getName(), art.getComponent().getClassName());
            // Only the picked photo goes on, with its id and orientation.
            assertArrayEquals(new long[]{12}, art.getLongArrayExtra("photo_id_list"));
            assertArrayEquals(new int[]{90}, art.getIntArrayExtra("photo_orientation_list"));
            // A default of true means the check sees false only when the extra says so.
            assertFalse(art.getBooleanExtra("is_scrap_book", true));
            // is_shape is true for the shapes button only.
            assertEquals(button == R.id.btn_shapes, art.getBooleanExtra("is_shape", false));
        }
    }

    /** Templates: the chooser, then a gallery photo (102) or the camera's pic.jpg (54) in square art. */
    @Test
    public void templatesOpenSquareArtOnTheGalleryOrCameraPhoto() throws Exception {
        MainCollageActivity home = start(true);
        ShadowActivity screen = shadowOf(home);
        // EXIF tag 6, so square art should get 90.
        File picked = photo("picked.jpg", 6);
        int[] buttons = {R.id.select_dialog_button_gallery, R.id.select_dialog_button_camera};
        for (int i = 0; i < 2; i++) {
            click(home, R.id.btn_templates);
            assertTrue(home.findViewById(R.id.select_image_container).isShown());
            click(home, buttons[i]);
            assertEquals(View.GONE, home.findViewById(R.id.select_image_container).getVisibility());
            ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
            Intent result = new Intent();
            if (i == 0) {
                assertEquals(102, request.requestCode);
                // The gallery request is a chooser that wraps a GET_CONTENT intent in
                // EXTRA_INTENT.
                assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
                result.setData(Uri.fromFile(picked));
            } else {
                assertEquals(54, request.requestCode);
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
                Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // The camera writes to a file provider Uri ending in pic.jpg.
                assertEquals("live.face.fliters.fileprovider", output.getAuthority());
                assertTrue(output.getPath().endsWith("/pic.jpg"));
                // The camera writes its photo where the Uri points.
                picked = photo("pic.jpg", 3);
            }
            // The gallery result carries the photo's Uri. The camera result is empty because the
            // photo is already at the output Uri.
            screen.receiveResult(request.intent, Activity.RESULT_OK, result);

            Intent art = screen.getNextStartedActivityForResult().intent;
            assertEquals(SquareArtActivity.class.getName(), art.getComponent().getClassName());
            assertEquals(picked.getAbsolutePath(), art.getStringExtra("selectedImagePath"));
            // MAX_SIZE must match what the launcher computes for a single photo with a limit of
            // 1500.
            assertEquals(ImageUtils.calculateMaxSize(home, 1, 1500.0F), art.getIntExtra("MAX_SIZE", 0));
            assertEquals(i == 0 ? 90 : 180, art.getIntExtra("orientationImage", -1));
        }
    }
}
