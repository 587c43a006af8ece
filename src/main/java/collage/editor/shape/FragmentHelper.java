/*
 * Opens, finds and wires up three fragments of the host activity: a collection view, a fullscreen
 * viewer and a gallery. Each one is kept under a fixed tag. Every show method looks its fragment
 * up by tag; if none exists, it creates one, adds it to the given container and brings that
 * container's view to the front, and otherwise it shows the existing instance. New collection and
 * gallery fragments get callbacks built here: closing the collection removes it, closing the
 * gallery only hides it, and both then ask AdController for an interstitial. The gallery callback
 * can also start ArtActivity with the chosen photos, and the find methods use the same tag strings
 * as the show methods.
 */
package collage.editor.shape;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bramerel.collage.musically.grid.collage.ArtActivity;

import ads.core.AdController;
import collection.gallery.CollageItem;
import collection.gallery.CollectionFragment;
import collection.gallery.FullscreenFragment;
import collection.gallery.GalleryFragment;

import java.util.ArrayList;

public class FragmentHelper {
    public static CollectionFragment showCollectionFragment(final FragmentActivity activity, int layoutResId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The tag must stay equal to the one in findCollectionFragment, or an existing fragment is
        // never found and a second one is added.
        CollectionFragment collectionFragment = (CollectionFragment) fragmentManager.findFragmentByTag("CollectionFragmentTag");
        if (collectionFragment == null) {
            collectionFragment = new CollectionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(layoutResId, collectionFragment, "CollectionFragmentTag");
            // Commits even after the activity has saved its state, accepting that the change can
            // be lost on restore; the commit runs asynchronously, so the fragment is not yet
            // attached when its callback is set below.
            transaction.commitAllowingStateLoss();
            // Callbacks are set only on creation; a fragment found by tag keeps whatever callback
            // it already has.
            collectionFragment.setCallback(createCollectionCloseListener(activity, collectionFragment));
            // Raises the container above its sibling views so the new fragment draws on top.
            activity.findViewById(layoutResId).bringToFront();
        } else {
            // Shows a fragment that is still added but may be hidden; nothing is re-created or
            // re-wired here.
            fragmentManager.beginTransaction().show(collectionFragment).commitAllowingStateLoss();
        }
        return collectionFragment;
    }

    /**
     * items and startIndex are used only when a new fragment is created; an existing one is shown
     * with the data it was built with.
     */
    public static FullscreenFragment showFullscreenFragment(final FragmentActivity activity, int containerId, ArrayList<CollageItem> items, int startIndex) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FullscreenFragment fullscreenFragment = (FullscreenFragment) fragmentManager.findFragmentByTag("FullscreenFragmentTag");
        FragmentTransaction transaction;
        if (fullscreenFragment == null) {
            fullscreenFragment = FullscreenFragment.newInstance(items, startIndex);
            activity.findViewById(containerId).bringToFront();
            transaction = fragmentManager.beginTransaction();
            transaction.add(containerId, fullscreenFragment, "FullscreenFragmentTag");
        } else {
            transaction = fragmentManager.beginTransaction();
            transaction.show(fullscreenFragment);
        }
        // One commit serves both branches.
        transaction.commitAllowingStateLoss();
        return fullscreenFragment;
    }

    public static GalleryFragment showGalleryFragment(final FragmentActivity activity, int containerId) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        GalleryFragment galleryFragment = (GalleryFragment) supportFragmentManager.findFragmentByTag("GalleryFragmentTag");
        if (galleryFragment == null) {
            galleryFragment = new GalleryFragment();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(containerId, galleryFragment, "GalleryFragmentTag");
            transaction.commitAllowingStateLoss();
            galleryFragment.setCallback(createGalleryEventListener(activity, galleryFragment));
            activity.findViewById(containerId).bringToFront();
        } else {
            // Reverses the hide done by the gallery's onClose, so the same instance returns with
            // its earlier state.
            supportFragmentManager.beginTransaction().show(galleryFragment).commitAllowingStateLoss();
        }
        return galleryFragment;
    }

    public static CollectionFragment.Callback createCollectionCloseListener(final FragmentActivity activity, final CollectionFragment fragment) {
        return new CollectionFragment.Callback() {
            @Override
            public void onClose() {
                // Removes rather than hides, so the next showCollectionFragment creates a new
                // fragment with a new callback.
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                AdController.showInterstitialWithCallback(activity, null);
            }
        };
    }

    public static GalleryFragment.OnGalleryEventListener createGalleryEventListener(final FragmentActivity activity, final GalleryFragment fragment) {
        return new GalleryFragment.OnGalleryEventListener() {

            @Override
            public void onClose() {
                // Hides instead of removing, so showGalleryFragment can show this same instance
                // again.
                activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                AdController.showInterstitialWithCallback(activity, null);
            }

            @Override
            public void onOpenEditor(long[] ids, int[] orientations, boolean isScrapbook, boolean isShapeMode) {
                Intent intent = new Intent(activity, ArtActivity.class);
                // The ID and orientation arrays and both flags travel as extras under these keys;
                // whatever reads them must use the same strings.
                intent.putExtra("photo_id_list", ids);
                intent.putExtra("photo_orientation_list", orientations);
                intent.putExtra("is_scrap_book", isScrapbook);
                intent.putExtra("is_shape", isShapeMode);
                activity.startActivity(intent);
            }
        };
    }

    /**
     * Returns null when no fragment with this tag is present; the other two find methods behave
     * the same way.
     */
    public static CollectionFragment findCollectionFragment(FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return (CollectionFragment) fragmentManager.findFragmentByTag("CollectionFragmentTag");
    }

    public static FullscreenFragment findFullscreenFragment(final FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return (FullscreenFragment) fragmentManager.findFragmentByTag("FullscreenFragmentTag");
    }

    public static GalleryFragment findGalleryFragment(final FragmentActivity activity) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return (GalleryFragment) fragmentManager.findFragmentByTag("GalleryFragmentTag");
    }
}
