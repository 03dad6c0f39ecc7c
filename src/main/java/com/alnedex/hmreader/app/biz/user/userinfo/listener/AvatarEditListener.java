/*
 * Callback interface that hands an editor's results back to its caller: a sex value as a string
 * and a chosen File.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.listener;

import java.io.File;

public interface AvatarEditListener {

    void setSex(String sex);

    void setFile(File file);

}
