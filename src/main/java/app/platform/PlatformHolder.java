package app.platform;

import device.identifier.e;

import org.greenrobot.eventbus.android.AndroidComponentsImpl;

import util.ToastUtils;

import xa.g_2;

public abstract class PlatformHolder {

    public static final PlatformHolder INSTANCE;

    static {
        PlatformHolder instance = null;
        // The implementation is created reflectively, and only when the platform check passes
        if (ToastUtils.isAndroidAvailable()) {
            try {
                instance = (PlatformHolder) AndroidComponentsImpl.class.getConstructor().newInstance();
            } catch (Throwable ignored) {}
        }
        INSTANCE = instance;
    }

    public final g_2 backend;
    public final e options;

    public PlatformHolder(final g_2 modelStoreOwner, final e modelLocalOwner) {
        this.backend = modelStoreOwner;
        this.options = modelLocalOwner;
    }
}
