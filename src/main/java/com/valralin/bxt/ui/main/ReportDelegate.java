/*
 * Works out the energy price shown for a report detail. It combines the detail's default count, a
 * server price map keyed by the Report.Type name, and a notification for that type whose energy
 * acts as the sale price. setReportPrice and setReportPricePackage write the price and a rounded
 * percentage discount into the ReportDetail. The package variant also keeps the undiscounted
 * count, hands SEXUAL_FEELING to per-part pricing, returns null for expired dynamic reports and
 * handles a YEAR_END special case.
 */
package com.valralin.bxt.ui.main;

import android.content.Context;

import com.valralin.bxt.model.Notification;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportDetail;
import com.valralin.bxt.model.ReportDetailPart;
import com.valralin.bxt.util.NotificationUtil;

import java.util.Map;

public class ReportDelegate {

    private final Context context;

    public ReportDelegate(Context context) {
        this.context = context;
    }


    public ReportDetail setReportPrice(ReportDetail reportDetail, Map<String, Object> reportPrices) {
        Notification notification = NotificationUtil.getNotificationByKey(context, reportDetail.getType().name());
        reportDetail.setNotification(notification);

        int reportEnergyCnt = reportDetail.getReportEnergyCnt();
        int notiEnergyCnt = notification != null ? notification.getEnergy() : -1;

        if(reportPrices != null && reportPrices.containsKey(reportDetail.getType().name())) {
            // The map value is parsed from its string form and truncated, so 15.0 and 15.9 both
            // give 15.
            reportEnergyCnt = (int)Double.parseDouble(reportPrices.get(reportDetail.getType().name()).toString());
        }

        // The rate is reset first, so no earlier value remains when there is no notification or no
        // discount.
        reportDetail.setReportEnergyDiscountRate(0);

        reportDetail.setReportEnergyCnt(reportEnergyCnt);
        if(notiEnergyCnt >= 0) {
            // With a price of 10 and a notification energy of 7, the rate is 1 - 0.7 = 0.3, stored
            // as 30, and the shown count becomes 7. A notification energy of 12 gives a negative
            // rate, so the rate stays 0 but the count still becomes 12.
            float discountRate = 1 - (((float)notiEnergyCnt) / reportEnergyCnt) ;
            if(discountRate > 0) {
                reportDetail.setReportEnergyDiscountRate(Math.round(discountRate * 100));
            }

            reportDetail.setReportEnergyCnt(notiEnergyCnt);
        }

        return reportDetail;

    }

    public ReportDetail setReportPricePackage(ReportDetail reportDetail, Map<String, Object> reportPrices) {
        Notification notification = NotificationUtil.getNotificationByKey(context, reportDetail.getType().name());
        reportDetail.setNotification(notification);

        if(Report.Type.SEXUAL_FEELING.equals(reportDetail.getType())) {
            return setReportPricePartial(reportDetail, notification, reportPrices);
        }

        // An expired dynamic report yields null instead of a priced detail.
        if(isExpiredDynamicReport(notification, reportDetail)) {
            return null;
        }

        int reportEnergyCnt = reportDetail.getReportEnergyCnt();
        // If the YEAR_END notification's description is the string -1, the count is set to -1. The
        // method then returns before the price map is read or the original count is stored.
        if(Report.Type.YEAR_END.equals(reportDetail.getType()) && notification != null && "-1".equals(notification.getDescription())) {
            reportDetail.setReportEnergyCnt(-1);
            return reportDetail;
        }

        int notiEnergyCnt = notification != null ? notification.getEnergy() : -1;

        if(reportPrices != null && reportPrices.containsKey(reportDetail.getType().name())) {
            reportEnergyCnt = (int)Double.parseDouble(reportPrices.get(reportDetail.getType().name()).toString());
        }

        reportDetail.setReportEnergyOriginCnt(reportEnergyCnt);
        reportDetail.setReportEnergyCnt(reportEnergyCnt);

        reportDetail.setReportEnergyDiscountRate(0);
        if(notiEnergyCnt >= 0) {
            float discountRate = 1 - (((float)notiEnergyCnt) / reportEnergyCnt) ;
            if(discountRate > 0) {
                reportDetail.setReportEnergyDiscountRate(Math.round(discountRate * 100));
            }

            reportDetail.setReportEnergyCnt(notiEnergyCnt);
        }

        return reportDetail;

    }

    private ReportDetail setReportPricePartial(ReportDetail reportDetail, Notification notification, Map<String, Object> reportPrices) {
        int reportEnergyCnt = reportDetail.getReportEnergyCnt();
        int notiEnergyCnt = notification != null ? notification.getEnergy() : -1;

        if(reportPrices != null && reportPrices.containsKey(reportDetail.getType().name())) {
            reportEnergyCnt = (int)Double.parseDouble(reportPrices.get(reportDetail.getType().name()).toString());
        }

        // Every part gets the same whole-report price and discount. A part's discount rate is set
        // here only when positive and is not reset first.
        for(ReportDetailPart detailPart : reportDetail.getReportDetailPart()) {
            detailPart.setPartEnergyOriginCnt(reportEnergyCnt);
            detailPart.setPartEnergyCnt(reportEnergyCnt);

            if(notiEnergyCnt >= 0) {
                float discountRate = 1 - (((float)notiEnergyCnt) / reportEnergyCnt) ;
                if(discountRate > 0) {
                    detailPart.setPartEnergyDiscountRate(Math.round(discountRate * 100));
                }

                detailPart.setPartEnergyCnt(notiEnergyCnt);
            }
        }
        return reportDetail;
    }

    public boolean isExpiredDynamicReport(Notification notification, ReportDetail item) {
        // True only for a report with a dynamic start date whose notification is missing or whose
        // getExpiresIn value is below the current time in milliseconds.
        return item.getDynamicReportStartDate() != null
                && (notification == null || notification.getExpiresIn() < System.currentTimeMillis());
    }

}
