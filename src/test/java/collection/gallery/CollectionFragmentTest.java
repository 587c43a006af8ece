/*
 * Robolectric test of the saved-collage list. It fills the fake media store with two images in
 * bucket 5 under Pictures/PhotoCollage and one in bucket 6 under DCIM. It then checks that the
 * list shows only the two bucket 5 images, newest first, and that every query cursor gets closed.
 * The rest of the test goes in order through sharing, deleting after confirmation, opening the
 * fullscreen viewer from a thumbnail, and two back presses that close the viewer and then the
 * list.
 */
package collection.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import collage.editor.shape.FragmentHelper;
import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {

    /**
     * Creates an empty file so the path really exists, and returns that path; mkdirs is called
     * without checking its result, so a folder that already exists is fine.
     */
    static String file(String dir, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        new FileOutputStream(file).close();
        return file.getPath();
    }

    /**
     * RecyclerView only binds view holders for children it has laid out, so measuring and laying
     * it out at a fixed 1080x1920 comes first; without this, findViewHolderForAdapterPosition
     * would find nothing.
     */
    RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsSavedCollagesNewestFirstDeletesOpensAndCloses() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so a load has finished by the time the
        // looper goes idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the authority "media", the one the platform's MediaStore content Uris
        // use, so queries the fragment makes reach this table.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String old = file("Pictures/PhotoCollage", "old.jpg");
        String recent = file("Pictures/PhotoCollage", "new.jpg");
        // Arguments are id, path, bucket, orientation and date_modified; with dates old 100,
        // camera 300 and recent 200, dropping the DCIM row and sorting newest first gives recent,
        // then old.
        media.add(1, old, 5, 0, 100);
        media.add(2, file("DCIM", "camera.jpg"), 6, 0, 300);
        media.add(3, recent, 5, 0, 200);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        CollectionFragment collection = FragmentHelper.showCollectionFragment(host, android.R.id.content);
        // Runs the posted fragment transaction and the load it starts.
        shadowOf(getMainLooper()).idle();
        // Each cursor the provider handed out during loading must be closed by now.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }
        RecyclerView list = collection.getView().findViewById(R.id.rcv_collection);
        CollectionAdapter adapter = (CollectionAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(recent, adapter.items.get(0).getPath());
        assertEquals(old, adapter.items.get(1).getPath());

        item(list, 0).itemView.findViewById(R.id.imb_collection_share).performClick();
        // The started intent carries the share intent inside EXTRA_INTENT, as a chooser does, and
        // the image Uri in that share intent must come from the app's file provider.
        Intent shared = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("live.face.fliters.fileprovider", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        item(list, 0).itemView.findViewById(R.id.imb_collection_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.collage_lib_delete_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms the delete; idling afterwards lets the list update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals(old, adapter.items.get(0).getPath());
        // Three rows were added, so a count of two means only the recent collage's row left the
        // store and camera.jpg stayed.
        Cursor rows = media.db.rawQuery("select _data from images", null);
        assertEquals(2, rows.getCount());
        rows.close();

        // After the delete, position 0 holds the old collage, so its thumbnail opens the viewer.
        item(list, 0).itemView.findViewById(R.id.item_collection_thumbnail).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(FragmentHelper.findFullscreenFragment(host).isVisible());
        // Back closes the viewer first, then the list.
        collection.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(FragmentHelper.findFullscreenFragment(host));
        assertTrue(collection.isVisible());
        collection.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The second back press removes the collection fragment itself.
        assertNull(FragmentHelper.findCollectionFragment(host));
    }
}
