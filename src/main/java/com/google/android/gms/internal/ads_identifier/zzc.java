package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

/**
 * Writes and reads a boolean in a {@link Parcel} as an int, 1 for true and 0 for false.
 */
public final class zzc {
  public static void writeBoolean(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  public static boolean readBoolean(Parcel parcel) {
    // Any nonzero int reads as true, not only 1.
    return parcel.readInt() != 0;
  }
}
