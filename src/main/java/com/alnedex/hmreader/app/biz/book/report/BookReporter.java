/*
 * Sends reading-path and book events to the statistics layer inherited from StatHelper. Every
 * method builds a string map starting with the path under "d_path". Some then add book details via
 * putBookDetailParams, or activity data from a Bundle via logActivityFromBundle, before calling
 * logEvent with a fixed event id. A null path logs an error and sends nothing. Any exception while
 * building or sending is logged and swallowed, so reporting never throws into the caller.
 */
package com.alnedex.hmreader.app.biz.book.report;

import android.os.Bundle;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.base.stat.StatHelper;

import java.util.HashMap;

public class BookReporter extends StatHelper {

    /**
     * Records the result of a request: the book's details, the status string exactly as given
     * under "i_req_status", and activity data taken from the bundle.
     */
    public static void reportRequestStatus(String path, Book book, Bundle bundle, String status) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            // putBookDetailParams and logActivityFromBundle come from StatHelper. Whatever they
            // throw is caught below.
            putBookDetailParams(map, book);
            map.put("i_req_status", status);
            logActivityFromBundle(bundle, map);
            logEvent("FT05001", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }
    }

    /**
     * Sends only the path, with no book or bundle data.
     */
    public static void reportPathOpen(String path) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            logEvent("FT05002", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }

    }

    /**
     * Same shape as reportPathOpen; only the event id differs.
     */
    public static void reportPathClose(String path) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            logEvent("FT05003", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }

    }

    /**
     * Path plus book details. reportBookRead and reportBookClose differ from this only in their
     * event ids.
     */
    public static void reportBookOpen(String path, Book book) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            putBookDetailParams(map, book);
            logEvent("FT05007", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }
    }

    public static void reportBookRead(String path, Book book) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            putBookDetailParams(map, book);
            logEvent("FT05008", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }
    }

    public static void reportBookClose(String path, Book book) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            putBookDetailParams(map, book);
            logEvent("FT05009", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }
    }

    /**
     * Like reportRequestStatus but without a status field, sent under its own event id.
     */
    public static void reportBookDetail(String path, Book book, Bundle bundle) {
        if (null == path) {
            Logging.e("stat_dev", "path is null");
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("d_path", path);
            putBookDetailParams(map, book);
            logActivityFromBundle(bundle, map);
            logEvent("FT05010", map);
        } catch (Exception ex) {
            Logging.e("stat_dev", ExceptionUtils.buildException(ex));
        }
    }
}
