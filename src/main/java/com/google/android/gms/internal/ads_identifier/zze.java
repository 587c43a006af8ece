package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * An interface for the Advertising ID generation service.
 */
public interface zze extends IInterface {
  public String getId() throws RemoteException;
  public boolean isDebugLoggingEnabled() throws RemoteException;
  /**
   * Both calls block on the remote service and can throw RemoteException if it dies.
   */
  public boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException;
}
