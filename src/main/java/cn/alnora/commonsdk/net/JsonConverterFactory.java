/*
 * Retrofit converter factory that shares one Gson instance. Request bodies get a
 * GsonRequestBodyConverter built from the Gson adapter for the parameter type, and response bodies
 * get a JsonResponseConverter given the target type and the same Gson. Each factory method logs a
 * verbose marker line when Retrofit asks it for a converter.
 */
package cn.alnora.commonsdk.net;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import cn.alnora.basicres.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {

    private Gson gson;

    private JsonConverterFactory(Gson gson) {
        // A null Gson fails at construction rather than at the first conversion.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static JsonConverterFactory create() {
        // Uses a Gson with default settings.
        return create(new Gson());
    }

    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        LogUtils.verboseMessage("-------------request---------");

        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        LogUtils.verboseMessage("-------------response---------");
        return new JsonResponseConverter<>(type , gson);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        LogUtils.verboseMessage("-------------string---------");
        // The base Converter.Factory returns null here, so Retrofit uses its built-in toString
        // conversion for @Query, @Path and similar values.
        return super.stringConverter(type, annotations, retrofit);
    }
}
