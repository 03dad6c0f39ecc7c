/*
 * Contract for a feedback screen that supplies device and form values and receives start, end,
 * success and failure notifications.
 */
package com.alnedex.hmreader.app.biz.common.feedback;

public interface FeedbackView {

    String getImei();

    String getOsVersion();

    String getImsi();

    String getTypeId();

    String getContent();

    String getContact();

    void onFeedbackStart();

    void onFeedbackEnd();

    void onFeedbackSuccess();

    void onFeedbackFailed();
}
