/*
 * Checks StoreHandler, ToolboxHandler and ProfileHandler against BackendStub. The store list is
 * parsed into items, and a purchase is accepted only with a signature made by BillingStub; it adds
 * energy once. The toolbox list gives keys whose pages are served, while an unknown key is
 * refused. A profile edit is read back from the user, your and relation parts of one response.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.model.ProfileRelation;
import com.valralin.bxt.model.Store;
import com.valralin.bxt.model.Tool;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

import stubs.BackendStub;
import stubs.BillingStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Store, toolbox and profile: the lists and what a purchase or an edit changes. */
public class StoreToolboxProfileTest extends BackendTestBase {

    /**
     * Purchase JSON reused for the forged, paid and repeated attempts, so all three share one
     * purchase token.
     */
    private static final String PURCHASE = "{\"productId\":\"energy_30\",\"purchaseToken\":\"token-1\"}";

    /** The Play Store stand-in's signature of the purchase, as a paid purchase carries it. */
    private static String signed(String data) throws Exception {
        // sign is looked up with getDeclaredMethod and made accessible; invoking it with a null
        // target works only because it is static.
        Method sign = BillingStub.class.getDeclaredMethod("sign", String.class);
        sign.setAccessible(true);
        return (String) sign.invoke(null, data);
    }

    @Test
    public void signedPurchaseAddsTheItemsEnergyOnce() throws Exception {
        // The list starts with the reward item, and its third entry carries 30 energy.
        List<Store> items = StoreHandler.convertStoreList(context, StoreHandler.getStoreList(context));
        assertEquals("reward", items.get(0).getItem());
        assertEquals(30, items.get(2).getEnergyCount());
        // A signature that doesn't match is refused with signaturefalse.
        assertEquals("signaturefalse", errorOf(() -> StoreHandler.buyStoreItem(context, PURCHASE, "forged")));
        StoreHandler.buyStoreItem(context, PURCHASE, signed(PURCHASE));
        assertEquals(40, BackendStub.getEnergy(userId()));
        // The same purchase again is refused, and energy stays at 40, so the item's energy is
        // added once.
        assertEquals("alreadypurchased", errorOf(() -> StoreHandler.buyStoreItem(context, PURCHASE, signed(PURCHASE))));
        assertEquals(40, BackendStub.getEnergy(userId()));
    }

    @Test
    public void toolboxListsToolsAndServesTheirPages() throws Exception {
        String json = ToolboxHandler.getToolbox(context);
        // isEnableToolbox and the tool list both read the same response.
        assertTrue(ToolboxHandler.isEnableToolbox(json));
        List<Tool> tools = ToolboxHandler.convertToolboxStringToList(json);
        // A tool's page is fetched by its key and must show the tool's subject.
        assertTrue(ToolboxHandler.getToolboxHtml(context, tools.get(0).getKey()).contains(tools.get(0).getSubject()));
        assertEquals("reportfalse", errorOf(() -> ToolboxHandler.getToolboxHtml(context, "nothing")));
    }

    @Test
    public void editedProfileIsReadBack() throws Exception {
        // The reads below tie the second argument to the user's address, the third to the
        // partner's birthday, the fifth to the relation day and the sixth to the married flag.
        ProfileHandler.modifyProfile(context, "19900101", "Seoul", "19910202", "Busan", "20150505", true, "20180808");
        String json = ProfileHandler.getProfile(context);
        // One getProfile response is split by the keys user, your and relation.
        assertEquals("Seoul", ProfileHandler.getProfileUserFromResult(context, json, "user").getAddress());
        assertEquals("19910202", ProfileHandler.getProfileYourFromResult(context, json, "your").getBirthday());
        ProfileRelation relation = ProfileHandler.getProfileRelationFromResult(context, json, "relation");
        assertTrue(relation.isMarried());
        assertEquals("20150505", relation.getRelationday());
    }
}
