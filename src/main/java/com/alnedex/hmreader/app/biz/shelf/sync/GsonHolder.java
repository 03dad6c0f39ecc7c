/*
 * Holds a single Gson instance in a private static field.
 */
package com.alnedex.hmreader.app.biz.shelf.sync;

import com.google.gson.Gson;

public class GsonHolder {

    private static Gson gson = new Gson();

}
