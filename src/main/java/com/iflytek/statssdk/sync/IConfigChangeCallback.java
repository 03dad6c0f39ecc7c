package com.iflytek.statssdk.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface that a process implements to receive configuration changes as a map.
 */
public abstract interface IConfigChangeCallback extends IInterface
{
  public abstract void onConfigChanged(Map params)
    throws RemoteException;

  public static abstract class ConfigChangeCallbackStub extends Binder
    implements IConfigChangeCallback
  {
    public ConfigChangeCallbackStub()
    {
      // The descriptor must match the token the proxy writes and the one enforceInterface checks,
      // or every call is rejected.
      attachInterface(this, "com.iflytek.statssdk.sync.IConfigChangeCallback");
    }

    public static IConfigChangeCallback asInterface(IBinder paramIBinder)
    {
      IConfigChangeCallback localIConfigChangeCallback;
      // A null binder gives a null callback rather than a proxy around nothing.
      if (paramIBinder == null)
      {
        localIConfigChangeCallback = null;
      }
      else
      {
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.iflytek.statssdk.sync.IConfigChangeCallback");
        // In the same process the stub itself is returned and calls skip parceling; across
        // processes a proxy wraps the binder.
        if ((localIInterface != null) && ((localIInterface instanceof IConfigChangeCallback)))
          localIConfigChangeCallback = (IConfigChangeCallback)localIInterface;
        else
          localIConfigChangeCallback = new ConfigChangeCallbackProxy(paramIBinder);
      }
      return localIConfigChangeCallback;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      switch (paramInt1)
      {
      case 1:
        // Rejects a parcel whose interface token is not this descriptor before anything is read
        // from it.
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IConfigChangeCallback");
        // The map is read with this class's loader so values of app-defined parcelable types can
        // be rebuilt.
        onConfigChanged(paramParcel1.readHashMap(getClass().getClassLoader()));
        paramParcel2.writeNoException();
        break;
      // This code is the Binder interface-query transaction; the reply is the descriptor string.
      case 1598968902:
        paramParcel2.writeString("com.iflytek.statssdk.sync.IConfigChangeCallback");
        break;
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      }
      return bool;
    }

    private static final class ConfigChangeCallbackProxy
      implements IConfigChangeCallback
    {
      private IBinder remote;

      ConfigChangeCallbackProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final void onConfigChanged(Map paramMap)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IConfigChangeCallback");
          localParcel1.writeMap(paramMap);
          // Flag 0 makes this a blocking call that waits for the reply, so any exception thrown
          // remotely comes back through readException.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          // Both parcels are recycled even when transact or readException throws, returning them
          // to the pool.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
