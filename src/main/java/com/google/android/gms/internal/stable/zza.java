package com.google.android.gms.internal.stable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * zza facilitates creation of client-side {@link IBinder} implementations for specific service
 * interfaces.
 */
public class zza implements IInterface {
  public final IBinder binder;
  public final String descriptor;

  /**
   * Creates a new client-side {@link IBinder} implementation.
   *
   * @param binder an {@link IBinder} to wrap
   * @param bindingDescriptor a service-specific binding descriptor
   */
  public zza(IBinder binder, String bindingDescriptor) {
    this.binder = binder;
    this.descriptor = bindingDescriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  /**
   * Sends a blocking transaction and returns the reply, which the caller must recycle. The request
   * parcel is always recycled here, even on failure.
   */
  public Parcel transactAndReadException(int method, Parcel data) throws RemoteException {
    Parcel result = Parcel.obtain();
    try {
      binder.transact(method, data, result, 0);
      // Rethrows any exception the remote side wrote into the reply before the caller reads
      // results.
      result.readException();
      return result;
    } catch (RemoteException | RuntimeException e) {
      // A failure recycles the reply here; on success ownership passes to the caller.
      result.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  /**
   * Creates a {@link Parcel} with a service-specific binding descriptor already written out.
   */
  public Parcel obtainAndWriteInterfaceToken() {
    Parcel p = Parcel.obtain();
    // The token must match the descriptor the remote stub checks, or the call is rejected.
    p.writeInterfaceToken(descriptor);
    return p;
  }
}
