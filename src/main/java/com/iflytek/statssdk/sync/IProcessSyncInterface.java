/*
 * Carries calls between processes over Binder. A service subclasses ProcessSyncStub and implements
 * the methods, while a client calls asInterface on the binder it received and uses the returned
 * object. Each proxy method writes the interface token and its arguments into a parcel, sends a
 * numbered transaction and blocks for the reply. For codes 1 to 9, onTransact checks the token,
 * reads the arguments in the same order, runs the stub's method and writes an exception header
 * followed by any result. Callback arguments travel as binders and are rebuilt on the service side
 * with ConfigChangeCallbackStub.asInterface.
 */
package com.iflytek.statssdk.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface between processes for sending messages, reading the uid and the initialized
 * state, toggling real-time active logging, querying items and managing config-change callbacks.
 */
public abstract interface IProcessSyncInterface extends IInterface
{
  /**
   * A null written by the service comes back as null, since writeString and readString carry null
   * across the parcel.
   */
  public abstract String getUid()
    throws RemoteException;

  public abstract boolean isInitialized()
    throws RemoteException;

  /**
   * The service's list is sent with writeList, so each element must be a type Parcel can write by
   * value. The caller must also be able to load each element's class.
   */
  public abstract List queryItems(String key)
    throws RemoteException;

  public abstract void registerCallback(IConfigChangeCallback callback)
    throws RemoteException;

  public abstract void registerNamedCallback(IConfigChangeCallback callback, String flag)
    throws RemoteException;

  /**
   * Accepts null. A leading presence int tells the service side whether a Message follows.
   */
  public abstract void sendMessage(Message msg)
    throws RemoteException;

  public abstract void setActiveLogRealTime(boolean enabled)
    throws RemoteException;

  public abstract void unregisterCallback(IConfigChangeCallback callback)
    throws RemoteException;

  public abstract void unregisterNamedCallback(IConfigChangeCallback callback, String flag)
    throws RemoteException;

  public static abstract class ProcessSyncStub extends Binder
    implements IProcessSyncInterface
  {
    public ProcessSyncStub()
    {
      attachInterface(this, "com.iflytek.statssdk.sync.IProcessSyncInterface");
    }

    /**
     * Returns null for a null binder. A binder in this process that was attached under this
     * descriptor is returned as itself, so calls skip parceling. Any other binder is wrapped in a
     * ProcessSyncProxy that marshals each call.
     */
    public static IProcessSyncInterface asInterface(IBinder binder)
    {
      IProcessSyncInterface result;
      if (binder == null)
      {
        result = null;
      }
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        if ((localInterface != null) && ((localInterface instanceof IProcessSyncInterface)))
          result = (IProcessSyncInterface)localInterface;
        else
          result = new ProcessSyncProxy(binder);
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
      // Transaction codes here must match the ones each proxy method sends: 1 sendMessage, 2
      // getUid, 3 setActiveLogRealTime, 4 isInitialized, 5 registerCallback, 6 registerNamedCallback, 7
      // unregisterNamedCallback, 8 unregisterCallback, 9 queryItems.
      switch (code)
      {
      case 1:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // The int written before the message is a presence flag. 0 passes null, and any other
        // value reads a Message from the rest of the parcel, mirroring what the proxy writes.
        sendMessage(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        break;
      case 2:
      {
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        String str = getUid();
        reply.writeNoException();
        reply.writeString(str);
        break;
      }
      case 3:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // Any nonzero int means true. The proxy sends 1 or 0.
        setActiveLogRealTime(data.readInt() != 0);
        reply.writeNoException();
        break;
      case 4:
      {
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        boolean initialized = isInitialized();
        reply.writeNoException();
        // Booleans travel as 1 or 0 after the exception header, and the proxy treats any nonzero
        // value as true.
        reply.writeInt(initialized ? 1 : 0);
        break;
      }
      case 5:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // A null binder becomes a null callback. A binder from this process yields the caller's
        // own object, and one from another process becomes a proxy that calls back across Binder.
        registerCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 6:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // Java evaluates arguments left to right, so the binder is read before the flag string, in
        // the same order the proxy writes them. Swapping the reads would misparse the parcel.
        registerNamedCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(data.readStrongBinder()), data.readString());
        reply.writeNoException();
        break;
      case 7:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        unregisterNamedCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(data.readStrongBinder()), data.readString());
        reply.writeNoException();
        break;
      case 8:
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        unregisterCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 9:
      {
        data.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // The key is null when the caller passed null.
        List items = queryItems(data.readString());
        reply.writeNoException();
        reply.writeList(items);
        break;
      }
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.iflytek.statssdk.sync.IProcessSyncInterface");
        break;
      default:
        // Codes outside 1 to 9 fall to Binder's own handling, which returns false for codes it
        // does not recognise.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static final class ProcessSyncProxy
      implements IProcessSyncInterface
    {
      /**
       * Binder of the service side. Every call transacts on it, and asBinder returns it unchanged.
       */
      private IBinder remote;

      ProcessSyncProxy(IBinder binder)
      {
        this.remote = binder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final String getUid()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // Flags 0 make this a two-way call that blocks until the service's onTransact has
          // written the reply.
          this.remote.transact(2, data, reply, 0);
          // readException must come first. It consumes the header from writeNoException and
          // rethrows any exception the service reported before the string is read.
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final boolean isInitialized()
        throws RemoteException
      {
        // Starts false, and only a nonzero reply int sets it. A reply of 1 gives true and 0 gives
        // false.
        boolean initialized = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            initialized = true;
          return initialized;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final List queryItems(String key)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          data.writeString(key);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          // Elements are unmarshalled with this proxy's class loader, so any classes inside the
          // list must be visible to it.
          List items = reply.readArrayList(getClass().getClassLoader());
          return items;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void registerCallback(IConfigChangeCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // A null callback is sent as a null binder and reaches the service as null.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.remote.transact(5, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void registerNamedCallback(IConfigChangeCallback callback, String flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          data.writeString(flag);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void sendMessage(Message msg)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // Writes 1 and then the Message fields, or only 0 for null, matching the flag the stub
          // reads in case 1.
          if (msg != null)
          {
            data.writeInt(1);
            msg.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 1 routes to sendMessage in onTransact. Each proxy method's code must stay paired
          // with its case there.
          this.remote.transact(1, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void setActiveLogRealTime(boolean enabled)
        throws RemoteException
      {
        // Encodes the boolean as 1 for true and 0 for false.
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          if (enabled)
            i = 1;
          data.writeInt(i);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          // Both parcels go back to the pool in finally, even when transact or readException
          // throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void unregisterCallback(IConfigChangeCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // unregisterCallback uses code 8 and unregisterNamedCallback uses code 7. These match
          // the stub's switch, not the order in which the methods are declared.
          this.remote.transact(8, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public final void unregisterNamedCallback(IConfigChangeCallback callback, String flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          data.writeString(flag);
          this.remote.transact(7, data, reply, 0);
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
