/*
 * Defines the Binder interface a module exposes so the central side can call back into it with an
 * action name and string arguments and get a string result. Stub decodes the call in onTransact
 * after checking the interface token. Proxy encodes action then args, transacts, and reads back
 * any exception before the result. IAbilityBinder.bindModule carries this binder to the central
 * side.
 */
package com.velvara.ability;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户端远端调用：客户端视角 = 服务端调用方法视角
 * */
public interface IAbilityModule extends IInterface {
    /**
     * 调用客户端方法
     * @param action 方法名，对应客户端被调用方
     * @param args 参数名，遵循协议
     * @return 调用结果
     * @throws RemoteException
     */
    public String invokeModule(String action, String args) throws RemoteException;

    /**
     * 组件作为客户端使用
     */
    public static abstract class Stub extends Binder implements IAbilityModule {
        /**
         * Used as the interface token and for the local lookup, so both processes need the same
         * value.
         */
        private static final String DESCRIPTOR = "com.velvara.ability.IAbilityModule";
        static final int TRANSACTION_invokeModule = 1;
        
        public Stub() {
        	attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Returns the local Stub within the same process, a Proxy otherwise, and null for a null
         * binder.
         */
        public static IAbilityModule asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IAbilityModule)) {
            	return new Proxy(obj);
            }
            return (IAbilityModule)iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			 switch (code) {
	            case INTERFACE_TRANSACTION:
	                reply.writeString(DESCRIPTOR);
	                return true;
	            case TRANSACTION_invokeModule:
	            	// A token mismatch throws before reading; action and args are read in the
	            	// order Proxy writes them.
	            	data.enforceInterface(DESCRIPTOR);
	            	String action = data.readString();
	            	String args = data.readString();
	            	String result = this.invokeModule(action, args);
	            	reply.writeNoException();
	                reply.writeString(result);
	                return true;	           
            }
			return super.onTransact(code, data, reply, flags);
		}
        
        public static IAbilityModule getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements IAbilityModule{
        	private IBinder remote;
        	public static IAbilityModule defaultImpl;
        	
			Proxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			@Override
			public String invokeModule(String action, String args) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
	            try {
	            	_data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(action);
	                _data.writeString(args);
	                boolean isTransact = remote.transact(Stub.TRANSACTION_invokeModule, _data, _reply, 0);
	                // If the remote does not handle the code and defaultImpl is set, defaultImpl
	                // serves the call, and both parcels are still recycled in finally.
	                if(!isTransact && IAbilityModule.Stub.getDefaultImpl() != null) {
	                	return IAbilityModule.Stub.getDefaultImpl().invokeModule(action, args);
	                }
	                _reply.readException();
	                return _reply.readString();
	            } finally {
	                _reply.recycle();
	                _data.recycle();
	            }
	        }	
        }
    }
}
