package reflection;

import java.lang.reflect.Method;

/** The system id manager of Xiaomi devices, found by reflection; all null elsewhere. */
public final class ReflectionCache {
    private ReflectionCache() {}

    public static Class<?> managerClass;
    public static Object instance;
    public static Method oaidMethod;

    static {
        try {
            managerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            instance = managerClass.newInstance();
            oaidMethod = managerClass.getMethod("getOAID", android.content.Context.class);
        } catch (Exception e) {
            managerClass = null;
            instance = null;
            oaidMethod = null;
        }
    }
}
