/*
 * Retrofit converter factory that turns request objects into UTF-8 JSON bodies and turns response
 * bodies into the declared return type, using one Gson instance. Responses whose raw type extends
 * BaseCustomResponse skip Gson: an instance is made reflectively and handed the raw body text. Any
 * parsing failure is logged and rethrown as an IOException rather than being swallowed.
 */
package com.kwai.experience.combus.http.retrofit.converter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.chat.components.mylogger.MyLog;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * retrofit自带的GsonConverterFactory转义json成对象的时候， 一些json解析异常会丢失掉。
 * 这里是自定义的解析类，用来在解析异常的时候，不吃掉异常。
 */
@Deprecated
public final class MyGsonConverterFactory extends Converter.Factory {
    private final Gson mGson;

    public static MyGsonConverterFactory create() {
        return new MyGsonConverterFactory(new Gson());
    }

    private MyGsonConverterFactory(Gson gson) {
        this.mGson = gson;
    }

    @Override
    public final Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        return new MyGsonResponseConverter<>(mGson, type);
    }

    @Override
    public final Converter<?, RequestBody> requestBodyConverter(
            Type type,
            Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // Serialises with the declared parameter type, so generic type details reach Gson.
        return value -> RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), mGson.toJson(value, type));
    }


    public abstract class BaseCustomResponse {
        public abstract void processResponse(String responseContent);
    }


    class MyGsonResponseConverter<T> implements Converter<ResponseBody, T> {
        private static final String TAG = "MyGsonResponseConverter";
        private final Gson mGson;
        private Type mType;

        MyGsonResponseConverter(Gson gson, Type type) {
            mGson = gson;
            mType = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                // Reads the whole body into memory as text; the body can be read only once, which
                // is why close sits in finally.
                String content = value.string();

                // The raw type drops generics, e.g. List<Foo> becomes List; newInstance needs an
                // accessible no-argument constructor.
                if (BaseCustomResponse.class.isAssignableFrom(TypeToken.get(mType).getRawType())) {
                    BaseCustomResponse customResponse = (BaseCustomResponse) TypeToken.get(mType).getRawType().newInstance();
                    customResponse.processResponse(content);
                    return (T) customResponse;
                }

                return mGson.fromJson(content, mType);
            } catch (Exception e) {
                MyLog.e(TAG, e);
                // Wrapping keeps the original cause while matching the IOException that convert
                // declares.
                throw new IOException(e);
            } finally {
                value.close();
            }
        }
    }
}
