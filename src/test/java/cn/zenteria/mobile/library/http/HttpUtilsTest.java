/*
 * Robolectric tests of the static HttpUtils calls against MallServer, which is reset before each
 * test. All calls share one callback that stores the error and the result and sets done. run()
 * clears done, starts a call and waits for done. error() asserts that no result came and returns
 * the error's code. The tests cover typed results from unsigned and signed GET and POST, a refused
 * signature, the code for each kind of failure, and cancellation.
 */
package cn.zenteria.mobile.library.http;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static cn.zenteria.mobile.library.http.HttpUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.zenteria.mobile.isopen.TestSupport;
import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;
import cn.zenteria.mobile.isopen.model.version.AppVersionEntity;
import cn.zenteria.mobile.library.http.callback.BaseResponseCallback;
import cn.zenteria.mobile.library.http.exception.HttpUtilsException;
import cn.zenteria.mobile.library.http.response.EntityResponse;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MallServer;

@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static final String VERSION = "http://api.example/mserver/getAndroidVersion.bdo";
    private static final String MEMBER = "http://api.example/mserver/page/getMemberInfo.htm";
    private final Context cx = RuntimeEnvironment.getApplication();
    // versionNumber goes to the version endpoint; loginToken goes to the signed member calls.
    private final List<NameValuePair> code = Arrays.asList(new BasicNameValuePair("versionNumber", "1"));
    private final List<NameValuePair> token = Arrays.asList(new BasicNameValuePair("loginToken", "token-zhangsan"));
    // Anonymous TypeToken subclasses keep the generic type, so each response is parsed into an
    // EntityResponse of the named entity.
    private final TypeToken versionType = new TypeToken<EntityResponse<AppVersionEntity>>() {};
    private final TypeToken memberType = new TypeToken<EntityResponse<MemberInfoEntity>>() {};
    // The callback writes the test's fields, so each test runs one call at a time and waits for it
    // before starting the next.
    private final BaseResponseCallback cb = (e, r) -> {
        error = e;
        result = r;
        done = true;
    };
    private final Runnable version = () -> post(cx, VERSION, code, versionType, cb);
    private HttpUtilsException error;
    private Object result;
    private boolean done;

    @Before
    public void setUp() {
        MallServer.reset();
    }

    // done is cleared before the call, so a value left by an earlier call cannot end the wait
    // early.
    private <T> T run(Runnable call) {
        done = false;
        call.run();
        await(() -> done);
        return (T) result;
    }

    // Asserting a null result first makes sure the call failed before its code is read.
    private String error(Runnable call) {
        assertNull(run(call));
        return error.getCode();
    }

    private static String versionNum(EntityResponse<AppVersionEntity> r) {
        return r.getObject().getVersionNum();
    }

    private static String username(EntityResponse<MemberInfoEntity> r) {
        return r.getObject().getUsername();
    }

    @Test
    public void eachMethodGivesTheTypedResult() {
        assertEquals("1.0", versionNum(run(version)));
        assertEquals("1.0", versionNum(run(() -> get(cx, VERSION, code, versionType, cb))));
        assertEquals("张三", username(run(() -> postWithSign(cx, MEMBER, token, memberType, cb))));
        assertEquals("张三", username(run(() -> getWithSign(cx, MEMBER, token, memberType, cb))));
    }

    @Test
    public void signOfAnotherSecretIsRefusedWithItsCodeAndMsg() {
        // The client signs with a secret that differs from the server's, so the server's refusal
        // code and message come back in the exception.
        MallServer.setApiKeys("", "other");
        assertEquals("signError", error(() -> postWithSign(cx, MEMBER, token, memberType, cb)));
        assertEquals("签名错误", error.getMessage());
    }

    @Test
    public void eachErrorBecomesItsCode() {
        // An unknown path (.x appended) gives the 404 code. A forced 500 gives the server-error
        // code. Both a forced failure with status 200 and an empty answer give the JSON-format
        // code. Offline gives the net-error code.
        assertEquals(STATUS_CODE_404_ERROR + "", error(() -> post(cx, VERSION + ".x", code, versionType, cb)));
        MallServer.failNext("/mserver/getAndroidVersion.bdo", 500);
        assertEquals(STATUS_CODE_SERVER_ERROR + "", error(version));
        MallServer.failNext("/mserver/getAndroidVersion.bdo", 200);
        assertEquals(STATUS_CODE_JSON_FORMAT_ERROR + "", error(version));
        MallServer.answerNext("/mserver/getAndroidVersion.bdo", "");
        assertEquals(STATUS_CODE_JSON_FORMAT_ERROR + "", error(version));
        TestSupport.offline();
        assertEquals(STATUS_CODE_NET_ERROR + "", error(version));
    }

    @Test
    public void cancelAllRequestsCancels() {
        // The reply is held back 3000 ms, so the request is still open when cancelAllRequests runs
        // right after it starts. The callback then gets the canceled code.
        MallServer.delayNext("/mserver/getAndroidVersion.bdo", 3000);
        assertEquals(STATUS_CODE_CONNECTION_CANCELED + "", error(() -> {
            version.run();
            cancelAllRequests(cx);
        }));
    }
}
