package collection.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import live.face.fliters.R;

/**
 * Pages through collage images in full size, starting at the chosen one.
 */
public class FullscreenFragment extends Fragment {
    public static final String ARG_ITEMS = "items";
    public static final String ARG_INDEX = "index";

    public ViewPager viewPager;
    public FullscreenPagerAdapter adapter;

    public static FullscreenFragment newInstance(ArrayList<CollageItem> items, int index) {
        FullscreenFragment fragment = new FullscreenFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, items);
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen, container, false);
        ArrayList<CollageItem> items = getArguments().getParcelableArrayList(ARG_ITEMS);

        viewPager = (ViewPager) view.findViewById(R.id.vp_fullscreen);
        adapter = new FullscreenPagerAdapter(getActivity(), items);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getArguments().getInt(ARG_INDEX));
        return view;
    }

    /**
     * Removes the viewer, so the next one shown is built with the items it is given.
     */
    public void close() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
