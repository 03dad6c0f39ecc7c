/*
 * Receives the loaded province data as a single ProvinceInfo.
 */
package com.alnedex.hmreader.app.biz.user.userinfo.view;

import com.alnedex.hmreader.app.biz.user.domain.ProvinceInfo;

public interface ProvinceListener {

    void onProvinceList(ProvinceInfo provinceInfo);

}
