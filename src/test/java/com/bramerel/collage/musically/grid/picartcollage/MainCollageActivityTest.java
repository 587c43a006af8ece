package com.bramerel.collage.musically.grid.picartcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class MainCollageActivityTest {

    @Test
    public void startsWithTheHomeScreenAndLeavesOnASecondBackWithinTwoSeconds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainCollageActivity> controller = Robolectric.buildActivity(MainCollageActivity.class).setup();
        MainCollageActivity home = controller.get();

        for (int id : new int[]{R.id.btn_grids, R.id.btn_templates, R.id.btn_shapes, R.id.btn_mycollages}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.rlt_home_ads_native).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fml_home2_ads_app).getVisibility());

        home.onBackPressed();
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse("the first press's window has passed", home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
