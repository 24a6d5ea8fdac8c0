/*
 * Defines the Binder interface through which modules register with a central side and invoke
 * abilities by string key, passing string arguments and getting string results. Stub runs on the
 * receiving side: onTransact checks the interface token, reads the strings in a fixed order and
 * dispatches to the abstract methods. Proxy runs on the calling side: it writes the same token and
 * strings in the same order, transacts, then reads back any exception and the result. Both sides
 * must agree on the transaction codes and the field order.
 */
package com.velvara.ability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端远端过程调用：服务端视角
 * */
public interface IAbilityBinder extends IInterface {
	/**
	 * 注册被调用方
	 * @param key
	 * @param binder 被调用方实体
	 * @throws RemoteException
	 */
    public void bindModule(String key, IAbilityModule binder) throws RemoteException;

    /**
     * 解绑被调用方
     * @param key 被模块名字
     * @throws RemoteException
     */
    public void unbindModule(String key) throws RemoteException;

    /**
     * 调用能力
     * @param callerModuleId 调用方名字
     * @param abilityKey 功能名
     * @param args 功能参数
     * @return 调用结果
     * @throws RemoteException
     */
    public String invokeAbility(String callerModuleId, String abilityKey, String args) throws RemoteException;

    /**
     * 组件作为服务端使用
     */
    public static abstract class Stub extends Binder implements IAbilityBinder {
        /**
         * Proxy writes this as the interface token, onTransact checks it with enforceInterface,
         * and asInterface uses it for the local lookup, so every process must use the same string.
         */
        private static final String DESCRIPTOR = "com.velvara.ability.IAbilityBinder";
        /**
         * These codes must match between Proxy and onTransact; changing one side only sends a call
         * to the wrong method.
         */
        static final int TRANSACTION_invokeAbility = 1;
        static final int TRANSACTION_bindModule = 2;
        static final int TRANSACTION_unbindModule = 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local object when queryLocalInterface
         * finds an IAbilityBinder under DESCRIPTOR, and otherwise a Proxy that marshals each call
         * through the binder.
         */
        public static IAbilityBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAbilityBinder)) {
                return new Proxy(obj);
            }
            return (IAbilityBinder) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IAbilityBinder getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered without an interface-token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_invokeAbility:
                    // enforceInterface throws before any argument is read if the token differs;
                    // the three strings are then read in the order Proxy.invokeAbility writes
                    // them.
                    data.enforceInterface(DESCRIPTOR);
                    String moduleKey = data.readString();
                    String abilityKey = data.readString();
                    String args = data.readString();
                    String result = this.invokeAbility(moduleKey, abilityKey, args);
                    // writeNoException must come before the result because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_bindModule:
                    data.enforceInterface(DESCRIPTOR);
                    // The module arrives as a raw binder and is wrapped by
                    // IAbilityModule.Stub.asInterface, so a null binder becomes a null module.
                    this.bindModule(data.readString(), IAbilityModule.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unbindModule:
                    data.enforceInterface(DESCRIPTOR);
                    this.unbindModule(data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAbilityBinder {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Stays null unless assigned; when set, it serves calls whose transact returns false.
             */
            public static IAbilityBinder defaultImpl;

            @Override
            public void bindModule(String moudleKey, IAbilityModule binder) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moudleKey);
                    // A null module is sent as a null binder instead of failing here.
                    _data.writeStrongBinder((binder != null) ? binder.asBinder() : null);
                    boolean isTransact = remote.transact(Stub.TRANSACTION_bindModule, _data, _reply, 0);
                    // transact returns false when the remote side does not handle the code. The
                    // call then goes to defaultImpl if one is set, otherwise readException runs on
                    // the reply.
                    if (!isTransact && IAbilityBinder.Stub.getDefaultImpl() != null) {
                        IAbilityBinder.Stub.getDefaultImpl().bindModule(moudleKey, binder);
                        return;
                    }
                    // readException rethrows any exception the receiving side wrote, so a failure
                    // in bindModule surfaces to the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindModule(String moduleKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleKey);
                    boolean isTransact = remote.transact(Stub.TRANSACTION_unbindModule, _data, _reply, 0);
                    if (!isTransact && IAbilityBinder.Stub.getDefaultImpl() != null) {
                        IAbilityBinder.Stub.getDefaultImpl().unbindModule(moduleKey);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String invokeAbility(String moduleKey, String abilityKey, String args)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(moduleKey);
                    _data.writeString(abilityKey);
                    _data.writeString(args);
                    boolean isTransact = remote.transact(Stub.TRANSACTION_invokeAbility, _data, _reply, 0);
                    if (!isTransact && IAbilityBinder.Stub.getDefaultImpl() != null) {
                        return IAbilityBinder.Stub.getDefaultImpl().invokeAbility(moduleKey, abilityKey, args);
                    }
                    _reply.readException();
                    // The result is read only after readException passes; a null result written by
                    // the receiving side comes back as null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }
}
