/*
 * Turns a Retrofit response body into the payload of an envelope object that has a numeric code
 * field. The whole body is read as a string and parsed with org.json. The payload under rs or
 * value is then returned as raw text or deserialized with the Gson instance and type given at
 * construction.
 */
package cn.alnora.commonsdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import cn.alnora.basicres.exception.ApiException;
import cn.alnora.basicres.exception.ApiValueException;
import cn.alnora.commonsdk.log.LogClient;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * 将返回的数据统一去掉code以及msg等没用的信息
 * 具体如下
 * code 为1时返回value的值
 * code为0时返回rs的值
 * 如果取到的值为空则抛出 code = 20020 msg = " data empty " 的异常
 * <p>
 * code 为其他值时上报日志并抛出异常
 * <p>
 * 无论成功失败都关闭body
 */

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private Type valueType;
    private Gson gson;

    public JsonResponseConverter(Type type, Gson gson) {
        this.valueType = type;
        this.gson = gson;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        String strResult = body.string();
        // The error log's url field carries the target type's name, since the converter never sees
        // the request.
        String url = valueType.toString();
        try {
            JSONObject json = new JSONObject(strResult);
            int code = json.getInt("code");
            if (code == 0) {
                if (json.isNull("rs")) {
                    throw new ApiException(" data empty ", 20020);
                }
                String datas = json.getString("rs");
                if (TextUtils.isEmpty(datas) || datas.equals("{}")) {
                    throw new ApiException(" data empty ", 20020);
                }
                // Callers asking for String or Object get the payload text without Gson: an rs of
                // {"id":1} comes back as the string {"id":1}.
                if (valueType == String.class || valueType == Object.class) {
                    return (T) datas;
                }
                return gson.fromJson(datas, valueType);
            } else if (1 == code) {
                if (json.isNull("value")) {
                    throw new ApiException(" data empty ", 20020);
                }
                String value = json.getString("value");
                if (TextUtils.isEmpty(value) || value.equals("{}")) {
                    throw new ApiException(" data empty ", 20020);
                }
                if (valueType == String.class || valueType == Object.class) {
                    return (T) value;
                }
                return gson.fromJson(value, valueType);
            } else {
                // A missing msg field throws JSONException here, which skips the log and ends as a
                // parse error.
                String msg = json.getString("msg");
                JSONObject mbody = new JSONObject();
                mbody.put("url", url);
                mbody.put("message", msg);
                LogClient.logMessage(40, String.valueOf(code), mbody.toString(), "native");
                // When a value field is present it is attached to the exception, so callers can
                // read its error details.
                if (json.isNull("value")) {
                    throw new ApiException(msg, code);
                } else {
                    throw new ApiValueException(msg, code, json.get("value"));
                }


            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing or non-integer code, becomes an ApiException with the
            // parser's message; ApiExceptions thrown above are not caught here and pass through
            // unchanged.
            throw new ApiException(e.getMessage());
        } finally {
            // Runs on every path, exceptions included, so the body is always released.
            body.close();
        }
    }
}
