package com.bramerel.collage.musically.grid.permission.request;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.bramerel.collage.musically.grid.shapeimage.art.SquareArtActivity;

import permissions.dispatcher.PermissionUtils;

/**
 * Storage permission for the square-art editor's image pickers, asked as StoragePermissions asks
 * it for the home screen. The picker's request code is also the permission request's code, and
 * the picker opens once the grant arrives.
 */
public final class PermissionHelper {
    public static final String[] storagePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The request code of the picker that waits for the grant, -1 when none waits.
     */
    public static int pendingRequest = -1;

    public static void launchImagePicker(SquareArtActivity activity, int requestCode) {
        if (PermissionUtils.hasSelfPermissions(activity, storagePermissions)) {
            activity.pickImage(requestCode);
        } else {
            pendingRequest = requestCode;
            // The picker's code doubles as the permission request's code, so the result can be
            // matched to pendingRequest.
            ActivityCompat.requestPermissions(activity, storagePermissions, requestCode);
        }
    }

    /**
     * Opens the waiting picker when its request was granted; the slot is cleared either way.
     */
    public static void onPermissionResult(SquareArtActivity activity, int requestCode, int[] grantResults) {
        // Results for other codes leave the slot as it is.
        if (requestCode == pendingRequest) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.pickImage(requestCode);
            }
            pendingRequest = -1;
        }
    }
}
