package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.stable.zza;

public final class zzg extends zza implements zze {

  public zzg(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final String getId() throws RemoteException {
    // Transaction 1 carries only the interface token; the reply holds one string.
    Parcel reply = C(1, x());
    String readString = reply.readString();
    reply.recycle();
    return readString;
  }

  @Override
  public final boolean A0() throws RemoteException {
    Parcel reply = C(6, x());
    boolean result = zzc.b(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final boolean y4(boolean z) throws RemoteException {
    Parcel data = x();
    // The argument is ignored and true is always written.
    zzc.a(data, true);
    Parcel reply = C(2, data);
    boolean result = zzc.b(reply);
    reply.recycle();
    return result;
  }
}
