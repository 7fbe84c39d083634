/*
 * Runs report analyses through ReportHandler against BackendStub and polls each one to its end. An
 * emotion analysis with no chat ends in an error. Run again after CHAT is imported, it makes a
 * report that heads the report list. A change analysis repeated over the same two months names the
 * existing report in its error. Buying a package report is applied to the stored user and spends
 * energy, and a second purchase is refused once energy runs short.
 */
package com.valralin.bxt.business;

import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportRepository;
import com.valralin.bxt.model.User;

import org.junit.Test;

import java.util.List;

import stubs.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reports: analyses polled to their end, report pages and list, energy. */
public class ReportsTest extends BackendTestBase {

    @Test
    public void analysisFailsWithoutChatThenMakesReportFromIt() throws Exception {
        final AnalysisStatus none = ReportHandler.doAnalyze(context, Report.Type.EMOTION);
        AnalysisStatus failed = pollToEnd(() -> ReportHandler.getAnalysisStatus(context, none.getId()));
        // The failure shows only when isAnalysisDone inspects the ended status, not when doAnalyze
        // starts the run.
        assertEquals("zeroconversationfalse", errorOf(() -> ReportHandler.isAnalysisDone(failed)));

        BackendStub.importChat(userId(), CHAT);
        final AnalysisStatus run = ReportHandler.doAnalyze(context, Report.Type.EMOTION);
        AnalysisStatus done = pollToEnd(() -> ReportHandler.getAnalysisStatus(context, run.getId()));
        assertTrue(ReportHandler.isAnalysisDone(done));
        // The report page counts CHAT's messages, 5 in all.
        assertTrue(ReportHandler.getReport(context, done.getReportId()).contains("5 messages read"));
        List<ReportRepository> list = ReportHandler.getReportStringToList(ReportHandler.getReportList(context));
        // The new report is expected first in the list.
        assertEquals(done.getReportId(), list.get(0).getId());
        assertEquals(8, BackendStub.getEnergy(userId()));
    }

    @Test
    public void samePeriodsAgainPointToTheExistingReport() throws Exception {
        BackendStub.importChat(userId(), CHAT);
        final AnalysisStatus first = ReportHandler.doAnalyze(context, Report.Type.CHANGE, "201703", "201704");
        String reportId = pollToEnd(() -> ReportHandler.getAnalysisStatus(context, first.getId())).getReportId();
        final AnalysisStatus again = ReportHandler.doAnalyze(context, Report.Type.CHANGE, "201703", "201704");
        AnalysisStatus failed = pollToEnd(() -> ReportHandler.getAnalysisStatus(context, again.getId()));
        // The error text is the code, a tab, then the id of the report the first run made.
        assertEquals("alreadyanalyzedfalse\t" + reportId, errorOf(() -> ReportHandler.isAnalysisDone(failed)));
    }

    @Test
    public void packageBuyMarksItBoughtAndNeedsEnergy() throws Exception {
        String json = ReportHandler.buyPackageReport(context, "year_end");
        // The purchase response is applied to the locally stored user, which is then read back
        // through UserHandler.
        HomeHandler.getInstance().applyChangeUserAndYour(context, json);
        User user = UserHandler.getInstance().getUser(context);
        // The bought package shows as description -1 on its YEAR_END notification, and energy
        // drops to 2.
        assertEquals("-1", user.getNotifications().get("YEAR_END").getDescription());
        assertEquals(2, user.getEnergy());
        // With 2 energy left the next package is refused, while the survey page is still served.
        assertEquals("energyfalse", errorOf(() -> ReportHandler.buyPackageReport(context, "anniversary")));
        assertFalse(ReportHandler.getReportSurvey(context, "love_type").isEmpty());
    }
}
