/*
 * Empty abstract support-library Fragment that the native ad fragment extends.
 */
package app.ads.nativeview;

import android.support.v4.app.Fragment;

  public abstract class AdsBaseFragment extends Fragment {
}
