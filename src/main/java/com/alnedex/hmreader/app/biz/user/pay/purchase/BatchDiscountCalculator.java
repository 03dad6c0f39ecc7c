/*
 * Chooses the price multiplier for buying several chapters at once from the batch-order scopes in
 * the app configuration.
 */
package com.alnedex.hmreader.app.biz.user.pay.purchase;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;

import java.util.List;

public class BatchDiscountCalculator {
    public BatchDiscountCalculator() {

    }

    public float getDiscountRate(int chapterCount) {
        float rate = 1.0f;
        // Takes the ratio of the last scope reached before one whose count exceeds chapterCount
        List<ConfigInfo.ChapterOrderScope> scopes = AppConfigHelper.getConfigInfo().batchOrderChapterScope;
        // Example with scopes (10, 0.9) then (50, 0.8): 30 chapters gives 0.9, 60 gives 0.8, and 5
        // keeps the default 1.0. An empty list also yields 1.0.
        for (ConfigInfo.ChapterOrderScope scope : scopes) {
            if (chapterCount < scope.count) {
                break;
            } else {
                rate = scope.ratio;
            }
        }
        return rate;
    }
}
