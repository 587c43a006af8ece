/*
 * Shows a saved image passed in the launch extras and offers sharing, fullscreen viewing and
 * navigation. onCreate reads the path, message and orientation, shows the image with its
 * orientation applied, and wraps it as the only item for the fullscreen fragment; with no extras
 * it shows a downsampled launcher icon instead. myClickHandler dispatches on the clicked view id.
 * WhatsApp, Facebook, Twitter and Home run inside the done callback given to the interstitial
 * call, while Instagram and More start at once. The Instagram share is started for a result so an
 * interstitial follows on return, and each share logs an event only when its launch goes through.
 */
package com.bramerel.collage.musically.grid.collage;

import android.support.v7.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.core.AdController;
import ads.core.AdDoneCallback;
import collage.editor.lib.base.core.analytics.EventLogger;
import collection.gallery.CollageItem;
import collection.gallery.FullscreenFragment;
import collage.editor.lib.base.core.social.TwitterHelper;
import collage.editor.shape.FragmentHelper;
import collage.editor.shape.ImageUtils;
import collage.editor.shape.UnityLog;

import com.bramerel.collage.musically.grid.picartcollage.MainCollageActivity;

import java.io.File;
import java.util.ArrayList;

import live.face.fliters.R;

public class SaveActivity extends AppCompatActivity {
	/**
	 * Set only from the extras; if extras exist without it, the activity finishes in onCreate.
	 */
	public String imagePath;
	public String twitterMessage;
	public ArrayList<CollageItem> shareItems;

	/**
	 * Request code for the Instagram share, matched in onActivityResult to show an interstitial
	 * afterwards.
	 */
	public int shareRequestCode = 335;

    /**
     * Cases that break carry a callback to the interstitial call at the end; cases that return
     * skip the ad entirely.
     */
    public void myClickHandler(View view) {
        int sdkVersion = Build.VERSION.SDK_INT;

		AdDoneCallback callback;

		// common text
		final String text = "\n\n" + getString(R.string.save_image_created) + " " + getAppName(SaveActivity.this) + ".\n\n https://play.google.com/store/apps/details?id=" + getPackageName();
		switch (view.getId()) {
			case R.id.share_image_whatsapp:
				callback = new AdDoneCallback() {
					@Override
					public void onDone() {
						invokeShareToWhatsapp(SaveActivity.this, text);
					}
				};
				break;
			case R.id.share_image_instagram:
				// Started directly rather than after an ad; the ad comes in onActivityResult when
				// the share activity returns.
				boolean isCompleteShareIntent = false;
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					if (sdkVersion >= Build.VERSION_CODES.N) {
						// Grants the receiving app read access to the content URI from API 24 on,
						// where sharing by file URI is not allowed.
						share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					share.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(SaveActivity.this, new File(imagePath), false));
					share.putExtra(Intent.EXTRA_TEXT, twitterMessage);
					share.setPackage("com.instagram.android");
					// If the package isn't installed this throws an ActivityNotFoundException,
					// which the catch turns into a toast with no event logged.
					startActivityForResult(share, shareRequestCode);
					isCompleteShareIntent = true;
				} catch (Exception e) {
					// Toast if Instagram is not installed
					Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_instagram_app), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
				if (isCompleteShareIntent) {
					EventLogger.logEvent(this, "ShareMethod", "Instagram");
				}
				return;
			case R.id.share_image_facebook:
				callback = new AdDoneCallback() {
					@Override
					public void onDone() {
						invokeShareToFacebook(SaveActivity.this);
					}
				};
				break;
			case R.id.share_image_more:
				boolean isCompleteShareMoreIntent = false;
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharingIntent.setType("image/jpeg");
					// With no image path nothing is launched and nothing is logged.
					if (imagePath != null) {
						File imageFile = new File(imagePath);
						if (sdkVersion >= Build.VERSION_CODES.N) {
							sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						sharingIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(this, imageFile, false));
						// The chooser lets the user pick any app that accepts a JPEG stream.
						startActivity(Intent.createChooser(sharingIntent, "Share"));
						isCompleteShareMoreIntent = true;
					}
				} catch (Exception e) {
					// Toast if no email app exist
					Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_email_intent), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
				if (isCompleteShareMoreIntent) {
					EventLogger.logEvent(this, "ShareMethod", "More");
				}
				return;
			case R.id.share_image_twitter:
				callback = new AdDoneCallback() {
					@Override
					public void onDone() {
						invokeShareToTwitter(SaveActivity.this);
					}
				};
				break;
			// Back leaves at once without an ad.
			case R.id.menu_back:
				this.finish();
				return;
			case R.id.menu_home:
				callback = new AdDoneCallback() {
					@Override
					public void onDone() {
						SaveActivity.this.finish();
						// CLEAR_TOP brings back an existing main activity in the task and removes
						// the activities above it.
						Intent intent = new Intent(getApplicationContext(), MainCollageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						SaveActivity.this.startActivity(intent);
					}
				};
				break;
			default:
				return;
		}

		// Reached only by cases that set callback; the chosen action is written in that callback's
		// onDone.
		AdController.showInterstitialWithCallback(this, callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == shareRequestCode) {
			// Passes no follow-up action, only the ad.
			AdController.showInterstitialWithCallback(this, null);
		}
	}

	@Override
	public void onBackPressed() {
		FullscreenFragment fullscreenFragment = FragmentHelper.findFullscreenFragment(this);
		// Back first closes a visible fullscreen viewer; only the next press leaves the activity.
		if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
			fullscreenFragment.close();
		} else {
			super.onBackPressed();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);

		ImageView imvSaveImage = (ImageView) findViewById(R.id.imvSaveImage);
		int orientationImage = 0;

		Bundle bundle = getIntent().getExtras();
		// Without extras, imagePath and shareItems stay null, so the fullscreen button does
		// nothing.
		if (bundle != null) {
			imagePath = bundle.getString("imagePath");
			if (imagePath == null) {
				finish();
				return;
			}
			twitterMessage = bundle.getString("twitter_message");
			orientationImage = bundle.getInt("orientationImage");
			File imageFile = new File(imagePath);
			// A missing file leaves the image view empty, but the share item is still created from
			// the path.
			if (imageFile.exists()) {
				UnityLog.logDebug(imageFile.getAbsolutePath());
				imvSaveImage.setImageBitmap(ImageUtils.applyOrientation(
						BitmapFactory.decodeFile(imageFile.getAbsolutePath()),
						orientationImage));
			}
			shareItems = new ArrayList<>();
			shareItems.add(new CollageItem(this, orientationImage, imagePath));
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes the icon at a quarter of each side, for example 192x192
			// becomes 48x48.
			options.inSampleSize = 4;
			Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher,
					options);
			if (launcherIcon != null) {
				imvSaveImage.setImageBitmap(launcherIcon);
			}
		}

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ll_save_sp);
		AdController.showBannerDefault(this, bannerLayout, 2);

		findViewById(R.id.btn_freestyle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				invokeOpenFullscreen(SaveActivity.this);
			}
		});
	}

	/**
	 * Shows the only item, index 0, in the fullscreen container; does nothing before onCreate has
	 * set shareItems.
	 */
	public final void openFullscreenView() {
		if (shareItems != null) {
			FragmentHelper.showFullscreenFragment(this, R.id.fml_save_fullscreen, shareItems, 0);
		}
	}

	public static void invokeOpenFullscreen(SaveActivity saveActivity) {
		saveActivity.openFullscreenView();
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
	public void onResume() {
		super.onResume();

	}

	/**
	 * Runs after the ad callback and uses startActivity without a result, so no second ad follows.
	 */
	public final void shareToFacebook() {
		boolean isCompleteShareIntent = false;
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			share.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(SaveActivity.this, new File(imagePath), false));
			share.setPackage("com.facebook.katana");
			startActivity(share);
			isCompleteShareIntent = true;
		} catch (Exception e) {
			// Toast if Facebook is not installed
			Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_face_app), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
		if (isCompleteShareIntent) {
			EventLogger.logEvent(this, "ShareMethod", "Facebook");
		}
	}

	/**
	 * Gets application name
	 */
	public static String getAppName(Context context) {
		// Resolves the label from its resource id in the application info.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public static boolean isPackageInstalled(String packageName, Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which is mapped to false.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public final void shareToTwitter() {
		if (isPackageInstalled(getString(R.string.twitter_package), this)) {
			// Logged only when the helper reports that the share went through.
			if (TwitterHelper.shareImage(this, twitterMessage, imagePath)) {
				EventLogger.logEvent(this, "ShareMethod", "Twitter");
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
	}

	/**
	 * Share image to Whatsapp
	 */
	public final void shareToWhatsapp(String text) {
		boolean isCompleteShareIntent = false;
		try {
			Intent sharingIntent = new Intent();
			File imageFile = new File(imagePath);
			sharingIntent.setType("image/*");
			sharingIntent.setAction(Intent.ACTION_SEND);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			sharingIntent.putExtra(Intent.EXTRA_STREAM, ImageUtils.getUriForFile(SaveActivity.this, imageFile, false));
			// Sends the app-name text along with the image.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
			sharingIntent.setPackage("com.whatsapp");
			startActivity(sharingIntent);
			isCompleteShareIntent = true;
		} catch (Exception e) {
			// Toast if WhatsApp is not installed
			Toast toast = Toast.makeText(SaveActivity.this, getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}
		if (isCompleteShareIntent) {
			EventLogger.logEvent(this, "ShareMethod", "Whatsapp");
		}
	}

	/**
	 * Static forwarders that the ad callbacks use to reach the instance share methods.
	 */
	public static void invokeShareToWhatsapp(SaveActivity saveActivity, String text) {
		saveActivity.shareToWhatsapp(text);
	}

	public static void invokeShareToFacebook(SaveActivity saveActivity) {
		saveActivity.shareToFacebook();
	}

	public static void invokeShareToTwitter(SaveActivity saveActivity) {
		saveActivity.shareToTwitter();
	}
}
