package com.alnedex.hmreader.app.biz.user.userinfo.view;

import java.io.File;

/**
 * Receives the new sex value or picture file while a profile is edited.
 */
public interface ProfileEditor {

    void setSex(String sex);

    void setFile(File file);

}
