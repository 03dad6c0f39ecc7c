/*
 * Contract for items handled by the download code: a key that is matched against SDK records when
 * the URL changes, and the URL that indexes tasks and listeners.
 */
package com.alnedex.hmreader.common.download2;

public interface Downloadable {

    String getDownloadKey();

    String getDownloadableUrl();

}
