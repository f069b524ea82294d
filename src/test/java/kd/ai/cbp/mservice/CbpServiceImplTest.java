/*
 * Runs CbpServiceImpl and CosmicUserServiceImpl end to end against an in-memory CbpServer on a
 * loopback port, with the space read from stubs/space.json. The server and its robots, skills and
 * logs live for the whole run, so data written by one test stays visible to later ones. @Before
 * reloads the space each time, which resets the account, tenant and user that some tests switch.
 */
package kd.ai.cbp.mservice;

import java.util.*;

import cbpserver.CbpServer;
import host.ServiceHost;
import kd.ai.cbp.exception.CbpException;
import kd.bos.context.RequestContext;
import org.junit.*;

import static com.alibaba.fastjson.JSONPath.read;
import static org.junit.Assert.*;

public class CbpServiceImplTest {

    static String address;
    final CbpServiceImpl cbp = new CbpServiceImpl();

    @Before
    public void space() throws Exception {
        // The server starts once per JVM on a free port (0); later tests reuse its address and
        // state.
        if (address == null)
            address = "http://127.0.0.1:" + CbpServer.start(0, Map.of("app1", "key1")).getAddress().getPort();
        ServiceHost.load("stubs/space.json");
        // With the trailing slash, CbpInfoUtil.post requests e.g. /cbp//api/session/new, which
        // CbpServer still matches because it compares only the end of the path.
        System.setProperty("cbp.host", address + "/cbp/");
    }

    @Test
    public void isLittleKInitAndGetRobotId() {
        assertTrue(cbp.isLittleKInit("a1", "t1"));
        // Expects space a2/t1 to have no nonzero airobotid.
        assertFalse(cbp.isLittleKInit("a2", "t1"));
        assertEquals(Long.valueOf(7), cbp.getRobotId());
    }

    @Test
    public void newSessionAndH5Url() throws Exception {
        // The server hands out a fresh UUID per session call, so two sessions for one user differ.
        assertNotEquals(cbp.newSession("u1"), cbp.newSession("u1", "app1", "key1"));
        // The server answers a wrong key with a 401 error body that lacks data.sessionId.
        assertThrows(CbpException.class, () -> cbp.newSession("u1", "app1", "bad"));
        assertTrue(cbp.getH5Url("home", "app1", "key1").contains("/h5?scene=home&token="));
    }

    @Test
    public void getHostAndAccessToken() {
        // The expected host has no trailing slash although cbp.host ends with one.
        assertEquals(address + "/cbp", cbp.getHost(false));
        // Two calls must give the same token, so the token is reused rather than fetched anew.
        assertEquals(cbp.getAccessToken(false), cbp.getAccessToken(false));
        RequestContext.get().set("a2", "t1", 10);
        assertThrows(CbpException.class, () -> cbp.getAccessToken(false));
    }

    @Test
    public void adminOperate() {
        // These writes are read back by the GET_ROBOT call below.
        cbp.adminOperate("ADD_SKILL2ROBOT", "{'skillNumber':'s1'}");
        cbp.adminOperate("SAVE_XIAOK_CONFIG", "{'greeting':'hi'}");
        String robot = cbp.adminOperate("GET_ROBOT", "{}");
        assertEquals("s1", read(robot, "$.data.skills.s1.skillNumber"));
        assertEquals("hi", read(robot, "$.data.config.greeting"));
        assertEquals("q1", read(cbp.adminOperate("ADD_QUESTIONGROUP", "{'obj':{'id':'q1'}}"), "$.data.thirdId"));
        // The server logs only SAVE_XIAOK_CONFIG, ADD_SKILL2ROBOT and GET_SKILLTOKEN; the filter
        // picks the greeting saved above.
        assertEquals(List.of("hi"), read(cbp.adminOperate("GET_ROBOTLOG", null), "$.data[operate='SAVE_XIAOK_CONFIG'].params.greeting"));
        // Exactly one logged entry may name skill s1, the ADD_SKILL2ROBOT above, so this assertion
        // depends on no other test adding s1.
        assertEquals(1, read(cbp.adminOperate("GET_SKILLLOG", "{'skillNumber':'s1'}"), "$.data.size()"));
        assertTrue(cbp.adminOperate("GET_ROBOT", "{x").startsWith("入参格式不对"));
        assertThrows(IllegalArgumentException.class, () -> cbp.adminOperate("NO_SUCH", "{}"));
        // Without the /cbp/ suffix the call must still succeed, since the server matches on the
        // end of the path.
        System.setProperty("cbp.host", address);
        assertEquals(0, read(cbp.adminOperate("GET_ROBOT", "{}"), "$.code"));
        RequestContext.get().set("a2", "t1", 10);
        // After switching to a2/t1 the same call must report code -200 instead of throwing.
        assertEquals(-200, read(cbp.adminOperate("GET_ROBOT", "{}"), "$.code"));
    }

    @Test
    public void getSkillToken() {
        // The secret is the UUID the server issues for this robot and skill pair.
        String secret = (String) read(cbp.adminOperate("ADD_SKILL2ROBOT", "{'skillNumber':'s2'}"), "$.data.secret");
        String token = cbp.getSkillToken("s2", secret, false, false);
        assertEquals(token, cbp.getSkillToken("s2", secret, false, false));
        String refreshed = cbp.getSkillToken("s2", secret, true, false);
        assertNotEquals(token, refreshed);
        // An admin call with refresh false must give back the token from the refresh just before.
        assertEquals(refreshed, cbp.adminOperate("GET_SKILLTOKEN", "{'skillNumber':'s2','secret':'" + secret + "','refresh':false}"));
        // With a wrong secret the server's nonce check fails (403), which must surface as
        // CbpException.
        assertThrows(CbpException.class, () -> cbp.getSkillToken("s2", "bad", true, false));
    }

    @Test
    public void doAiCommand() {
        CosmicUserServiceImpl users = new CosmicUserServiceImpl();
        // Expects a selects reply whose item values are the org ids 101 and 100, in that order.
        assertEquals(List.of("101", "100"), read(users.doAiCommand(null).toJSONString(), "$.data.items.value"));
        RequestContext.get().set("a1", "t1", 11);
        // Switching to user 11 must turn the reply into plain text.
        assertEquals("text", users.doAiCommand(null).get("type"));
    }
}
