/*
 * Calls InviteMoreConnection directly against the replacement server, with no screens. It covers
 * listing, posting with stored gender and height, blocking, and the refusals for a wrong server
 * password, a stale token and adult words, each checked through the SeafException code.
 */
package com.ixvobex.linedatetaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.preference.PreferenceManager;

import com.seafile.seadroid2.SeafException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.ReplacementServer;

public class InviteMoreConnectionTest extends ServerTestBase {

    /**
     * Parses the text getOnlineList returns and takes its "data" array.
     */
    private static JSONArray list() throws Exception {
        return new JSONObject(new InviteMoreConnection().getOnlineList()).getJSONArray("data");
    }

    @Test
    public void addsListsAndBlocksALineId() throws Exception {
        assertEquals(4, list().length());
        // Gender and height are read from preferences, not passed to addNewLineId.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(InviteMoreConnection.PREF_GENDER, "1")
                .putString(InviteMoreConnection.PREF_HEIGHT, "181").commit();

        // The tag array reaches the server as "3,5"; with no birthday stored, the age is null.
        assertTrue(new InviteMoreConnection().addNewLineId("leo", "", "hi", new String[] {"3", "5"}));
        JSONObject leo = list().getJSONObject(0);
        assertEquals("leo", leo.getString("line_id"));
        assertEquals("1", leo.getString("gender"));
        assertEquals(181, leo.getInt("height"));
        assertEquals("3,5", leo.getString("tag_formatted"));
        assertTrue(leo.isNull("age"));

        // Blocking the new post brings the list back to four.
        assertTrue(new InviteMoreConnection().setLineIdBlock("leo"));
        assertEquals(4, list().length());
    }

    @Test
    public void refusesABlockWithoutTheServersPassword() throws Exception {
        server.stop();
        // A server expecting another token and password, so the app's own values are refused with
        // 403.
        server = new ReplacementServer("other-token", "other-password");
        server.start();
        try {
            new InviteMoreConnection().setLineIdBlock("kevin88");
            fail();
        } catch (SeafException e) {
            assertEquals(403, e.getCode());
        }
    }

    @Test
    public void staleTokenIsRefused() throws Exception {
        // A stored token the server never issued gives 401.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(InviteMoreConnection.PREF_TOKEN_ID, "stale").commit();
        try {
            new InviteMoreConnection().getOnlineList();
            fail();
        } catch (SeafException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void adultWordsAreRefusedWithTheAppsMessage() {
        try {
            new InviteMoreConnection().addNewLineId("leo", "", "Nude pics", new String[0]);
            fail();
        } catch (SeafException e) {
            assertEquals(400, e.getCode());
            // The exception carries code 400 and the app's share_message_blocked_adult string as
            // its message.
            assertEquals(context.getString(R.string.share_message_blocked_adult), e.getMessage());
        }
    }
}
