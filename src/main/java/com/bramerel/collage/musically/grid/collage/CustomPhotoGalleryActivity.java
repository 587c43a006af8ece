/*
 * Lets the user pick one or more images from external media storage in a grid and returns their
 * ids and orientations to the caller. onCreate reads every image row once into parallel arrays
 * indexed by cursor position (path, id, orientation), plus a selection flag array, and then closes
 * the cursor. From then on the adapter and click handlers work only from those arrays. Each grid
 * cell loads its thumbnail on a background task and toggles the shared flag for its position. The
 * select button gathers flagged positions into result extras, and Back reports cancellation.
 */
package com.bramerel.collage.musically.grid.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import live.face.fliters.R;

/**
 * Custom photo gallery
 */
public class CustomPhotoGalleryActivity extends Activity {
	/**
	 * Row count of the image query; it sets the length of all four arrays and the adapter's item
	 * count.
	 */
	public int count;
	/**
	 * One flag per position, kept outside the views so selection survives view recycling.
	 */
	public boolean[] thumbnailsselection;
	public String[] arrPath;
	public int[] imgId;
	public int[] imgOri;
	public GalleryAdapter galleryAdapter;
	public GridView imagegrid;
	public Button selectBtn;

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery);
		imagegrid = (GridView) findViewById(R.id.grdImages);
		selectBtn = (Button) findViewById(R.id.btnSelect);
		final String[] columns = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
		// Rows come sorted by _ID ascending, so array order, and with it the order of returned
		// ids, is ascending id.
		@SuppressWarnings("deprecation")
		final Cursor imagecursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media._ID);
		final int idColumnIndex = imagecursor
				.getColumnIndex(MediaStore.Images.Media._ID);
		this.count = imagecursor.getCount();
		this.arrPath = new String[this.count];
		this.imgId = new int[this.count];
		this.imgOri = new int[this.count];
		this.thumbnailsselection = new boolean[this.count];
		for (int i = 0; i < this.count; i++) {
			imagecursor.moveToPosition(i);
			int id = imagecursor.getInt(idColumnIndex);
			this.imgId[i] = id;
			this.imgOri[i] = imagecursor.getInt(imagecursor
					.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
			final int dataColumnIndex = imagecursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			this.arrPath[i] = imagecursor.getString(dataColumnIndex);
		}
		this.galleryAdapter = new GalleryAdapter();
		imagegrid.setAdapter(this.galleryAdapter);
		// All needed data is copied into arrays first, so closing the cursor here leaves the
		// adapter working; it stops being managed first, as the activity would requery it when it
		// comes back.
		stopManagingCursor(imagecursor);
		imagecursor.close();
		selectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Index i in the flags maps to imgId[i] and imgOri[i], so the two result lists
				// stay aligned; for example flags at 0 and 3 yield ids {imgId[0], imgId[3]}.
				final int len = thumbnailsselection.length;
				int selectedCount = 0;
				List<Long> selectedIds = new ArrayList<Long>();
				List<Integer> selectedOrientations = new ArrayList<Integer>();
				for (int i = 0; i < len; i++) {
					if (thumbnailsselection[i]) {
						selectedCount++;
						selectedIds.add((long) imgId[i]);
						selectedOrientations.add(imgOri[i]);
					}
				}
				// The lists are copied into primitive arrays because the extras are sent as long[]
				// and int[].
				long[] ids = new long[selectedIds.size()];
				for (int i = 0; i < selectedIds.size(); i++) {
					ids[i] = selectedIds.get(i);
				}

				int[] orientations = new int[selectedIds.size()];
				for (int i = 0; i < selectedOrientations.size(); i++) {
					orientations[i] = selectedOrientations.get(i);
				}
				// With nothing selected the activity stays open, shows a toast and sets no result.
				if (selectedCount == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select at least one image",
							Toast.LENGTH_LONG).show();
				} else {
					Intent returnIntent = new Intent();
					// photoId and photoOri are parallel: orientations[k] is the orientation for ids[k], in
					// ascending _ID order.
					returnIntent.putExtra("photoId", ids);
					returnIntent.putExtra("photoOri", orientations);

					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}

		});
	}

	/**
	 * Fetches the micro-size thumbnail on a background thread and sets it on the UI thread in
	 * onPostExecute; a null bitmap leaves the view cleared.
	 */
	public final void loadThumbnailFor(final ImageView imageView, final int imageId) {
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			public Bitmap doInBackground(Void... params) {
				return MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext()
						.getContentResolver(), imageId,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}

			@Override
			public void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				imageView.setImageBitmap(bitmap);
			}
		};
			task.execute();
	}

	public class GalleryAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		public GalleryAdapter() {
			inflater = (LayoutInflater) CustomPhotoGalleryActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The item count is fixed at the query size taken in onCreate.
		 */
		public int getCount() {
			return count;
		}

		/**
		 * The position serves as both item and id; the data lives in the activity's arrays.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.custom_gallery_item, null);
				holder.imageview = (ImageView) convertView
						.findViewById(R.id.imgThumb);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.chkImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the view id so the click listeners read the current
			// position after the view is reused for another cell.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			// Toggles from the stored flag rather than from the checkbox state, and writes both so
			// they stay in agreement.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});
			// Tapping the thumbnail toggles the same flag through the checkbox's stored id.
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int id = holder.checkbox.getId();
					if (thumbnailsselection[id]) {
						holder.checkbox.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						holder.checkbox.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});
			// Any failure when starting the thumbnail load is swallowed, so the cell keeps
			// whatever image it had.
			try {
				loadThumbnailFor(holder.imageview, imgId[position]);
			} catch (Throwable e) {
			}
			// Reapplied on every bind because a recycled cell may still show the previous
			// position's check.
			holder.checkbox.setChecked(thumbnailsselection[position]);
			holder.position = position;
			return convertView;
		}
	}

	/**
	 * Cached child views, stored as the cell's tag so recycled cells skip findViewById.
	 */
	public class ViewHolder {
		public ImageView imageview;
		public CheckBox checkbox;
		public int position;
	}
}
