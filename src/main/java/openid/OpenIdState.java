package openid;

/** What the HeyTap id client found out about this device. */
public final class OpenIdState {
    private OpenIdState() {}

    public static volatile boolean supported;
    public static volatile boolean initialized;
}
