/*
 * Shared static helpers plus a singleton that implements several unrelated interfaces. The logging
 * helpers write to Android Log only while the volatile enabled flag is set. The null-check helpers
 * throw Kotlin-style exceptions whose stack traces are cut so they start at the caller, not inside
 * this class. getIdentifier reads the OAID by reflection through handles cached in
 * ReflectionCache. The instance methods are small adapters: a no-op lifecycle hook, forwarding of
 * HTTP log lines to DevLog, a float parser that applies a scale, and a factory for concurrent
 * maps.
 */
package device.identifier;

import android.content.Context;
import android.util.Log;

import app.login.DevLog;

import oaid.IdProvider;

import util.Logger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import lifecycle.Lifecycle2;

import kotlin.NotImplementedError;
import kotlin.UninitializedPropertyAccessException;

import reflection.ReflectionCache;

import okhttp3.logging.HttpLoggingInterceptor;

import parser.FloatReader;
import parser.Serializer;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * 设备获取 Identifier
 *
 */
public final class IdentifierHelper
        implements
        IdProvider,
        Lifecycle2,
        HttpLoggingInterceptor.Logger,
        Logger,
        Serializer
{
    /**
     * Volatile, so a change made on one thread is seen by the four static log helpers on every
     * thread; the instance log method does not check it.
     */
    public static volatile boolean enabled;
    public static final IdentifierHelper INSTANCE = new IdentifierHelper();

    // 日志打印
    public static void logInfo(String str, String message) {
        if (enabled) {
            // 超过 4000 字符时分段打印
            if (message.length() > 4000) {
                String remaining = message;
                while (remaining.length() > 4000) {
                    Log.i(str, remaining.substring(0, 4000));
                    remaining = remaining.substring(4000);
                }
                Log.i(str, remaining);
            } else {
                Log.i(str, message);
            }
        }
    }



    /**
     * The only null check that throws IllegalStateException instead of NullPointerException; its
     * message names the value that was null.
     */
    public static void requireNonNullState(Object value, String paramName) {
        if (value == null) {
            throw (IllegalStateException) sanitizeStackTrace(new IllegalStateException(paramName + " must not be null"), IdentifierHelper.class.getName());
        }
    }

    public static void requireNonNull(Object obj) {
        if (obj == null) {
            throw (NullPointerException) sanitizeStackTrace(new NullPointerException(), IdentifierHelper.class.getName());
        }
    }

    public static void requireNonNullMessage(Object value, String message) {
        if (value == null) {
            throw (NullPointerException) sanitizeStackTrace(new NullPointerException(message), IdentifierHelper.class.getName());
        }
    }

    public static void requireNonNullFormatted(Object parameter, String message) {
        if (parameter == null) {
            throw (NullPointerException) sanitizeStackTrace(new NullPointerException(message + " must not be null"), IdentifierHelper.class.getName());
        }
    }

    /**
     * The message names the method that called this check, worked out from the current thread's
     * stack.
     */
    public static void checkParameterNotNull(Object param, String paramName) {
        if (param == null) {
            NullPointerException ex=new NullPointerException(buildParameterNullMessage(paramName));
            throw (NullPointerException) sanitizeStackTrace(ex, IdentifierHelper.class.getName());
        }
    }

    /**
     * Same as checkParameterNotNull, but throws IllegalArgumentException for callers that treat
     * null as a bad argument.
     */
    public static void checkParameterNotNullArgument(Object obj, String str) {
        if (obj == null) {
            throw (IllegalArgumentException) sanitizeStackTrace(new IllegalArgumentException(buildParameterNullMessage(str)), IdentifierHelper.class.getName());
        }
    }

    public static String buildParameterNullMessage(String str) {
        // Index 4 is fixed for one call depth, meaning this method called from
        // checkParameterNotNull or checkParameterNotNullArgument. A direct call or an extra
        // wrapper layer would name some other frame.
        StackTraceElement stackTraceElement=Thread.currentThread().getStackTrace()[4];
        return "Parameter specified as non-null is null: method " + stackTraceElement
                .getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + str;
    }

    // 去掉本类及其之前的栈帧
    public static Throwable sanitizeStackTrace(Throwable th,String className) {
        // Finds the last frame that belongs to className, then keeps only the frames after it. For
        // example, the frames [checkParameterNotNull, ActivityActionRunnable.run, …] become
        // [ActivityActionRunnable.run, …]. If no frame matches, i stays -1 and the trace is kept
        // whole.
        StackTraceElement[] stackTrace = th.getStackTrace();
        int length=stackTrace.length;
        int i=-1;
        for (int i2 = 0; i2 < length; i2++) {
            if (className.equals(stackTrace[i2].getClassName())) {
                i=i2;
            }
        }
        th.setStackTrace(Arrays.copyOfRange(stackTrace, i+1, length));
        return th;
    }

    public static void throwNotImplemented() {
        throw (NotImplementedError) sanitizeStackTrace(new NotImplementedError(), IdentifierHelper.class.getName());
    }

    public static void throwUninitializedProperty(String str) {
        throw (UninitializedPropertyAccessException) sanitizeStackTrace(new UninitializedPropertyAccessException("lateinit property " + str + " has not been initialized"), IdentifierHelper.class.getName());
    }

    /**
     * 通过反射获取 Identifier
     */
    @Override
    public String getIdentifier(Context context) {
        // Returns null unless ReflectionCache holds both the manager class and an instance. A
        // failed invoke, or a result that is not a String (the cast throws inside the try), is
        // logged and also gives null.
        String str = null;
        if (ReflectionCache.managerClass != null && ReflectionCache.instance != null) {
            Method method = ReflectionCache.oaidMethod;
            Object obj = ReflectionCache.instance;
            if (!(obj == null || method == null)) {
                try {
                    Object invoke = method.invoke(obj, context);
                    if (invoke != null) {
                        str = (String) invoke;
                    }
                } catch (Exception e) {
                    Log.e("IdentifierManager", "invoke exception!", e);
                }
            }
            return str;
        }
        return null;
    }


    public static void logDebug(String str, String str2) {
        if (enabled) {
            Log.d(str, str2);
        }
    }



    /**
     * Logs the throwable under a fixed tag with an empty message; the try keeps a failing Log call
     * from reaching the caller.
     */
    public static void logException(Throwable th) {
        if (enabled) {
            try {
                Log.i("ThinkingAnalytics.ThinkingDataActivityLifecycleCallbacks", "", th);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two nulls count as equal. A null compared with a non-null value is unequal. Otherwise the
     * result comes from a.equals(b).
     */
    public static boolean equalsNullSafe(Object a,Object b) {
        if (a != null) {
            return a.equals(b);
        }
        if (b == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns only -1, 0 or 1, e.g. compareInts(3, 7) gives -1 and compareInts(7, 3) gives 1.
     */
    public static int compareInts(int a,int b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    public static String concatString(String a,Object obj) {
        return a + obj;
    }

    public static void throwReifiedCall() {
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }


    public static void logWarning(String str, String str2) {
        if (enabled) {
            Log.w(str, str2);
        }
    }




    /**
     * Intentionally empty; the lifecycle callback needs no work here.
     */
    @Override
    public void onStart() {
    }


    @Override
    public void log(String str) {
        // A null message throws before anything reaches DevLog; this path logs whether or not
        // enabled is set.
        checkParameterNotNull(str, "message");
        DevLog.instance.logInfo(str);
    }

    @Override
    public Object parse(JsonReader jsonReader, float f) throws IOException {
        // Scales the parsed number, e.g. a value of 2.5 with f = 2 gives 5.0, returned boxed as an
        // Object.
        return FloatReader.readFloat(jsonReader) * f;
    }

    @Override
    public Object createMap(){
        // Each call returns a new, empty and separate concurrent map.
        return new ConcurrentHashMap();
    }
}
