/*
 * Takes one wish through WishHandler against BackendStub after CHAT is imported: added, listed,
 * marked done, undone, edited and deleted. Each response is parsed with JSONConvertUtil. Every
 * step reads the lists back, so each change is checked by what the next request returns.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.model.Wish;
import com.valralin.bxt.util.JSONConvertUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wish list through WishHandler, parsed as WishFragment parses it. */
public class WishTest extends BackendTestBase {

    private static List<Wish> wishes(String json) throws Exception {
        // Reads the wishes array of a list response into Wish objects.
        return JSONConvertUtil.convertResultToList(json, "wishes", Wish.class);
    }

    @Test
    public void wishIsListedDoneUndoneEditedAndDeleted() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        Wish added = JSONConvertUtil.convertToRequestClass(WishHandler.addWish(context, "pizza", "false"), "wish", Wish.class);
        // pizza is classed as FOOD and linked to 2 messages from the imported chat.
        assertEquals(Wish.Type.FOOD, added.getType());
        assertEquals(2, added.getMessage().size());
        assertEquals(added.getId(), wishes(WishHandler.getWishList(context)).get(0).getId());

        Wish done = JSONConvertUtil.convertToRequestClass(WishHandler.doneWish(context, added.getId()), "wish", Wish.class);
        // A done wish carries a positive done time; it leaves the open list but counts in
        // doneWishCount.
        assertTrue(done.getDoneTimeMillis() > 0);
        String undoneList = WishHandler.getWishList(context);
        assertEquals(0, wishes(undoneList).size());
        assertEquals(1, new JSONObject(undoneList).getJSONObject("result").getInt("doneWishCount"));
        assertEquals(added.getId(), wishes(WishHandler.getWishDoneList(context)).get(0).getId());
        // Refreshing with the done time as its argument is expected to return no wishes.
        assertEquals(0, wishes(WishHandler.refreshWishList(context, String.valueOf(done.getDoneTimeMillis()))).size());

        WishHandler.undoneWish(context, added.getId());
        WishHandler.modifyWish(context, added.getId(), "travel to Rome");
        Wish edited = wishes(WishHandler.getWishList(context)).get(0);
        assertEquals("travel to Rome", edited.getWish());
        // Changing the text re-classifies the wish: travel to Rome becomes ACTION.
        assertEquals(Wish.Type.ACTION, edited.getType());

        WishHandler.deleteWish(context, added.getId());
        assertEquals(0, wishes(WishHandler.getWishList(context)).size());
        // Deleting the wish a second time fails with wishfalse.
        assertEquals("wishfalse", errorOf(() -> WishHandler.deleteWish(context, added.getId())));
    }
}
