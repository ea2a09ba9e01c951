/*
 * Robolectric tests of MemberInfoBuss, which fetches member info for a login token and reports the
 * outcome as a Message to the Handler it was given. Each Handler here runs on the main looper and
 * records what arrives. The tests cover a signed call that is accepted and then refused once the
 * server's keys change. They also check that a reply reaches the Handler of the instance that
 * asked, and that a reply without a member keeps the member stored locally.
 */
package cn.zenteria.mobile.isopen.bussiness.member;

import static cn.zenteria.mobile.isopen.TestSupport.await;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.zenteria.mobile.isopen.model.member.MemberInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MallServer;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoBussTest {

    @Test
    public void signedCallIsAcceptedAndRefusedByAnotherSecret() {
        MallServer.reset();
        List<String> got = new ArrayList<String>();
        MemberInfoBuss buss = new MemberInfoBuss(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Each entry joins what with the username on success, or with the msg data
                // otherwise. The expected list shows success as 101 followed by the name, and a
                // refusal as -2 followed by the server's message.
                got.add(m.what + (m.what == MemberInfoBuss.GETUSERINFO_SUCCESS
                    ? ((MemberInfoEntity) m.obj).getUsername() : m.getData().getString("msg")));
            }
        });
        buss.getMemberInfo("token-lisi");
        await(() -> got.size() == 1);
        // With different server keys the signature the client sends no longer matches, so the
        // second call is refused with what -2.
        MallServer.setApiKeys("", "another-secret");
        buss.getMemberInfo("token-lisi");
        await(() -> got.size() == 2);
        assertEquals("[101李四, -2签名错误]", got.toString());
    }

    @Test
    public void replyGoesToItsOwnScreenAndOneWithoutMemberKeepsTheStoredOne() {
        MallServer.reset();
        List<Object> first = new ArrayList<Object>();
        List<Object> second = new ArrayList<Object>();
        MemberInfoBuss buss = new MemberInfoBuss(RuntimeEnvironment.getApplication(), collect(first));
        buss.getMemberInfo("token-lisi");
        // This second instance is made while the first request is still open. Only the first
        // Handler receiving the reply shows that a new MemberInfoBuss does not take over an
        // earlier instance's Handler.
        new MemberInfoBuss(RuntimeEnvironment.getApplication(), collect(second));
        await(() -> first.size() + second.size() == 1);
        assertEquals(1, first.size());
        // A reply with code ok but no member gives the Handler a null obj, and the member stored
        // from the first reply stays in place.
        MallServer.answerNext("/mserver/page/getMemberInfo.htm", "{'code':'ok','msg':''}");
        buss.getMemberInfo("token-lisi");
        await(() -> first.size() == 2);
        assertNull(first.get(1));
        assertEquals("李四", MemberInfoBuss.getMemberInfoEntityLocal().getUsername());
    }

    /**
     * Main-looper Handler that appends each message's obj to the list.
     */
    private static Handler collect(List<Object> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                into.add(m.obj);
            }
        };
    }
}
