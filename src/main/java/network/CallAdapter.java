/*
 * Adapts Retrofit calls so ApiService can return either an ApiCall, whose response type is widened
 * to BaseResponse of the declared type, or a plain Call; both are wrapped in DispatchingCall.
 * Asynchronous results are posted to the main looper, where a call cancelled in the meantime is
 * reported as a failure instead of its response. A synchronous execute passes straight through on
 * the caller's thread.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import effect.ui.task.ActivityActionRunnable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/** Lets ApiService return ApiCall (the envelope unwrapped by ApiCallback) or a Call answered on the main thread. */
public final class CallAdapter extends retrofit2.CallAdapter.Factory {

    @Override
    public retrofit2.CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> raw = getRawType(returnType);
        // Returning null lets Retrofit try the next factory; a raw Call or ApiCall without a type
        // argument is declined too.
        if ((raw != Call.class && raw != ApiCall.class) || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type inner = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (raw == Call.class) {
            return new retrofit2.CallAdapter<Object, Call<Object>>() {
                @Override public Type responseType() { return inner; }
                @Override public Call<Object> adapt(Call<Object> call) { return new DispatchingCall<>(call); }
            };
        }
        // For ApiCall<UserEntity> this is BaseResponse<UserEntity>, so the converter parses the
        // whole envelope.
        Type envelope = TypeToken.getParameterized(BaseResponse.class, inner).getType();
        return new retrofit2.CallAdapter<BaseResponse<Object>, ApiCall<Object>>() {
            @Override public Type responseType() { return envelope; }
            @Override public ApiCall<Object> adapt(Call<BaseResponse<Object>> call) {
                // Built unscheduled; ApiCall.schedule switches it to enqueue.
                return new ApiCall<>(new DispatchingCall<>(call), false);
            }
        };
    }

    /** Runs the request on OkHttp's threads and hands the callback its result on the main thread. */
    public static final class DispatchingCall<T> implements Call<T> {
        private final Call<T> delegate;

        DispatchingCall(Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override public void enqueue(Callback<T> callback) {
            // The cast requires a ResultCallback, which ApiCallback is; a plain Retrofit Callback
            // would fail here with a ClassCastException.
            delegate.enqueue(new ResultCallbackImpl<>(this, (ResultCallback<T>) callback));
        }

        @Override public Response<T> execute() throws IOException { return delegate.execute(); }
        @Override public boolean isExecuted() { return delegate.isExecuted(); }
        @Override public void cancel() { delegate.cancel(); }
        @Override public boolean isCanceled() { return delegate.isCanceled(); }
        /**
         * Clones stay wrapped, so a retried call keeps main-thread delivery.
         */
        @Override public Call<T> clone() { return new DispatchingCall<>(delegate.clone()); }
        @Override public Request request() { return delegate.request(); }
        @Override public Timeout timeout() { return delegate.timeout(); }

        public static final class ResultCallbackImpl<T> implements Callback<T> {
            /**
             * Deliveries report this DispatchingCall, not the underlying call, as their call.
             */
            public final DispatchingCall<T> this$0;
            public final ResultCallback<T> callback;

            ResultCallbackImpl(DispatchingCall<T> call, ResultCallback<T> callback) {
                this.this$0 = call;
                this.callback = callback;
            }

            @Override public void onResponse(Call<T> call, Response<T> response) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Checked on the main thread at delivery time: a response that arrived before
                    // cancel but is delivered after it becomes a Canceled IOException.
                    if (this$0.isCanceled()) {
                        callback.onFailure(this$0, new IOException("Canceled"));
                    } else {
                        callback.onResponse(this$0, response);
                    }
                });
            }

            @Override public void onFailure(Call<T> call, Throwable t) {
                // Failures are also posted to the main looper, wrapped in an
                // ActivityActionRunnable with kind 2.
                new Handler(Looper.getMainLooper()).post(new ActivityActionRunnable(this, callback, t, 2));
            }
        }
    }
}
