/*
 * Parses one getCollectionList response three ways, as achievements, love signals and symbols, as
 * CollectionFragment does. Before parsing, the user imports the chat and adds and completes one
 * wish. The test then checks that the detail pages reflect those actions.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.model.Achievement;
import com.valralin.bxt.model.LoveSignal;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.model.Wish;
import com.valralin.bxt.util.JSONConvertUtil;

import org.junit.Test;

import java.util.List;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Collection: one response parsed three ways as CollectionFragment does, and the detail pages. */
public class CollectionTest extends BackendTestBase {

    @Test
    public void entriesFollowWhatTheUserDid() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        Wish wish = JSONConvertUtil.convertToRequestClass(WishHandler.addWish(context, "pizza", "false"), "wish", Wish.class);
        // The collection is fetched once before the wish is done and again after. Only the second
        // response is parsed below.
        CollectionHandler.getCollectionList(context);
        WishHandler.doneWish(context, wish.getId());
        String json = CollectionHandler.getCollectionList(context);

        List<Achievement> achievements = CollectionHandler.getAchievementStringToList(json);
        assertEquals(1, achievements.get(0).getLevel());
        // getNext returns a boxed Integer, so it is compared with Integer.valueOf(3). The third
        // achievement still has lock 2.
        assertEquals(Integer.valueOf(3), achievements.get(0).getNext());
        assertEquals(2, achievements.get(2).getLock());
        List<LoveSignal> signals = CollectionHandler.getLoveSignalStringToList(json);
        assertEquals(2, signals.get(0).getCount());
        List<Symbol> symbols = CollectionHandler.getSymbolStringToList(json);
        assertEquals("Chatterboxes", symbols.get(0).getSubject());
        // The first symbol has no end date, while the second has one and a lock of 0 or more.
        assertNull(symbols.get(0).getEndDate());
        assertEquals("Dreamers", symbols.get(1).getSubject());
        assertTrue(symbols.get(1).getEndDate() != null && symbols.get(1).getLock() >= 0);

        assertTrue(CollectionHandler.getAchievementDetail(context, "1").contains("Wish maker"));
        assertTrue(CollectionHandler.getLoveSignalDetail(context, "1").contains("2 times"));
        assertTrue(CollectionHandler.getSymbolDetail(context, "2").contains("Dreamers"));
    }
}
