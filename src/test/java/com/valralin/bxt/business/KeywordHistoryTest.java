/*
 * Writes a chat export to the cache directory, imports it through MigrationHandler and polls the
 * import to its end, then checks the keyword history it produced. The history lists the months and
 * returns the latest month without keywords until that month is analysed. Analysing one month
 * yields its top word. Repeating either the import or the analysis is expected to fail with the
 * same error text.
 */
package com.valralin.bxt.business;

import android.net.Uri;

import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.KeywordHistory;
import com.valralin.bxt.util.JSONConvertUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Import of a chat export, then the keyword history of its months. */
public class KeywordHistoryTest extends BackendTestBase {

    @Test
    public void importedMonthsAppearAndTheirAnalysisFindsTheTopWord() throws Exception {
        // The export has to be a real file so that Uri.fromFile can give the handler a file URI;
        // CHAT is inherited from BackendTestBase.
        File file = new File(context.getCacheDir(), "chat.txt");
        Files.write(file.toPath(), CHAT.getBytes(StandardCharsets.UTF_8));
        final Uri uri = Uri.fromFile(file);
        final AnalysisStatus upload = MigrationHandler.sendKakaoFile(context, uri);
        pollToEnd(() -> MigrationHandler.getAnalysisStatus(context, upload.getId()));
        // Importing the same file a second time is refused.
        assertEquals("alreadyanalyzedfalse", errorOf(() -> MigrationHandler.sendKakaoFile(context, uri)));

        String json = KeywordHistoryHandler.getKeywordHistoryList(context);
        // The months come as yyyyMM strings, oldest first.
        assertEquals("[\"201703\",\"201704\"]", new JSONObject(json).getJSONObject("result").getJSONArray("months").toString());
        // The same response also carries one keywordHistory object, which is the later month.
        KeywordHistory april = JSONConvertUtil.convertToRequestClass(json, "keywordHistory", KeywordHistory.class);
        assertEquals("201704", april.getMonth());
        // Keywords stay null until the month has been analysed.
        assertNull(april.getKeywords());

        final AnalysisStatus run = KeywordHistoryHandler.doAnalyzeKeywordHistory(context, "201703");
        AnalysisStatus done = pollToEnd(() -> KeywordHistoryHandler.getAnalysisStatus(context, run.getId()));
        assertEquals(true, KeywordHistoryHandler.isAnalysisDoneAndSetLoadingTip(done));
        KeywordHistory march = JSONConvertUtil.convertToRequestClass(KeywordHistoryHandler.getKeywordHistory(context, "201703"), "keywordHistory", KeywordHistory.class);
        assertEquals("pizza", march.getKeywords().get(0).getKeyword());
        // Asking again for an analysed month is refused with the same text as the repeated import.
        assertEquals("alreadyanalyzedfalse", errorOf(() -> KeywordHistoryHandler.doAnalyzeKeywordHistory(context, "201703")));
    }
}
