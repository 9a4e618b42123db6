/*
 * Checks the Facebook and deep-link calls that Lua makes through LuaCommon. Login, friends,
 * sharing, invites and logout each send a JSON event to Lua function 31, which the test reads back
 * by index in call order. App events are checked in their own log. The second test launches with
 * and without a URI to check that query and params come from the link that opened the app and
 * don't carry over.
 */
package com.syroren.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.GraphRequest;
import com.syroren.common.LuaCommon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import testsupport.AppTest;

public class FacebookAndDeeplinkTest extends AppTest {

    /**
     * Parses the string at the given index of those sent to a Lua function. Indexes follow send
     * order, so the test relies on events arriving in call order.
     */
    private static JSONObject event(int functionId, int index) throws Exception {
        return new JSONObject(lua(functionId).get(index));
    }

    @Test
    public void facebookCallsFromLuaReportEachOutcome() throws Exception {
        launch(null);
        LuaCommon.registerFacebookEvent(31);

        LuaCommon.login();
        idle(50);
        JSONObject login = event(31, 0);
        assertEquals("EVENT_ON_LOGIN_SUCCESS", login.getString("event"));
        JSONObject user = new JSONObject(login.getString("data"));
        assertFalse(user.getString("userId").isEmpty());
        assertFalse(user.getString("token").isEmpty());
        assertTrue(LuaCommon.getIsLogin());

        // The friends list is set on GraphRequest before the fetch, so the data of the friends
        // event is this one-entry array.
        GraphRequest.setFriends(new JSONArray("[{\"id\":\"f1\",\"name\":\"Ann\"}]"));
        LuaCommon.fetchFriends();
        LuaCommon.shareUrl("https://example.com/win", true);
        LuaCommon.shareVictory("https://example.com/big", false);
        LuaCommon.inviteFriends("Play", "Join me");
        // One 50 ms idle covers all four calls, whose events are then read at indexes 1 to 4 in
        // the order the calls were made.
        idle(50);
        assertEquals("EVENT_ON_FRIENDS", event(31, 1).getString("event"));
        assertEquals("Ann", new JSONArray(event(31, 1).getString("data")).getJSONObject(0).getString("name"));
        JSONObject share = new JSONObject(event(31, 2).getString("data"));
        assertEquals("EVENT_ON_SHARE_SUCCESS", event(31, 2).getString("event"));
        assertEquals("url", share.getString("kind"));
        // The boolean given to shareUrl or shareVictory comes back as forDiamond, and kind tells
        // the two shares apart.
        assertTrue(share.getBoolean("forDiamond"));
        JSONObject victory = new JSONObject(event(31, 3).getString("data"));
        assertEquals("victory", victory.getString("kind"));
        assertFalse(victory.getBoolean("forDiamond"));
        assertEquals("EVENT_ON_INVITE_SUCCESS", event(31, 4).getString("event"));
        // The invite data is the array of friend ids, here only f1 from the list set above.
        assertEquals("[\"f1\"]", event(31, 4).getString("data"));

        LuaCommon.logEvent("spin", "{\"bet\":5}");
        LuaCommon.logEvent("dropped", "{bad");
        List<String> appEvents = logs("FacebookAppEvents");
        // Only the good event is logged, with its params flattened to key=value; the bad-JSON call
        // is dropped.
        assertEquals(List.of("event spin bet=5"), appEvents);

        LuaCommon.logout();
        idle(50);
        assertFalse(LuaCommon.getIsLogin());
        assertEquals("EVENT_ON_LOGOUT", event(31, 5).getString("event"));
        // After logout a friends fetch fails rather than returning the earlier list.
        LuaCommon.fetchFriends();
        idle(50);
        assertEquals("signed out, no friends", "EVENT_ON_FRIENDS_FAILURE", event(31, 6).getString("event"));
    }

    @Test
    public void theLinkThatOpenedTheAppAnswersLua() {
        // The query is the part after '?', and params are looked up in it by name, giving an empty
        // string for an absent key.
        launch("myapp://open?campaign=spring&uid=7");
        assertEquals("campaign=spring&uid=7", LuaCommon.getDeeplinkQuery());
        assertEquals("7", LuaCommon.getDeeplinkParam("uid"));
        assertEquals("", LuaCommon.getDeeplinkParam("absent"));
        LuaCommon.registerDeeplinkEvent(32);
        // Registering after launch still delivers the full opening link once 50 ms of idling has
        // passed.
        idle(50);
        assertEquals(List.of("myapp://open?campaign=spring&uid=7"), lua(32));

        // A second launch with no link resets the query and params to empty strings.
        launch(null);
        assertEquals("", LuaCommon.getDeeplinkQuery());
        assertEquals("", LuaCommon.getDeeplinkParam("uid"));
    }
}
