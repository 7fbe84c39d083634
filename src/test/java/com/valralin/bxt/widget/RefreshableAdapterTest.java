/*
 * Robolectric test of RefreshableArrayAdapter's batch loading: each addItemsAndSaveLastItemCnt
 * call adds a batch and records its size, which the paging code compares with a full batch.
 * Reverse-add mode is expected to put a batch before the existing items instead of after them.
 */
package com.valralin.bxt.widget;

import static org.junit.Assert.assertEquals;

import com.valralin.bxt.AppTestRunner;
import com.valralin.bxt.ui.widget.util.RefreshableArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Paged lists (cherished messages, reports, chat history) page on while the last batch was full. */
@RunWith(AppTestRunner.class)
public class RefreshableAdapterTest {

    @Test
    public void batchesAppendOrGoOnTopAndKeepTheirCount() {
        RefreshableArrayAdapter<String> adapter = new RefreshableArrayAdapter<>(
                RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        adapter.addItemsAndSaveLastItemCnt(Arrays.asList("a", "b", "c"));
        adapter.addItemsAndSaveLastItemCnt(Arrays.asList("d"));
        // The count is of the latest batch only: 1 after d, while the adapter holds all 4 items.
        assertEquals(1, adapter.getLastItemCnt());
        assertEquals(4, adapter.getCount());
        assertEquals(android.R.layout.simple_list_item_1, adapter.getLayoutResourceId());

        adapter.setReverseAddMode(true);
        adapter.addItemsAndSaveLastItemCnt(Arrays.asList("x", "y"));
        // After x and y go on top the list is x y a b c d, so position 3 is b; removing it is
        // expected to leave the last batch count at 2.
        adapter.removeItem(3);
        assertEquals("x y a c d", join(adapter));
        assertEquals(2, adapter.getLastItemCnt());
    }

    /**
     * Joins the items with single spaces for a one-line comparison.
     */
    private static String join(RefreshableArrayAdapter<String> adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) sb.append(i == 0 ? "" : " ").append(adapter.getItem(i));
        return sb.toString();
    }
}
