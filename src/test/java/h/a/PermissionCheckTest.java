package h.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    /** Granted only when the context holds every permission; a rationale when the system asks for one. */
    @Test
    public void answersFromThePermissionState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(WRITE, READ);
        assertFalse(c_2.c(app, WRITE));
        shadowOf(app).grantPermissions(WRITE);
        assertTrue(c_2.c(app, WRITE));
        assertFalse(c_2.c(app, WRITE, READ));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(c_2.e(activity, WRITE));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        assertTrue(c_2.e(activity, READ, WRITE));
    }

    /** A result counts as granted only when it has answers and all of them are grants. */
    @Test
    public void grantResults() {
        assertFalse(c_2.f());
        assertFalse(c_2.f(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertTrue(c_2.f(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
    }
}
