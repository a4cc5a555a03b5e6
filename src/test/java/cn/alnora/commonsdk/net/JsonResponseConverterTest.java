/*
 * Feeds JSON bodies straight into JsonResponseConverter with a fresh Gson, and checks how it
 * unwraps the server's envelope and which exception it throws. convert wraps a string in an OkHttp
 * ResponseBody of type application/json. failure converts to AuthCode and hands back the
 * IOException subclass that was thrown, for the asserts to inspect.
 */
package cn.alnora.commonsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.alnora.basicres.exception.ApiException;
import cn.alnora.basicres.exception.ApiValueException;
import cn.alnora.basicres.exception.CustomException;
import cn.alnora.basicres.exception.ServerException;
import cn.alnora.commonsdk.entity.AuthCode;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonResponseConverterTest {

    /**
     * T is inferred at the call site, so an unexpected result type shows up only as a
     * ClassCastException in the test.
     */
    private static <T> T convert(Type type, String json) throws IOException {
        return new JsonResponseConverter<T>(type, new Gson())
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    /**
     * Reaching the end means the body converted without error, which fails the test with the
     * offending JSON in the message.
     */
    private static IOException failure(String json) {
        try {
            convert(AuthCode.class, json);
        } catch (IOException e) {
            return e;
        }
        throw new AssertionError("no failure for " + json);
    }

    @Test
    public void unwrapsRsAndValue() throws IOException {
        // Both the rs and the value fields are unwrapped into the target type; for String, the
        // inner object comes back as its raw JSON text, {"a":1}.
        AuthCode rs = convert(AuthCode.class, "{\"code\":0,\"rs\":{\"server_time\":42}}");
        assertEquals(42, rs.server_time);
        AuthCode value = convert(AuthCode.class, "{\"code\":1,\"value\":{\"result\":\"ok\"}}");
        assertEquals("ok", value.result);
        assertEquals("{\"a\":1}", convert(String.class, "{\"code\":0,\"rs\":{\"a\":1}}"));
    }

    @Test
    public void failuresCarryTheServersCode() {
        // an empty result counts as the custom success code that BaseObserver passes on as null
        assertEquals(BaseObserver.STATUS_CUSTOM_SUCCESS_CODE,
                ((ServerException) failure("{\"code\":0,\"rs\":\"{}\"}")).getErrorCode());
        // A non-zero code with a msg becomes an ApiException that carries both. One that also has
        // a value becomes an ApiValueException carrying it, and a body that is not JSON still
        // surfaces as an ApiException.
        ApiException error = (ApiException) failure("{\"code\":11101,\"msg\":\"expired\"}");
        assertEquals(11101, error.getErrorCode());
        assertEquals("expired", error.getMessage());
        CustomException withValue = (ApiValueException) failure("{\"code\":2035,\"msg\":\"joined\",\"value\":7}");
        assertEquals(2035, withValue.getErrorCode());
        assertEquals(7, withValue.getValue());
        assertTrue(failure("not json") instanceof ApiException);
    }
}
