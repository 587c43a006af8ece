/*
 * Shows one ad inside a card, taken either from the ad SDKs or from the app's own ad server.
 * onCreateView finds the views, sets the card radius, and then starts either loadAdsFromSdk or
 * fetchServerAds. When the SDK load fails, the code falls through to the server request. An SDK
 * result is matched by its type: a banner AdView goes into bannerAdsContainer, while an AdMob
 * UnifiedNativeAd or an Audience Network NativeAd is bound into the shared native layout. Server
 * results are drawn by showServerAd, which opens a store page or a URL on click. The setters and
 * enableServerAds must run before onCreateView, which reads them.
 */
package app.ads.nativeview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ads.core.AdController;
import ads.core.NativeAdCallback;
import app.face.filters.lib.common.api.RemoteAdsApi;
import app.face.filters.lib.common.model.AdItem;
import app.face.filters.lib.common.model.AdsResponse;
import collage.editor.shape.ImageUtils;
import lib.image.loader.ImageLoader;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import net.ApiCall;
import net.ApiResponse;
import net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import live.face.fliters.R;

public class NativeAdsFragment extends AdsBaseFragment {

  private View nativeAdsLayout;
  private FragmentActivity activity;
  private MediaView adMediaView;
  private UnifiedNativeAdView unifiedAdView;
  private ImageView coverImage;
  private com.facebook.ads.MediaView nativeMediaView;
  private Button ctaButton;
  /**
   * Host callback. It stays null unless the context given to onAttach implements NativeAdCallback,
   * so every use checks it for null first.
   */
  NativeAdCallback listener;
  /**
   * When two server ads arrive, this picks the second one even if the first does not promote this
   * app.
   */
  private boolean preferSecondAd;
  private FrameLayout bannerAdsContainer;
  private CardView rootCard;
  /**
   * Corner radius in dp, converted to pixels in onCreateView; changing it afterwards does not
   * reshape the card.
   */
  private int cardRadius = 0;
  private View clickOverlay;
  /**
   * Read once in onCreateView to choose between the server request and the SDK load.
   */
  private boolean useServerAds = false;

  public void enableServerAds() {
    this.useServerAds = true;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof NativeAdCallback) {
      listener = (NativeAdCallback) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Kept for the server callback, the media resize and image loading, all of which run after
    // onCreate.
    activity = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.ads_fragment, container, false);

    nativeAdsLayout = root.findViewById(R.id.fmlNativeAds);
    bannerAdsContainer = root.findViewById(R.id.bannerAds);
    rootCard = root.findViewById(R.id.rootView);
    unifiedAdView = root.findViewById(R.id.tnaRoot);
    adMediaView = root.findViewById(R.id.ad_media);
    coverImage = root.findViewById(R.id.imvCover);
    ctaButton = root.findViewById(R.id.ad_call_to_action);
    clickOverlay = root.findViewById(R.id.onClickItem);

    // Looked up inside the card, this is the Audience Network media view, which is distinct from
    // adMediaView used for AdMob.
    nativeMediaView = rootCard.findViewById(R.id.native_ad_media);
    rootCard.setRadius(ImageUtils.dpToPx(cardRadius, root.getContext()));

    // Optional container. When the layout has it, it is resized to the screen width, passing twice
    // the padding_ads_native dimension, which getDimension returns in pixels.
    View mediaRoot = root.findViewById(R.id.rlt_ad_mediaview);
    if (mediaRoot != null) {
      float paddingInDP = getResources().getDimension(R.dimen.padding_ads_native) * 2;
      ImageUtils.resizeToScreenWidth(activity, mediaRoot, paddingInDP);
    }

    if (useServerAds) {
      fetchServerAds();
    } else {
      loadAdsFromSdk();
    }

    return root;
  }


  /**
   * Ads mediation from our server
   */
  private void fetchServerAds() {
    RemoteAdsApi.fetchAds(new ResponseCallback<AdsResponse>() {
      @Override
      public void onResponse(ApiCall<AdsResponse> call, ApiResponse<AdsResponse> response) {
        // A null body or a null ad list leaves the layout untouched and notifies no listener.
        AdsResponse adItemsResponse = response.body();
        if (adItemsResponse != null) {
          ArrayList<AdItem> adItems = adItemsResponse.getAds();
          if (adItems == null) {
            return;
          }

          // Application id
          String appId = activity.getApplicationContext().getPackageName();

          // With two ads, skip the first one if it promotes this app or the second one is preferred
          if (adItems.size() == 2) {
            // Example: with preferSecondAd false and item 0's package equal to this app's package
            // (case ignored), item 1 is shown; otherwise item 0 is shown. A list of any size other
            // than one or two shows nothing.
            AdItem adItem = preferSecondAd || appId.equalsIgnoreCase(adItems.get(0).getPackageName()) ? adItems.get(1) : adItems.get(0);
            showServerAd(adItem);
          }
          // A single ad is shown as it is
          else if (adItems.size() == 1) {
            AdItem adItem = adItems.get(0);
            showServerAd(adItem);
          }
        }
      }

      @Override
      public void onFailure(ApiCall<AdsResponse> call, Throwable t) {
        // A request failure hides the native area and reports the failure to the host, with no
        // further attempt.
        nativeAdsLayout.setVisibility(View.GONE);
        if (listener != null) {
          listener.onFailed();
        }
      }
    });
  }

  /**
   * Load ads from SDK with fallback
   */
  private void loadAdsFromSdk() {
    // This callback is separate from listener: its onFailed does not reach the host but starts the
    // server request instead.
    AdController.loadWithFallback(getContext(), new NativeAdCallback() {
      @Override
      public void onFailed() {
        fetchServerAds();
      }

      @Override
      public void onLoaded(Object ad) {
        if (ad != null) {
          if (ad instanceof AdView) {
            AdView cellAdView = (AdView) ad;
            // A view can have only one parent, so a banner that is already attached elsewhere is
            // detached before it is added here.
            if (cellAdView.getParent() != null) {
              ((ViewGroup) cellAdView.getParent()).removeView(cellAdView);
            }
            bannerAdsContainer.setVisibility(View.VISIBLE);
            nativeAdsLayout.setVisibility(View.GONE);
            nativeMediaView.setVisibility(View.GONE);
            bannerAdsContainer.addView(cellAdView);
            // The banner's request is issued only after the banner is attached to the container.
            cellAdView.loadAd(new AdRequest.Builder().build());
          } else if (ad instanceof UnifiedNativeAd) {
            bannerAdsContainer.setVisibility(View.GONE);
            nativeAdsLayout.setVisibility(View.VISIBLE);
            nativeMediaView.setVisibility(View.GONE);
            bindAdmobAd((UnifiedNativeAd) ad, unifiedAdView);
          } else if (ad instanceof NativeAd) {
            bannerAdsContainer.setVisibility(View.GONE);
            nativeAdsLayout.setVisibility(View.VISIBLE);
            nativeMediaView.setVisibility(View.VISIBLE);
            bindFacebookAd((NativeAd) ad);
          }
        }

        // The host hears onLoaded for every SDK result, including null or an unmatched type that
        // left the views unchanged.
        if (listener != null) {
          listener.onLoaded(ad);
        }
      }
    });
  }

  /**
   * Opens the store listing through the market scheme. If no activity handles that scheme, the
   * same package is opened as a play.google.com web page.
   */
  private void openMarket(String packageId) {
    String url = "market://details?id=";
    Uri uri = Uri.parse(url + packageId);
    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);

    try {
      startActivity(rateAppIntent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
    }
  }

  /**
   * Fills the shared card from an Audience Network ad: AdMob's media view, the cover image and the
   * stars are hidden, while the sponsor label and AdChoices are shown.
   */
  private void bindFacebookAd(NativeAd nativeAd) {
    if (nativeAd != null) {
      adMediaView.setVisibility(View.GONE);
      RoundedImageView nativeAdIcon = rootCard.findViewById(R.id.ad_app_icon);
      TextView nativeAdTitle = rootCard.findViewById(R.id.ad_headline);
      TextView nativeAdBody = rootCard.findViewById(R.id.ad_body);
      TextView tvSponsor = rootCard.findViewById(R.id.ad_sponsor);
      View containerStars = rootCard.findViewById(R.id.ad_stars);
      Button nativeAdCallToAction = rootCard.findViewById(R.id.ad_call_to_action);
      LinearLayout adChoicesContainer = rootCard.findViewById(R.id.ad_choices_container);
      TextView advertiserView = rootCard.findViewById(R.id.ad_advertiser);
      adChoicesContainer.setVisibility(View.VISIBLE);

      // Setting the Text
      nativeAdTitle.setText(nativeAd.getAdvertiserName());
      nativeAdBody.setText(nativeAd.getAdBodyText());

      List<View> clickableViews = new ArrayList<>();
      clickableViews.add(nativeAdIcon);
      clickableViews.add(nativeAdTitle);
      clickableViews.add(nativeMediaView);
      // The call-to-action button joins the clickable views only when the layout already shows it.
      // It then turns INVISIBLE, keeping its space, if the ad has no call to action.
      if (nativeAdCallToAction != null && nativeAdCallToAction.getVisibility() == View.VISIBLE) {
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        clickableViews.add(nativeAdCallToAction);
      }
      tvSponsor.setText(nativeAd.getSponsoredTranslation());
      // Clearing first keeps a second bind from stacking another AdChoicesView in the container.
      adChoicesContainer.removeAllViews();
      AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
      adChoicesContainer.addView(adChoicesView, 0);
      advertiserView.setText(nativeAd.getAdSocialContext());
      coverImage.setVisibility(View.GONE);
      tvSponsor.setVisibility(View.VISIBLE);
      containerStars.setVisibility(View.GONE);
      // Registers nativeAdsLayout as the ad's container, together with the media and icon views,
      // so the SDK handles taps on the listed clickable views.
      nativeAd.registerViewForInteraction(nativeAdsLayout, nativeMediaView, nativeAdIcon, clickableViews);
    }
  }

  /**
   * Hands the URL to any app that can view it; unlike openMarket, it has no fallback when none
   * can.
   */
  private void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  /**
   * Binds an AdMob native ad into adView. Each asset is assigned to its view and filled, and the
   * ad is attached last with setNativeAd.
   */
  private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
      @Override
      public void onVideoEnd() {
        super.onVideoEnd();
      }
    });

    adView.setMediaView(adMediaView);

    // The MediaView adds its own child views. Any ImageView child is switched to CENTER_CROP so a
    // still image fills the media area.
    adMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        if (child instanceof ImageView) {
          ImageView attachImage = (ImageView) child;
          attachImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
          attachImage.requestLayout();
        }
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {

      }
    });

    coverImage.setVisibility(View.GONE);
    // Which view is clickable
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setStoreView(adView.findViewById(R.id.ad_store));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

      ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
      ctaButton.setText(nativeAd.getCallToAction());
    // The call-to-action view is the fragment's shared ctaButton, not one looked up inside adView.
    adView.setCallToActionView(ctaButton);

    // A missing icon removes the icon view entirely (GONE). A missing price, store, rating or
    // advertiser below only turns INVISIBLE and keeps its layout space.
    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getPrice() == null) {
      adView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
      adView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
    }

    if (nativeAd.getStore() == null) {
      adView.getStoreView().setVisibility(View.INVISIBLE);
    } else {
      adView.getStoreView().setVisibility(View.VISIBLE);
      ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
    }

    if (nativeAd.getStarRating() == null) {
      adView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
      ((RatingBar) adView.getStarRatingView())
          .setRating(nativeAd.getStarRating().floatValue());
      adView.getStarRatingView().setVisibility(View.VISIBLE);
    }

    if (nativeAd.getAdvertiser() == null) {
      adView.getAdvertiserView().setVisibility(View.INVISIBLE);
    } else {
      ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
      adView.getAdvertiserView().setVisibility(View.VISIBLE);
    }
    // Called after every asset view is set and filled, so the ad is attached to a complete view.
    adView.setNativeAd(nativeAd);
  }

  /**
   * Takes effect only if called before onCreateView, which applies the radius.
   */
  public void setCardRadius(int cardRadius) {
    this.cardRadius = cardRadius;
  }

  /**
   * Consulted when a two-item server response arrives.
   */
  public void setPreferSecondAd(boolean preferSecondAd) {
    this.preferSecondAd = preferSecondAd;
  }

  /**
   * Show our server ad
   *
   * @param item AdItem
   */
  public void showServerAd(AdItem item) {
    // Relies on the views found in onCreateView, so it must not run before that method has filled
    // the fields.
    nativeAdsLayout.setVisibility(View.VISIBLE);

    RoundedImageView nativeAdIcon = unifiedAdView.findViewById(R.id.ad_app_icon);
    TextView nativeAdTitle = unifiedAdView.findViewById(R.id.ad_headline);
    TextView nativeAdBody = unifiedAdView.findViewById(R.id.ad_body);
    ctaButton.setClickable(false); // Let the parent view handle the click
    TextView tvSponsor = unifiedAdView.findViewById(R.id.ad_sponsor);
    LinearLayout advertiserView = unifiedAdView.findViewById(R.id.advertiserView);
    // Server ads show the cover image in place of AdMob's media view.
    adMediaView.setVisibility(View.GONE);

    // The icon and the cover are loaded from the item's URLs through ImageLoader, tied to the
    // activity.
    ImageLoader.with(activity)
        .load(item.getIconUrl())
        .into(nativeAdIcon);

    ImageLoader.with(activity)
        .load(item.getCoverUrl())
        .into(coverImage);

    nativeAdTitle.setText(item.getTitle());
    nativeAdBody.setText(item.getDescription());
    ctaButton.setText(item.getCallToAction());
    coverImage.setVisibility(View.VISIBLE);
    tvSponsor.setVisibility(View.VISIBLE);
    advertiserView.setVisibility(View.GONE);

    // Both unifiedAdView and rootCard get the same handler. A non-null, non-empty package name
    // opens the store; otherwise the item's URL is opened.
    unifiedAdView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (item.getPackageName() != null && !item.getPackageName().isEmpty()) {
          openMarket(item.getPackageName());
        } else {
          openUrl(item.getUrl());
        }
      }
    });

    rootCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (item.getPackageName() != null && !item.getPackageName().isEmpty()) {
          openMarket(item.getPackageName());
        } else {
          openUrl(item.getUrl());
        }
      }
    });
  }

}
