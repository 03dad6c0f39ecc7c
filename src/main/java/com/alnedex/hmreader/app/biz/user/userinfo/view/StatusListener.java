/*
 * Reports that a switch identified by an int action was turned on or off.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

public interface StatusListener {

    void onToggle(int action, boolean switchOn);

}
