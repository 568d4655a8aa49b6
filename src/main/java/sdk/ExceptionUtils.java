package sdk;

/** What the HeyTap id client found out about this device. */
public final class ExceptionUtils {
    private ExceptionUtils() {}

    public static volatile boolean supported;
    public static volatile boolean initialized;
}
