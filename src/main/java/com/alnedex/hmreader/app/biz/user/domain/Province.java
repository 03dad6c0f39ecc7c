/*
 * A province name with its cities, each city holding only a name. @Keep stops code shrinking from
 * renaming the fields that a parser fills by name.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Province {

    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    public List<City> getCity() {
        return city;
    }

    @Keep
    public static class City {

        private String name;

        public String getName() {
            return name;
        }
    }
}
