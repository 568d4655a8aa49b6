/*
 * Talks to a system OpenID service over a raw Binder transaction to fetch an identifier for this
 * app. The shared connection stores the bound binder in service and wakes threads waiting on lock,
 * so a binder must be connected through it before queryOpenId is called. The request identifies
 * the caller by its package name and the hex SHA-1 of its first signing certificate.
 */
package openid;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.security.MessageDigest;

/** The client of HeyTap's (OPPO, OnePlus, realme) OpenID service, which hands out the OAID. */
public final class OpenIdClient {
    public static final class Holder {
        public static final OpenIdClient INSTANCE = new OpenIdClient();
    }

    /**
     * volatile so that a binder set by the connection callback on the main thread is seen by the
     * thread that queries.
     */
    public volatile IBinder service;
    public final Object lock = new Object();
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect; a later query needs a fresh connection.
            service = null;
        }
    };

    /** The service ships with the system package com.heytap.openid. */
    public boolean isSupported(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.heytap.openid", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** IOpenID.getSerID(package, signature SHA-1, "OUID"). */
    public String queryOpenId(Context context) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The parcel layout must match the service's interface: the interface token, then the
            // package, signature and "OUID" strings, in that order.
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(context.getPackageName());
            data.writeString(signature(context));
            data.writeString("OUID");
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the service wrote into the reply before the result string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @SuppressWarnings("deprecation")
    private static String signature(Context context) {
        try {
            byte[] cert = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives a
            // 40-character string.
            for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Any lookup or digest failure yields an empty signature instead of an exception.
            return "";
        }
    }
}
