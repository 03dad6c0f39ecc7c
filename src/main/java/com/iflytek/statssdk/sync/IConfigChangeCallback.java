/*
 * Defines a Binder callback that delivers a map of changed config values to another process. A
 * receiver subclasses ConfigChangeCallbackStub and implements onConfigChanged, and onTransact
 * unpacks transaction 1 into that call. asInterface turns a received binder into a callable
 * object. The private proxy writes the token and the map into transaction 1, so both sides must
 * agree on the descriptor string and the code.
 */
package com.iflytek.statssdk.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public abstract interface IConfigChangeCallback extends IInterface
{
  public abstract void onConfigChanged(Map params)
    throws RemoteException;

  public static abstract class ConfigChangeCallbackStub extends Binder
    implements IConfigChangeCallback
  {
    public ConfigChangeCallbackStub()
    {
      attachInterface(this, "com.iflytek.statssdk.sync.IConfigChangeCallback");
    }

    /**
     * Returns null for a null binder. A binder in this process that was attached under this
     * descriptor is returned as itself, so calls skip parceling. Any other binder is wrapped in a
     * proxy.
     */
    public static IConfigChangeCallback asInterface(IBinder binder)
    {
      IConfigChangeCallback result;
      if (binder == null)
      {
        result = null;
      }
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.statssdk.sync.IConfigChangeCallback");
        if ((localInterface != null) && ((localInterface instanceof IConfigChangeCallback)))
          result = (IConfigChangeCallback)localInterface;
        else
          result = new ConfigChangeCallbackProxy(binder);
      }
      return result;
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        // Rejects a parcel whose interface token differs from this descriptor, which is the token
        // the proxy writes first.
        data.enforceInterface("com.iflytek.statssdk.sync.IConfigChangeCallback");
        // The map is rebuilt with this stub's class loader, so any custom value types in it must
        // be loadable by that loader.
        onConfigChanged(data.readHashMap(getClass().getClassLoader()));
        reply.writeNoException();
        break;
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.iflytek.statssdk.sync.IConfigChangeCallback");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static final class ConfigChangeCallbackProxy
      implements IConfigChangeCallback
    {
      private IBinder remote;

      ConfigChangeCallbackProxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final void onConfigChanged(Map params)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IConfigChangeCallback");
          data.writeMap(params);
          // Flags 0 make the call block until the receiver returns. readException then rethrows
          // any exception the receiver reported.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
