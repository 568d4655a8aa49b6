package net.rallazo;

import g4.j_2;
import g4.y_2;

import ia.c0_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import wb.a0_2;
import wb.f_2;

public final class ConverterFactory extends f_2.a_2 {

    public final j_2 retrofit;

    public ConverterFactory(final j_2 retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public final f_2<?, ia.a0_2> a(
        final Type type,
        final Annotation[] parameterAnnotations,
        final Annotation[] methodAnnotations,
        final a0_2 retrofit) {
        y_2 typeAdapter = this.retrofit.c(new m4.a_2<>(type));
        return new RequestBodyConverter<>(this.retrofit, typeAdapter);
    }

    @Override
    public final f_2<c0_2, ?> b(
        final Type type, final Annotation[] annotations, final a0_2 retrofit) {
        y_2 typeAdapter = this.retrofit.c(new m4.a_2<>(type));
        return new ResponseBodyConverter<>(this.retrofit, typeAdapter);
    }
}
