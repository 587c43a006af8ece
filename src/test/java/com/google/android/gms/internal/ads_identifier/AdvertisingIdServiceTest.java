/*
 * Checks the advertising-id client against a local Binder that plays the service: the client's
 * calls arrive in onTransact as transaction codes, and each answer is read back through the
 * client's getters.
 */
package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceTest {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The host's service: answers the id, echoes the flag it is sent, and reports debug logging off. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            // The reply starts with a no-exception header, which the client reads before its
            // value.
            reply.writeNoException();
            if (code == 1) {
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
            } else if (code == 2) {
                // Echoes the int the client wrote after the token, so the flag read back is the
                // one sent.
                reply.writeInt(data.readInt());
            } else if (code == 6) {
                reply.writeInt(0);
            } else {
                // Unknown codes report the transaction as not handled.
                return false;
            }
            return true;
        }
    };

    @Test
    public void readsTheIdAndBothFlagsFromTheServiceBinder() throws Exception {
        zzg client = new zzg(service);

        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", client.getId());
        assertTrue(client.isLimitAdTrackingEnabled(false));
        assertFalse(client.isDebugLoggingEnabled());
    }
}
