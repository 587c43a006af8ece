/*
 * Client proxy for a remote advertising-id service. Each call writes the interface token,
 * transacts by code through zza, which recycles the request and rethrows remote exceptions, then
 * reads the reply and recycles it.
 */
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
    // On success the reply belongs to this method, so it is read and then recycled here.
    Parcel reply = transactAndReadException(1, obtainAndWriteInterfaceToken());
    String readString = reply.readString();
    reply.recycle();
    return readString;
  }

  @Override
  public final boolean isDebugLoggingEnabled() throws RemoteException {
    Parcel reply = transactAndReadException(6, obtainAndWriteInterfaceToken());
    boolean result = zzc.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException {
    Parcel data = obtainAndWriteInterfaceToken();
    // The request carries a boolean after the token, and the service's answer is read back from
    // the reply.
    zzc.writeBoolean(data, true);
    Parcel reply = transactAndReadException(2, data);
    boolean result = zzc.readBoolean(reply);
    reply.recycle();
    return result;
  }
}
