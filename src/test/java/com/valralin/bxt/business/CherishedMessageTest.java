/*
 * Takes one cherished message through its life with CherishedMessageHandler. The five imported
 * chat messages come back on a single page, and the first two are saved as a shared entry. The
 * entry's index is then changed and the entry is deleted, and a repeated change or delete must
 * fail.
 */
package com.valralin.bxt.business;

import com.google.gson.Gson;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Message;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cherished messages: picked from the chat pages, kept, re-pointed, deleted. */
public class CherishedMessageTest extends BackendTestBase {

    @Test
    public void pickedMessagesAreKeptShownAtAnIndexAndDeleted() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        String page = CherishedMessageHandler.getSelectableMessageList(context, null);
        List<Message> chat = CherishedMessageHandler.getSelectableMessageStringToList(page);
        assertEquals(5, chat.size());
        // A null nextCursor means no further page, so all five messages fit on this one.
        assertTrue(new JSONObject(page).getJSONObject("result").isNull("nextCursor"));

        CherishedMessageHandler.addCherishedMessage(context, new Gson().toJson(chat.subList(0, 2)), "true");
        List<CherishedMessage> kept = CherishedMessageHandler.getCherishedMessageStringToList(
                CherishedMessageHandler.getCherishedMessageList(context));
        assertEquals("I miss you so much", kept.get(0).getMessages().get(0).getText());
        assertTrue(kept.get(0).isShared());
        final String id = kept.get(0).getId();
        // Paging on from the saved entry's own creation time returns nothing, since it is the only
        // entry.
        assertEquals(0, CherishedMessageHandler.getCherishedMessageStringToList(CherishedMessageHandler
                .getCherishedMessageList(context, String.valueOf(kept.get(0).getCreateTimeMillis()))).size());

        CherishedMessageHandler.modifyCherishedMessage(context, id, "1");
        assertEquals(1, CherishedMessageHandler.getCherishedMessageStringToList(
                CherishedMessageHandler.getCherishedMessageList(context)).get(0).getIndex());
        // Index 2 is refused after the move to index 1 succeeded. A second delete fails the same
        // way once the entry is gone.
        assertEquals("cherishedmessagefalse", errorOf(() -> CherishedMessageHandler.modifyCherishedMessage(context, id, "2")));
        CherishedMessageHandler.deleteCherishedMessage(context, id);
        assertEquals("cherishedmessagefalse", errorOf(() -> CherishedMessageHandler.deleteCherishedMessage(context, id)));
    }
}
