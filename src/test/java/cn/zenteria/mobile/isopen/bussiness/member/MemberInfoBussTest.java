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
                got.add(m.what + (m.what == MemberInfoBuss.GETUSERINFO_SUCCESS
                    ? ((MemberInfoEntity) m.obj).getUsername() : m.getData().getString("msg")));
            }
        });
        buss.getMemberInfo("token-lisi");
        await(() -> got.size() == 1);
        MallServer.setApiKeys("", "another-secret");
        buss.getMemberInfo("token-lisi");
        await(() -> got.size() == 2);
        assertEquals("[101李四, -2签名错误]", got.toString());
    }
}
