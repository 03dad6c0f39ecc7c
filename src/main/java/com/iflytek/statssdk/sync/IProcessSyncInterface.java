package com.iflytek.statssdk.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface between processes for sending messages, toggling an enabled flag, querying
 * items and managing config-change callbacks.
 */
public abstract interface IProcessSyncInterface extends IInterface
{
  public abstract String getProcessName()
    throws RemoteException;

  public abstract boolean isEnabled()
    throws RemoteException;

  public abstract List queryItems(String paramString)
    throws RemoteException;

  public abstract void registerCallback(IConfigChangeCallback paramIConfigChangeCallback)
    throws RemoteException;

  public abstract void registerNamedCallback(IConfigChangeCallback paramIConfigChangeCallback, String paramString)
    throws RemoteException;

  public abstract void sendMessage(Message paramMessage)
    throws RemoteException;

  public abstract void setEnabled(boolean paramBoolean)
    throws RemoteException;

  public abstract void unregisterCallback(IConfigChangeCallback paramIConfigChangeCallback)
    throws RemoteException;

  public abstract void unregisterNamedCallback(IConfigChangeCallback paramIConfigChangeCallback, String paramString)
    throws RemoteException;

  public static abstract class ProcessSyncStub extends Binder
    implements IProcessSyncInterface
  {
    public ProcessSyncStub()
    {
      attachInterface(this, "com.iflytek.statssdk.sync.IProcessSyncInterface");
    }

    public static IProcessSyncInterface asInterface(IBinder paramIBinder)
    {
      IProcessSyncInterface localIProcessSyncInterface;
      if (paramIBinder == null)
      {
        localIProcessSyncInterface = null;
      }
      else
      {
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        if ((localIInterface != null) && ((localIInterface instanceof IProcessSyncInterface)))
          localIProcessSyncInterface = (IProcessSyncInterface)localIInterface;
        else
          localIProcessSyncInterface = new ProcessSyncProxy(paramIBinder);
      }
      return localIProcessSyncInterface;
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
      // Transaction codes here must match the ones each proxy method sends: 1 sendMessage, 2
      // getProcessName, 3 setEnabled, 4 isEnabled, 5 registerCallback, 6 registerNamedCallback, 7
      // unregisterNamedCallback, 8 unregisterCallback, 9 queryItems.
      switch (paramInt1)
      {
      case 1:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // A leading int of 0 means the caller sent no message, and null is passed on; any other
        // value means a Message follows in the parcel.
        sendMessage(paramParcel1.readInt() != 0 ? Message.CREATOR.createFromParcel(paramParcel1) : null);
        paramParcel2.writeNoException();
        break;
      case 2:
      {
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        String str = getProcessName();
        // writeNoException must come before the result, since the proxy calls readException before
        // reading the value.
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        break;
      }
      case 3:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        setEnabled(paramParcel1.readInt() != 0);
        paramParcel2.writeNoException();
        break;
      case 4:
      {
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        boolean bool2 = isEnabled();
        paramParcel2.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; the proxy treats any nonzero
        // value as true.
        paramParcel2.writeInt(bool2 ? 1 : 0);
        break;
      }
      case 5:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // The callback arrives as a binder and is wrapped again, so a callback from another
        // process becomes a proxy and a local one stays itself.
        registerCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        break;
      case 6:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        // The binder is read before the string because the proxy writes them in that order;
        // reading them the other way would misread the parcel.
        registerNamedCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readString());
        paramParcel2.writeNoException();
        break;
      case 7:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        unregisterNamedCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(paramParcel1.readStrongBinder()), paramParcel1.readString());
        paramParcel2.writeNoException();
        break;
      case 8:
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        unregisterCallback(IConfigChangeCallback.ConfigChangeCallbackStub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        break;
      case 9:
      {
        paramParcel1.enforceInterface("com.iflytek.statssdk.sync.IProcessSyncInterface");
        List localList = queryItems(paramParcel1.readString());
        paramParcel2.writeNoException();
        // The list is written with writeList and read back by the proxy with readArrayList, so its
        // elements must be types a parcel can hold.
        paramParcel2.writeList(localList);
        break;
      }
      // Interface-query transaction; replies with the descriptor without checking a token.
      case 1598968902:
        paramParcel2.writeString("com.iflytek.statssdk.sync.IProcessSyncInterface");
        break;
      // Unknown codes go to Binder, which handles the standard system transactions and otherwise
      // returns false.
      default:
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      }
      return bool;
    }

    /**
     * Client-side proxy; every method writes the interface token first, makes a blocking transact,
     * then calls readException before reading any result.
     */
    private static final class ProcessSyncProxy
      implements IProcessSyncInterface
    {
      private IBinder remote;

      ProcessSyncProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      @Override
      public final IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public final String getProcessName()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          // Parcels are recycled in finally so they go back to the pool on both normal return and
          // RemoteException.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final boolean isEnabled()
        throws RemoteException
      {
        boolean bool = false;
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          this.remote.transact(4, localParcel1, localParcel2, 0);
          localParcel2.readException();
          int i = localParcel2.readInt();
          if (i != 0)
            bool = true;
          return bool;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final List queryItems(String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          localParcel1.writeString(paramString);
          this.remote.transact(9, localParcel1, localParcel2, 0);
          localParcel2.readException();
          // The class loader lets list elements of app-defined parcelable types be rebuilt; a null
          // reply gives a null list.
          List localList = localParcel2.readArrayList(getClass().getClassLoader());
          return localList;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void registerCallback(IConfigChangeCallback paramIConfigChangeCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // A null callback is sent as a null binder; the stub side then turns it into a null
          // interface through asInterface.
          localParcel1.writeStrongBinder(paramIConfigChangeCallback != null ? paramIConfigChangeCallback.asBinder() : null);
          this.remote.transact(5, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void registerNamedCallback(IConfigChangeCallback paramIConfigChangeCallback, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          localParcel1.writeStrongBinder(paramIConfigChangeCallback != null ? paramIConfigChangeCallback.asBinder() : null);
          localParcel1.writeString(paramString);
          this.remote.transact(6, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void sendMessage(Message paramMessage)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // The flag int marks whether a Message follows, matching the readInt check on the stub
          // side.
          if (paramMessage != null)
          {
            localParcel1.writeInt(1);
            paramMessage.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Code 1 here is sendMessage, which is a different call from code 1 of the config-change
          // callback interface.
          this.remote.transact(1, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void setEnabled(boolean paramBoolean)
        throws RemoteException
      {
        int i = 0;
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          // true goes over as 1 and false as 0, the same encoding the stub reads back.
          if (paramBoolean)
            i = 1;
          localParcel1.writeInt(i);
          this.remote.transact(3, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void unregisterCallback(IConfigChangeCallback paramIConfigChangeCallback)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          localParcel1.writeStrongBinder(paramIConfigChangeCallback != null ? paramIConfigChangeCallback.asBinder() : null);
          this.remote.transact(8, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public final void unregisterNamedCallback(IConfigChangeCallback paramIConfigChangeCallback, String paramString)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.iflytek.statssdk.sync.IProcessSyncInterface");
          localParcel1.writeStrongBinder(paramIConfigChangeCallback != null ? paramIConfigChangeCallback.asBinder() : null);
          localParcel1.writeString(paramString);
          // Code 7 is the named unregister and code 8 the plain one; the numbers are not in the
          // order the methods are declared.
          this.remote.transact(7, localParcel1, localParcel2, 0);
          localParcel2.readException();
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
