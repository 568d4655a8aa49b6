/*
 * This Retrofit converter factory builds request and response body converters from one shared Gson
 * instance. For each requested type it asks Gson for a TypeAdapter and passes both to the
 * converter, so serialization follows the adapters registered on that Gson.
 */
package net.rallazo;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Retrofit;
import retrofit2.Converter;

public final class ConverterFactory extends Converter.Factory {

    public final Gson retrofit;

    public ConverterFactory(final Gson retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public final Converter<?, okhttp3.RequestBody> requestBodyConverter(
        final Type type,
        final Annotation[] parameterAnnotations,
        final Annotation[] methodAnnotations,
        final Retrofit retrofit) {
        // The field named retrofit is the Gson instance, not the Retrofit argument, and the
        // adapter is looked up again for each type requested.
        TypeAdapter typeAdapter = this.retrofit.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new RequestBodyConverter<>(this.retrofit, typeAdapter);
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(
        final Type type, final Annotation[] annotations, final Retrofit retrofit) {
        TypeAdapter typeAdapter = this.retrofit.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new ResponseBodyConverter<>(this.retrofit, typeAdapter);
    }
}
