/*
 * Holds one process-wide logger and main-thread support, built once in a static initializer. They
 * come from an Android components implementation, and only when the platform check passes.
 */
package app.platform;

import org.greenrobot.eventbus.MainThreadSupport;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import toast.ToastUtils;

import org.greenrobot.eventbus.Logger;

public abstract class PlatformHolder {

    public static final PlatformHolder INSTANCE;

    static {
        PlatformHolder instance = null;
        // The implementation is created reflectively, and only when the platform check passes
        if (ToastUtils.isAndroidAvailable()) {
            try {
                AndroidComponentsImpl impl = AndroidComponentsImpl.class.getConstructor().newInstance();
                // An anonymous subclass is required because the class is abstract; it copies the
                // implementation's logger and default main-thread support into the final fields.
                instance = new PlatformHolder(impl.logger, impl.defaultMainThreadSupport) {};
            } catch (Throwable ignored) {}
        }
        // Assigned once after the try, so every path sets the final field. It stays null when the
        // check fails or construction throws any Throwable, so callers must test INSTANCE before
        // reading backend or options.
        INSTANCE = instance;
    }

    public final Logger backend;
    public final MainThreadSupport options;

    public PlatformHolder(final Logger modelStoreOwner, final MainThreadSupport modelLocalOwner) {
        this.backend = modelStoreOwner;
        this.options = modelLocalOwner;
    }
}
