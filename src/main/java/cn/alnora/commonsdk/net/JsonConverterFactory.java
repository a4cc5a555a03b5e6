package cn.alnora.commonsdk.net;

import b.d.a.b0.a_2;
import b.d.a.f_2;
import b.d.a.x;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import cn.alnora.basicres.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory that writes request bodies with GsonRequestBodyConverter and reads
 * responses with JsonResponseConverter, both sharing one gson instance.
 */
public class JsonConverterFactory extends Converter.Factory {

    private f_2 gson;

    /**
     * Null is rejected here, so neither converter ever holds a null gson.
     */
    private JsonConverterFactory(f_2 gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        this.gson = gson;
    }

    public static JsonConverterFactory create() {
        return create(new f_2());
    }

    public static JsonConverterFactory create(f_2 gson) {
        return new JsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        LogUtils.verboseMessage("-------------request---------");

        x<?> adapter = gson.a(a_2.b(type));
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
        // Strings keep Retrofit's default handling; only the log line is added.
        return super.stringConverter(type, annotations, retrofit);
    }
}
