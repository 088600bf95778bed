package com.vivo.hybrid.game.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vivo.hybrid.game.feature.account.UserInfoBean;
import com.vivo.hybrid.game.net.error.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server answer is read through its envelope: code 0 hands the data on as the caller's bean, any
 * other code becomes an ApiException with the server's code and message.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultResponseParserTest {

    @Test
    public void successDataBecomesTheBeanAndAnErrorCodeThrows() throws Exception {
        DefaultResponseParser<UserInfoBean> parser = new DefaultResponseParser<>(UserInfoBean.class);

        UserInfoBean info = parser.parseData(
                "{\"code\":0,\"msg\":\"ok\",\"data\":{\"nickName\":\"player\",\"gender\":2,\"openId\":\"o1\"}}");
        assertEquals("player", info.getNickName());
        assertEquals(2, info.getGender());
        assertEquals("o1", info.getOpenId());

        try {
            parser.parseData("{\"code\":20002,\"msg\":\"token expired\"}");
            fail("a non-zero code must throw");
        } catch (ApiException e) {
            assertEquals(20002, e.getCode());
            assertEquals("token expired", e.getMsg());
        }
    }
}
