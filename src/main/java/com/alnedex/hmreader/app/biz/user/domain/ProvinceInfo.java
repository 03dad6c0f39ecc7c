/*
 * Top-level holder for the province list. getProvinceList returns null until the field is filled.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 省市列表，读自 assets/province.json
 */
@Keep
public class ProvinceInfo {

    private List<Province> provinceList;

    public List<Province> getProvinceList() {
        return provinceList;
    }
}
