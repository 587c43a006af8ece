/*
 * Home screen of the collage app. It builds the layout, loads native ads into one or two slots,
 * and wires buttons that mostly show an interstitial first and then open the grid or shape
 * gallery, the template selector, saved collages or the store. Images come from the gallery
 * (request 102) or the camera (request 54). The permission step is handed to StoragePermissions.
 * onActivityResult stores the image's EXIF orientation and reaches openSquareArt, which starts the
 * editor. The static templateMode flag, set by whichever template entry was tapped, picks the
 * editor class. Back presses go to the selector, then the gallery fragment, then the collection
 * fragment, and finally a two-press exit.
 */
package com.bramerel.collage.musically.grid.picartcollage;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ads.core.AdController;
import ads.core.AdDoneCallback;
import ads.core.AdPreferences;
import ads.core.NativeAdCallback;
import app.ads.nativeview.NativeAdsFragment;
import app.collage.permission.StoragePermissions;
import app.stickers.util.StickerResources;
import app.stickers.util.TagSetup;
import collage.editor.shape.FragmentHelper;
import collage.editor.shape.ImageUtils;
import collection.gallery.CollectionFragment;
import collection.gallery.GalleryFragment;
import app.color.GridState;
import com.collage.editor.library.core.common.DialogHelper;
import app.util.FileUtils;
import app.image.ImagePicker;
import com.collage.editor.library.core.picker.ImageSelector;
import ads.core.AdConfig;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.IOException;

import live.face.fliters.R;

/**
 * Implements NativeAdCallback so a failed native ad can hide the home ad slot.
 */
public class MainCollageActivity extends AppCompatActivity implements NativeAdCallback {

    /**
     * Looked up lazily in onBackPressed and may still be null when buttons dispatch;
     * dispatchSelection then looks the view up itself.
     */
    public View selectImageContainer;

    /**
     * Set true by the first back press and set false again by resetBackRunnable 2000 ms later; a
     * second press while it is true finishes the activity.
     */
    public boolean backPressed = false;
    public final Runnable resetBackRunnable = new ResetBackPressRunnable();
    public Handler backHandler;
    /**
     * EXIF orientation of the last chosen image, passed to the editor as "orientationImage"; the
     * gallery branch resets it to 0 when it cannot be read.
     */
    public int orientation = 0;


    /**
     * Created in onCreate and re-created in onActivityResult if null; its imagePath is the path
     * openSquareArt sends to the editor.
     */
    public ImagePicker photoPicker;
    /**
     * Created lazily by initSelector from dispatchSelection or onBackPressed.
     */
    public ImageSelector selector;

    /**
     * Assigned only by showFragment, which replaces it each time it runs.
     */
    public GalleryFragment bottomSheet;
    /**
     * Static, so shared by every instance; the template button clears it and the placeholder view
     * sets it, and openSquareArt reads it.
     */
    public static boolean templateMode;

    /**
     * Returns the value just assigned.
     */
    public static boolean setTemplateMode(boolean mode){
        return templateMode = mode;
    }

    /**
     * Shared container for both the gallery and collection fragments, so showing one draws it in
     * the same place as the other.
     */
    public int getGalleryContainerId(){
        return R.id.montagens_gallery_fragment_container;
    }

    /**
     * Brings the container to the front so the fragment draws above the home layout, then
     * configures the gallery; a non-collapsible sheet is forced into MODE_NORMAL, and showHistory
     * is passed on as the banner flag.
     */
    public void showFragment(boolean animate, boolean collapsible, boolean showHistory){

        // bring the fragment layout to the front
        findViewById(getGalleryContainerId()).bringToFront();

        // add the fragment
        bottomSheet = FragmentHelper.showGalleryFragment(this, getGalleryContainerId());

        bottomSheet.setAnimated(animate);
        bottomSheet.setCollapsible(collapsible);
        bottomSheet.setShowBanner(showHistory);

        if (!collapsible){
            bottomSheet.setMode(GalleryFragment.MODE_NORMAL);
        }

    }

    /**
     * Goes through the permission helper instead of opening the gallery directly. The argument
     * order is (collapsible, animate, showHistory), unlike showFragment's (animate, collapsible,
     * showHistory). Example: btn_shapes passes (true, false, true), which means collapsible and
     * showHistory are on.
     */
    public void openGridCollage(boolean collapsible, boolean animate, boolean showHistory) {

        StoragePermissions.requestSaveCollage(this, collapsible, animate, showHistory);
    }

    /**
     * Permission-gated route to the saved collages list, parallel to openGridCollage.
     */
    public void openCollageList(boolean collapsible, boolean animate){

        StoragePermissions.requestCollageAccess(this, collapsible, animate);
    }

    /**
     * Uses the same container as showFragment, brought to the front, but adds the collection
     * fragment instead of the gallery.
     */
    public void showSelectionPanel(boolean collapsible, boolean animate){

        // bring the fragment layout to the front
        findViewById(getGalleryContainerId()).bringToFront();

        // add the fragment
        FragmentHelper.showCollectionFragment(this, getGalleryContainerId());

    }

    /**
     * The request code is passed on, so the gallery result returns under the code the click
     * handler chose (102).
     */
    public void requestGalleryAccess(final int requestCode){

        StoragePermissions.requestGridAccess(this, requestCode);
    }

    public void openGallery(final int requestCode){

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try{
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rationale hook for the permission library; it only delegates to the dialog.
     */
    public void showPermissionEducation(final PermissionRequest callback){

        showPermissionDialog(callback);
    }

    /**
     * With setCancelable(false), neither back nor an outside touch closes the dialog, so the
     * request continues only through one of its two buttons.
     */
    public final void showPermissionDialog(final PermissionRequest callback){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The dialog cannot be dismissed without choosing, so exactly one of proceed (which sends
                // the system request) or cancel runs per button press.
                callback.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });

        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();

    }

    /**
     * Returning false makes onBackPressed finish at once, without the press-again toast.
     */
    public boolean shouldConfirmExit(){
        return true;
    }

    /**
     * Tries the store app's market scheme first and falls back to the web listing for this
     * package; if neither can be opened, a toast is shown.
     */
    public void openStore(){

        try {

            // show the google play store page for the app
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }catch (ActivityNotFoundException e){

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }catch (Exception e2){
                Toast.makeText(this, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * The camera path asks for write-storage permission, because the photo is written to external
     * storage.
     */
    public void requestCameraAccess(final int requestCode){

        StoragePermissions.requestWriteStorage(this, requestCode);
    }


    /**
     * The capture goes to a fixed file so onActivityResult can find it again, since camera results
     * carry no data URI here. From Android N the intent grants read access to the URI. Any
     * exception, including no camera app, ends in a toast.
     */
    public void openCamera(int requestCode){

        try {

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // This path must match the one rebuilt in onActivityResult under request 54.
            final File file = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
            // Built with false here and with true when the result is read; both calls have to
            // resolve to the same file.
            final Uri uri = ImageUtils.getUriForFile(this, file, false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            // show Camera
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Final, and called first in onCreate, because every later findViewById there depends on this
     * layout.
     */
    public final void setMainLayout(){

        setContentView(R.layout.fragment_main);
    }

    /**
     * When the picker reports ready after handleResult, the listener calls openSquareArt, so
     * gallery picks reach the editor through this listener.
     */
    public void initPhotoPicker(){
        photoPicker = new ImagePicker(this);
        photoPicker.setListener(new OpenSquareArtListener());
    }

    public void initSelector(){

        selector = new ImageSelector(this);
    }

    public class OpenSquareArtListener implements ImagePicker.PickerListener {
        @Override
        public void onReady() {
            openSquareArt();
        }
    }

    /**
     * The maximum size is worked out once and sent as "MAX_SIZE", the same limit the camera branch
     * uses to test-decode. In template mode the placeholder class is used when StickerResources
     * provides one, otherwise SquareArtActivity, and only then is the chosen grid position sent.
     * The result comes back under request 45.
     */
    public void openSquareArt(){
        final int artSize = ImageUtils.calculateMaxSize(this, 1, 1500.0F);
        Intent i;
        if(templateMode){
            Class<?> template = StickerResources.getPlaceholderClass();
            if (template == null)
                template =  SquareArtActivity.class;
            i = new Intent(getApplicationContext(),template);
            i.putExtra("selected_position", GridState.selectedPosition);
        }
        else{
            i = new Intent(getApplicationContext(), SquareArtActivity.class);
        }
        // Cleared in both modes after it is read, so a later launch does not carry an old
        // position.
        GridState.selectedPosition = -1;
        i.putExtra("selectedImagePath", photoPicker.imagePath);
        i.putExtra("isSession", false);
        i.putExtra("MAX_SIZE", artSize);
        i.putExtra("orientationImage", orientation);
        // Memory is released before the editor starts, since it will decode the image up to
        // artSize.
        ImageUtils.releaseMemory(this);
        startActivityForResult(i, 45);
    }

    /**
     * A fallbackId of -1 means there is no fallback view. With a network, the ad container is
     * shown, the fallback hidden, the fragment configured and placed into the container; offline,
     * the reverse. The corner radius is applied only when above 0. Example: onCreate's first call
     * passes server ads off, radius 20, no fallback and the second ad preferred.
     */
    public void loadAdsFragment(final NativeAdsFragment nativeFragment, boolean useServerAds, int cornerRadius, final int id, int fallbackId, boolean preferSecondAd) {
        View adContainer = findViewById(id);
        View fallbackView = null;
        if (fallbackId != -1) {
            fallbackView = findViewById(fallbackId);
        }
        if (ImageUtils.isNetworkAvailable(this)) {
            if (adContainer != null) {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (fallbackView != null ) {
                fallbackView.setVisibility(View.GONE);
            }
            if (useServerAds) {
                nativeFragment.enableServerAds();
            }
            if (cornerRadius > 0) {
                nativeFragment.setCardRadius(cornerRadius);
            }
            nativeFragment.setPreferSecondAd(preferSecondAd);
            getSupportFragmentManager().beginTransaction().replace(id, nativeFragment, null).commit();
        } else {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            if (fallbackView != null) {
                fallbackView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirming the dialog leads to openPublisherStore.
     */
    public void showMoreAppsDialog() {
        DialogHelper.showDialog(this, "Would you like to try more apps?", "This action will take you to the google play store", "Ok", true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPublisherStore();
            }
        });
    }

    /**
     * Same market-then-web fallback as openStore, but if the web link also fails, nothing is
     * shown.
     */
    public void openPublisherStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Studio")));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Example+Studio")));
            } catch (Exception e2) {

            }
        }

    }



    /**
     * Hides only the home native slot; the second slot loaded in onCreate is not touched here.
     */
    @Override
    public void onFailed() {
        View adContainer = findViewById(R.id.rlt_home_ads_native);
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing to do: loadAdsFragment already made the container visible.
     */
    @Override
    public void onLoaded(Object ad) {

    }
    /* Listener button */
    @SuppressWarnings("unused")
    public void myClickHandler (View v){
        // Each branch first passes the click to the selector in item mode. Gallery and camera then
        // start their permission requests with codes 102 and 54, the codes onActivityResult
        // checks.
        int id = v.getId();
        if(id == R.id.select_dialog_button_gallery){
            dispatchSelection(selectImageContainer, v, id, ImageSelector.MODE_ITEM);
            requestGalleryAccess(102);
        }
        else if (id == R.id.select_dialog_button_camera){
            dispatchSelection(selectImageContainer, v, id, ImageSelector.MODE_ITEM);
            requestCameraAccess(54);
        }

        else if(id == R.id.select_image_container){
            dispatchSelection(selectImageContainer, v, id, ImageSelector.MODE_ITEM);
        }

    }
    /* End listener buttom*/
    /* Using ImagePicker */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Makes sure handleResult and openSquareArt have a picker even if none exists when the
        // result arrives.
        if(photoPicker == null){
            initPhotoPicker();
        }
        // Any successful result with a data URI except the camera's updates orientation. Request
        // 54 is left out because its image is the fixed file read below. On IOException the value
        // is reset to 0 so an older image's orientation is not reused.
        if(resultCode == Activity.RESULT_OK && requestCode != 54 && data != null && data.getData() != null) {
            String path = FileUtils.getPathFromUri(this, data.getData());
            try {
                orientation = ImageUtils.readOrientation(path);
            } catch (IOException e) {
                e.printStackTrace();
                orientation = 0;
            }
        }
        // shown from the initial dialog that shows gallery
        if (requestCode == 102 ){

            if(resultCode == Activity.RESULT_OK) {
                // The picker takes the data itself; its onReady listener then opens the editor.
                photoPicker.handleResult(data);
            }
        }
        // shown from the camera activity, so it must be saved in the disk first
        else if (requestCode == 54 && resultCode == Activity.RESULT_OK){


            // Rebuilds the fixed capture file written by openCamera.
            final File file = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
            final Uri uri = ImageUtils.getUriForFile(this, file, true);
            try {
                // Unlike the gallery branch, a read failure here keeps the previous orientation
                // value.
                orientation = ImageUtils.readOrientation(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            photoPicker.imagePath = uri.getPath();
            // The editor opens only if the file decodes at the same size limit openSquareArt uses,
            // so a cancelled or empty capture does not start it.
            if (photoPicker.imagePath != null && ImageUtils.decodeFile(photoPicker.imagePath, ImageUtils.calculateMaxSize(this, 1, 1500.0F), 0) != null) {
                openSquareArt();
            }
        }
    }

    /**
     * Posted by onBackPressed to close the two-press exit window.
     */
    public class ResetBackPressRunnable implements Runnable {
        @Override
        public void run() {
            backPressed = false;
        }
    }

    /**
     * Falls back to looking up the selection container when the caller has none. The two mode
     * checks are separate ifs: MODE_ITEM forwards the click, MODE_TEMPLATE shows the selector at
     * the container, and any other value does nothing.
     */
    public void dispatchSelection(View parentView, View clickedView, int id, int which){

        if (parentView == null){
            parentView = findViewById(R.id.select_image_container);
        }

        if(selector == null){
            initSelector();
        }

        if(selector != null){

            if(which == ImageSelector.MODE_ITEM){
                selector.onItemClicked(parentView, clickedView, id);
            }
            if(which == ImageSelector.MODE_TEMPLATE) {
                selector.showAt(parentView);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onBackPressed() {

        // what to do when back is pressed
        if (selectImageContainer == null) {
            // Cached so later back presses and dispatches reuse the view.
            selectImageContainer = findViewById(R.id.select_image_container);
        }

        if(selector == null){
            initSelector();
        }

        // consume back event if needed to
        if(selector != null && selector.consumeBack(selectImageContainer)) {
            return;
        }

        // now pass back to the gallery fragment
        final GalleryFragment galleryFragment = FragmentHelper.findGalleryFragment(this);
        // The visibility check keeps a hidden gallery fragment from swallowing the press.
        if (galleryFragment != null && galleryFragment.isVisible()){

            galleryFragment.handleBack();

            // just leave
            return;
        }

        // now check if the collection fragment is here, then consume the back press
        final CollectionFragment collectionFragment = FragmentHelper.findCollectionFragment(this);
        if(collectionFragment != null && collectionFragment.isVisible()){
            collectionFragment.onBackPressed();

            // the event consumed
            return;
        }

        // Two-press exit. The first press shows a toast and schedules the reset 2000 ms later; a
        // second press inside that window finishes. Example: presses at 0 s and 1.5 s exit, while
        // presses at 0 s and 2.5 s show the toast again.
        if(shouldConfirmExit()){

            if(backPressed) {
                finish();
            }else{

                backPressed = true;

                Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();

                // reset back pressed value after 2 seconds
                backHandler = new Handler();

                backHandler.postDelayed(resetBackRunnable, 2000);
            }
        }else {
            finish();
        }
    }
    /* Override method */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout();
        // The default provider order, then the stored ids and order, before any ad is asked for.
        TagSetup.registerDefaultTags();
        // Initialised before loadAdsFragment so the native fragments and later interstitials have
        // a configured controller.
        AdController.initAds(this, AdPreferences.preferenceName, true, true, false);
        AdConfig.setBaseUrl("https://ads.example/collage/ads/");
        NativeAdsFragment nativeAdsFragment = new NativeAdsFragment();
        // Home slot: no server ads, 20 px radius, no fallback view, second ad preferred.
        loadAdsFragment(nativeAdsFragment,false, 20, R.id.rlt_home_ads_native, -1, true);
        View moreAppsButton = findViewById(R.id.imv_home_storeapp);
        if(moreAppsButton != null) {
            moreAppsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreAppsDialog();
                }
            });
        }
        // The second slot is loaded only when the layout has it, and uses server ads without
        // preferring the second ad.
        if (findViewById(R.id.fml_home2_ads_app) != null) {
            nativeAdsFragment = new NativeAdsFragment();
            loadAdsFragment(nativeAdsFragment, true, 20, R.id.fml_home2_ads_app, -1,false);
        }

        View storeSlot = findViewById(R.id.fmlHomeStore);
        if (storeSlot != null) {
            // INVISIBLE rather than GONE, so the slot keeps its space in the layout.
            storeSlot.setVisibility(View.INVISIBLE);
        }
        TextView mainTitle = (TextView) findViewById(R.id.txt_fragment_main_title);
        if (mainTitle != null) {
            ImageUtils.applyFont(this, mainTitle);
        }


        // load buttons action
        findViewById(R.id.btn_grids).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like btn_templates, btn_shapes and btn_mycollages, this button is used without a
                // null check, so the layout must define it. The interstitial runs first and the
                // non-collapsible grid gallery opens in onDone.
                AdController.showInterstitialWithCallback(MainCollageActivity.this, new AdDoneCallback() {
                    @Override
                    public void onDone() {
                        openGridCollage(false, false, false);
                    }
                });
            }
        });

        findViewById(R.id.btn_templates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AdController.showInterstitialWithCallback(MainCollageActivity.this, new AdDoneCallback() {
                    @Override
                    public void onDone() {
                        // The clicked view is captured so the selector knows which entry opened
                        // it.
                        dispatchSelection(selectImageContainer, v, v.getId(), ImageSelector.MODE_TEMPLATE);
                    }
                });
                // Clears template mode, so images picked from this selector open in
                // SquareArtActivity.
                setTemplateMode(false);

            }
        });

        findViewById(R.id.btn_shapes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdController.showInterstitialWithCallback(MainCollageActivity.this, new AdDoneCallback() {
                    @Override
                    public void onDone() {
                        // Shapes open the same gallery route, but collapsible and with the banner
                        // shown.
                        openGridCollage(true, false, true);
                    }
                });

            }
        });

        final View storeButton = findViewById(R.id.btn_store);
        if (storeButton != null) {
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore();
                }
            });

        }

        findViewById(R.id.btn_mycollages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved collages open with no interstitial.
                openCollageList(true, false);

            }
        });

        final View createButton = findViewById(R.id.btn_create);
        if (createButton != null){
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdController.showInterstitialWithCallback(MainCollageActivity.this, new AdDoneCallback() {
                        @Override
                        public void onDone() {
                            // Same action as btn_grids.
                            openGridCollage(false, false, false);
                        }
                    });
                }
            });
        }

        // StickerResources may supply no placeholder view. When it does, tapping it sets template
        // mode, so the next picked image opens in the placeholder editor class with the chosen
        // grid position.
        final View template = StickerResources.getPlaceholderView(this);
        if(template != null){
            template.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    AdController.showInterstitialWithCallback(MainCollageActivity.this, new AdDoneCallback() {
                        @Override
                        public void onDone() {
                            dispatchSelection(selectImageContainer, v, v.getId(), ImageSelector.MODE_TEMPLATE);
                        }
                    });
                    setTemplateMode(true);

                }
            });
        }
        // Created last, once the layout and listeners are in place; onActivityResult re-creates it
        // if missing.
        initPhotoPicker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes grant results to the same helper that started the gallery, camera, grid and
        // collage-list requests.
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
