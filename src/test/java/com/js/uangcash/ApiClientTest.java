/*
 * Drives each APIService call against the server that AppTest starts and compares the parsed
 * bodies with the sample data. The order is part of the test: track, getTracks, userInfo and
 * RAMToken run only after facebookLogin's user is stored with JsCacheUtil.login. The phone account
 * is registered, refused with a wrong password, reset, and then logged in with the new password.
 */
package com.js.uangcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.js.uangcash.cash.JsCacheUtil;
import com.js.uangcash.entity.Home;
import com.js.uangcash.entity.ProductData;
import com.js.uangcash.entity.ResponseEntity;
import com.js.uangcash.entity.User;
import com.js.uangcash.entity.UserData;
import com.js.uangcash.net.APIService;

import java.util.HashMap;

import org.junit.Test;

/** Every APIService call reaches the server and its answer parses; the token follows the login. */
public class ApiClientTest extends AppTest {

    @Test
    public void everyCallReachesTheServer() throws Exception {
        APIService api = AppManager.API;
        assertFalse(api.config().execute().body());
        assertFalse(api.loginConfig().execute().body());
        Home home = api.home("", 2, 2).execute().body();
        assertEquals("Rp", home.currency_unit);
        assertEquals(3, home.products.data.get(0).id);
        assertFalse(home.version.isNeedUpdate());
        assertEquals(2, api.getProducts("2", 10, 1).execute().body().products.data.size());
        assertEquals("Cepat Cair", api.getProductsByTag(1, 10, 1).execute().body().tags.name);
        ProductData product = api.getProduct(1).execute().body();
        assertEquals("Dana Kilat", product.name);
        assertEquals(404, api.getProduct(99).execute().code());

        // Before login the history answers 401. After login its first entry has product_id 1, the
        // same product track(1) records.
        assertEquals(401, api.getTracks().execute().code());
        UserData user = api.facebookLogin("fb-a").execute().body();
        JsCacheUtil.INSTANCE.login(user);
        api = AppManager.API;
        assertEquals(1, api.track(1).execute().body().product_id);
        assertEquals(1, api.getTracks().execute().body().data.get(0).product_id);
        assertEquals(user.uid, api.userInfo(user.uid).execute().body().uid);
        assertNotNull(api.RAMToken().execute().body().security_token);

        // One params map serves reg and the wrong-password login, which gives code 1. resetPwd
        // receives the same map with phone and password added, while the final login asks
        // getParams for a new map.
        HashMap<String, String> params = JsCacheUtil.INSTANCE.getParams();
        ResponseEntity<User> reg = api.reg(params, "0812", "pw", 0).execute().body();
        assertEquals(0, reg.code);
        assertEquals(1, api.login(params, "0812", "bad").execute().body().code);
        params.put("phone", "0812");
        params.put("password", "new");
        assertEquals(0, api.resetPwd(params).execute().body().code);
        assertEquals(reg.data.uid, api.login(JsCacheUtil.INSTANCE.getParams(), "0812", "new").execute().body().data.uid);
        // The registered uid is greater than the facebookLogin user's uid, so reg created a
        // different user rather than returning the logged-in one.
        assertTrue(reg.data.uid > user.uid);
    }
}
