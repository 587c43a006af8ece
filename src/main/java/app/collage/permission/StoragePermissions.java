/*
 * Guards four activity actions behind the external-storage write permission. Each request method
 * checks the permission, and if it is held the matching MainCollageActivity method runs at once.
 * Otherwise a GrantableRequest capturing the arguments is stored in that action's static slot. The
 * system request is then made with a fixed code, either directly or later through proceed() from
 * the activity's education UI. The activity must pass its result to onPermissionResult for the
 * stored action to run, and since each kind of action has a single slot, a second request of the
 * same kind before its result replaces the first.
 */
package app.collage.permission;

import android.support.v4.app.ActivityCompat;

import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Storage permission checks for {@link MainCollageActivity}. Each request code (2 to 5) keeps its
 * pending action until the permission result arrives.
 */
public final class StoragePermissions {
    /**
     * All four arrays hold the same single permission. Each request method and its pending action
     * read their own array, so the codes 2 to 5 stay tied to separate arrays even though the
     * contents match.
     */
    public static final String[] writePermissions =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] saveCollagePermissions =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] collagePermissions =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] gridPermissions =
            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * These static slots, one per request code, are filled when a request has to wait and are
     * cleared by onPermissionResult. The stored actions reach the activity only through a
     * WeakReference, so a slot does not by itself keep a finished activity reachable.
     */
    public static GrantableRequest pendingWrite;
    public static GrantableRequest pendingSaveCollage;
    public static GrantableRequest pendingCollage;
    public static GrantableRequest pendingGrid;

    /**
     * These getters supply the arrays that the nested actions' proceed() methods pass to the
     * system request.
     */
    public static String[] getSaveCollagePermissions() {
        return saveCollagePermissions;
    }
    public static String[] getGridPermissions() {
        return gridPermissions;
    }
    public static String[] getWritePermissions() {
        return writePermissions;
    }
    public static String[] getCollagePermissions() {
        return collagePermissions;
    }

    /**
     * The index is passed unchanged to openCamera, either at once or later from the stored
     * action's grant().
     */
    public static void requestWriteStorage(MainCollageActivity activity, int index) {
        boolean hasWritePermission = PermissionUtils.hasSelfPermissions(activity, writePermissions);
        if (hasWritePermission) {
            activity.openCamera(index);
        } else {
            // The slot is filled before either branch, so the result handler finds the action
            // whether the request goes out directly or after the education UI.
            pendingWrite = new PendingWriteAction(activity, index);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, writePermissions)) {
                // When a rationale should be shown, the request is deferred.
                // The education UI receives the pending action, whose proceed() then issues the system
                // request with the same code 2.
                activity.showPermissionEducation(pendingWrite);
            } else {
                // Code 2 must match case 2 in onPermissionResult and the code used in
                // PendingWriteAction.proceed(). If one is changed without the others, the stored
                // action never runs.
                ActivityCompat.requestPermissions(activity, writePermissions, 2);
            }
        }
    }

    /**
     * Routes a permission result to the matching pending action by request code (2 write, 3 save
     * collage, 4 collage, 5 grid). The action runs only when verifyPermissions accepts the grant results. The
     * slot is cleared whether or not it was granted, so a denied request leaves nothing to replay.
     * Unknown codes are ignored.
     */
    public static void onPermissionResult(MainCollageActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // A result can arrive with no action stored for its code, for example after an
                    // earlier result for code 2 has already cleared the slot. This check stops
                    // grant() from being called on null.
                    if (pendingWrite != null) {
                        pendingWrite.grant();
                    }
                }
                pendingWrite = null;
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingSaveCollage != null) {
                        pendingSaveCollage.grant();
                    }
                }
                pendingSaveCollage = null;
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingCollage != null) {
                        pendingCollage.grant();
                    }
                }
                pendingCollage = null;
                break;
            case 5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingGrid != null) {
                        pendingGrid.grant();
                    }
                }
                pendingGrid = null;
                break;
            default:
                break;
        }
    }

    /**
     * The three flags are passed unchanged to showFragment, either at once or from
     * PendingThreeFlagAction.grant(). The flow mirrors requestWriteStorage but uses code 3.
     */
    public static void requestSaveCollage(MainCollageActivity activity, boolean flagOne, boolean flagTwo, boolean flagThree) {
        boolean hasWritePermission = PermissionUtils.hasSelfPermissions(activity, saveCollagePermissions);
        if (hasWritePermission) {
            activity.showFragment(flagOne, flagTwo, flagThree);
        } else {
            pendingSaveCollage = new PendingThreeFlagAction(activity, flagOne, flagTwo, flagThree);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, saveCollagePermissions)) {
                activity.showPermissionEducation(pendingSaveCollage);
            } else {
                ActivityCompat.requestPermissions(activity, saveCollagePermissions, 3);
            }
        }
    }

    /**
     * The same flow uses code 4 here. The two flags go to showSelectionPanel either now or after a
     * grant.
     */
    public static void requestCollageAccess(MainCollageActivity activity, boolean flagOne, boolean flagTwo) {
        boolean hasWritePermission = PermissionUtils.hasSelfPermissions(activity, collagePermissions);
        if (hasWritePermission) {
            activity.showSelectionPanel(flagOne, flagTwo);
        } else {
            pendingCollage = new PendingTwoFlagAction(activity, flagOne, flagTwo);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, collagePermissions)) {
                activity.showPermissionEducation(pendingCollage);
            } else {
                ActivityCompat.requestPermissions(activity, collagePermissions, 4);
            }
        }
    }

    /**
     * The same flow uses code 5 here. The index goes to openGallery either now or after a grant.
     */
    public static void requestGridAccess(MainCollageActivity activity, int index) {
        boolean hasWritePermission = PermissionUtils.hasSelfPermissions(activity, gridPermissions);
        if (hasWritePermission) {
            activity.openGallery(index);
        } else {
            pendingGrid = new PendingGridAction(activity, index);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, gridPermissions)) {
                activity.showPermissionEducation(pendingGrid);
            } else {
                ActivityCompat.requestPermissions(activity, gridPermissions, 5);
            }
        }
    }

    /**
     * This is the deferred form of requestCollageAccess. Its proceed() issues the code 4 request,
     * and its grant(), called from onPermissionResult, shows the selection panel with the captured
     * flags.
     */
    public static final class PendingTwoFlagAction implements GrantableRequest {
        public final WeakReference<MainCollageActivity> activityRef;
        public final boolean flagOne;
        public final boolean flagTwo;

        public PendingTwoFlagAction(MainCollageActivity activity, boolean flagOne, boolean flagTwo) {
            this.activityRef = new WeakReference<>(activity);
            this.flagOne = flagOne;
            this.flagTwo = flagTwo;
        }

        @Override
        public void proceed() {
            // If the activity has already been collected, neither the request nor the action
            // happens, and nothing reports that.
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Using code 4 sends the result to case 4, which reads pendingCollage, the slot where
            // requestCollageAccess stored this object.
            ActivityCompat.requestPermissions(activity, getCollagePermissions(), 4);
        }

        @Override
        public void grant() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showSelectionPanel(this.flagOne, this.flagTwo);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * This is the deferred form of requestWriteStorage. Its grant() opens the camera with the
     * captured index.
     */
    public static final class PendingWriteAction implements GrantableRequest {
        public final WeakReference<MainCollageActivity> activityRef;
        public final int index;

        public PendingWriteAction(MainCollageActivity activity, int index) {
            this.activityRef = new WeakReference<>(activity);
            this.index = index;
        }

        @Override
        public void proceed() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Code 2 sends the result to case 2, which calls grant() on pendingWrite.
            ActivityCompat.requestPermissions(activity, getWritePermissions(), 2);
        }

        @Override
        public void grant() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openCamera(this.index);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * This is the deferred form of requestSaveCollage. It keeps the three flags as final fields
     * and passes them to showFragment on grant().
     */
    public static final class PendingThreeFlagAction implements GrantableRequest {
        public final WeakReference<MainCollageActivity> activityRef;
        public final boolean flagOne;
        public final boolean flagTwo;
        public final boolean flagThree;

        public PendingThreeFlagAction(MainCollageActivity activity, boolean flagOne, boolean flagTwo, boolean flagThree) {
            this.activityRef = new WeakReference<>(activity);
            this.flagOne = flagOne;
            this.flagTwo = flagTwo;
            this.flagThree = flagThree;
        }

        @Override
        public void proceed() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Code 3 matches both case 3 in onPermissionResult and the code used by
            // requestSaveCollage.
            ActivityCompat.requestPermissions(activity, getSaveCollagePermissions(), 3);
        }

        @Override
        public void grant() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showFragment(this.flagOne, this.flagTwo, this.flagThree);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * This is the deferred form of requestGridAccess. Its grant() opens the gallery at the
     * captured index.
     */
    public static final class PendingGridAction implements GrantableRequest {
        public final WeakReference<MainCollageActivity> activityRef;
        public final int index;

        public PendingGridAction(MainCollageActivity activity, int index) {
            this.activityRef = new WeakReference<>(activity);
            this.index = index;
        }

        @Override
        public void proceed() {
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, getGridPermissions(), 5);
        }

        @Override
        public void grant() {
            // The lookup can only reach the instance passed at creation. A recreated activity is a
            // different object, so it is never reached through this reference.
            MainCollageActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.openGallery(this.index);
        }

        @Override
        public void cancel() {
        }
    }
}
