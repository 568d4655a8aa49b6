/*
 * Fetches the HeyTap OpenID through the device's OpenID system service. The first call on each
 * instance probes support and stores the result in the static OpenIdState fields, which every
 * instance shares. When supported, the shared OpenIdClient singleton is locked so callers take
 * turns. If the client has no service yet, this binds to the service and waits up to 3 s for it to
 * connect before querying. The result is null when the device lacks support and "" when binding,
 * connecting or the query fails, so callers can tell these two cases apart.
 */
package device.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import openid.OpenIdClient;
import openid.OpenIdState;

import oaid.IdProvider;

/**
 * 通过 HeyTap OpenID 服务获取 Identifier
 *
 */
public final class HeytapIdProvider implements IdProvider {

    /**
     * Per instance, but the probe result goes into static OpenIdState fields shared by all
     * callers.
     */
    public boolean initialized = false;

    @Override
    public String getIdentifier(Context context) {
        // Each new instance probes again and overwrites the shared static state, so the last probe
        // wins for all callers.
        if (!initialized) {
            OpenIdState.supported = OpenIdClient.Holder.INSTANCE.isSupported(context.getApplicationContext());//初始化SDK
            OpenIdState.initialized = true;
            initialized = true;
        }

        boolean sdkInitialized = OpenIdState.initialized;
        if (!sdkInitialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Unsupported devices get null here, before the main-thread check, so this path never
        // throws on the UI thread.
        if (!OpenIdState.supported) {
            return null;
        }
        if (!sdkInitialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        OpenIdClient client = OpenIdClient.Holder.INSTANCE;
        Context applicationContext = context.getApplicationContext();
        String s;
        // Locking the shared client means only one caller can see a null service and bind; a
        // caller that waits here then finds the service set and goes straight to the query.
        synchronized (client) {
            // The bind below can block for up to 3000 ms, so any supported call made on the main
            // thread is rejected with an exception.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot run on MainThread");
            }
            if (client.service == null) {
                Intent intent = new Intent();
                // The explicit component together with the action addresses the system OpenID
                // service directly, not through intent resolution.
                intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
                intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                // A failed bind skips the wait and falls
                // through to "".
                if (applicationContext.bindService(intent, client.connection, Context.BIND_AUTO_CREATE)) {
                    // 等待服务连接，最多 3 秒
                    synchronized (client.lock) {
                        try {
                            // Waits until the connection notifies the lock or 3000 ms pass. An
                            // interrupt is logged and kept in the thread's interrupt status.
                            client.lock.wait(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // Checked again after the wait: a failed bind, a timeout or a connection that
                // never set the service all produce "".
                if (client.service == null) {
                    s = "";
                } else {
                    try {
                        s = client.queryOpenId(applicationContext);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        s = "";
                    }
                }
            } else {
                // A service that is already connected skips binding and waiting; a RemoteException
                // here also gives "", the same as a failed bind.
                try {
                    s = client.queryOpenId(applicationContext);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    s = "";
                }
            }
        }
        return s;
    }
}
