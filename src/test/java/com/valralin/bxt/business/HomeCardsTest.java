/*
 * Exercises the home feed through CardHandler: the first load, paging back through older cards by
 * creation time, a priced card that costs energy to open, and a talk card. A reply to the talk
 * card raises the experience shown in the HomeHandler header.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.model.Card;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.model.User;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home feed: cards by CardHandler as HomeFragment loads them, and the /home header. */
public class HomeCardsTest extends BackendTestBase {

    /**
     * getCardSetStringToMap returns untyped map values, so the cards list is cast here.
     */
    @SuppressWarnings("unchecked")
    private static List<Card> cards(String json) throws Exception {
        return (List<Card>) CardHandler.getCardSetStringToMap(json).get("cards");
    }

    @Test
    public void firstLoadGreetsOnceAndPagesOlderCards() throws Exception {
        List<Card> first = cards(CardHandler.getCardList(context, true));
        // A load with true puts TALK before USERGUIDE, and a later load with false still gives two
        // cards.
        assertEquals(Arrays.asList("TALK", "USERGUIDE"), Arrays.asList(first.get(0).getType(), first.get(1).getType()));
        assertEquals(2, cards(CardHandler.getCardList(context, false)).size());
        // Paging from the newest card's time returns the older USERGUIDE card. Paging from that
        // card returns nothing, so the feed ends there.
        List<Card> older = cards(CardHandler.getCardMoreList(context, String.valueOf(first.get(0).getCreateTimeMillis())));
        assertEquals("USERGUIDE", older.get(0).getType());
        assertEquals(0, cards(CardHandler.getCardMoreList(context, String.valueOf(older.get(0).getCreateTimeMillis()))).size());
    }

    @Test
    public void pricedCardOpensOnlyWithEnoughEnergyAndChargesOnce() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        Card keyword = null;
        for (Card c : cards(CardHandler.getCardList(context, false))) if ("KEYWORD".equals(c.getType())) keyword = c;
        final String id = keyword.getId();
        // With energy 1 the card does not open. With energy 3 it opens, and a second open still
        // leaves 1 (3 - 2), so the cost is charged once.
        BackendStub.setEnergy(userId(), 1);
        assertEquals("energyfalse", errorOf(() -> CardHandler.getCardDetail(context, id)));
        BackendStub.setEnergy(userId(), 3);
        assertTrue(CardHandler.getCardDetail(context, id).contains("pizza"));
        CardHandler.getCardDetail(context, id);
        assertEquals(1, BackendStub.getEnergy(userId()));
    }

    @Test
    public void talkReplyGainsExpAndGraphShowsMessagesPerMonth() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        Card talk = cards(CardHandler.getCardList(context, true)).get(0);
        assertEquals(Card.ContentType.GRAPH, talk.getContentType());
        Map<String, Integer> graph = CardHandler.getCardStatGraphData((List) talk.getExtra().get("stats"));
        // Messages per month from the chat: four in March, one in April.
        assertEquals("{03=4, 04=1}", graph.toString());
        CardHandler.sendCardTalkReply(context, talk.getId(), 1);
        String home = HomeHandler.getInstance().getHomeInfo(context);
        // One talk reply brings exp to 10.
        assertEquals(10, JSONConvertUtil.convertToRequestClass(home, "user", User.class).getExp());
    }
}
