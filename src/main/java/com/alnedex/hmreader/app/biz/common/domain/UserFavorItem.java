/*
 * Holds one preference entry as resource ids, and its identity rests only on preferencesId, so
 * equality and hashing ignore image, title and description.
 */
package com.alnedex.hmreader.app.biz.common.domain;

public class UserFavorItem {

    /**
     * title and description are ints, not strings.
     */
    public int imgResourceId;
    public int title;
    public int description;
    public int preferencesId;


    @Override
    public String toString() {
        return "UserFavorItem{" +
                "imgResourceId=" + imgResourceId +
                ", title=" + title +
                ", description=" + description +
                ", preferencesId=" + preferencesId +
                '}';
    }

    /**
     * Two items count as equal when their preferencesId values match, even if every other field
     * differs; objects of another runtime class are never equal because getClass is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        UserFavorItem other = (UserFavorItem) obj;
        if (preferencesId != other.preferencesId)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        int result = 17;
        // Matches equals by hashing only preferencesId, giving 37 * 17 + id, so id 3 yields 632;
        // very large ids wrap around in int arithmetic without error.
        result = prime *result + preferencesId;
        return result;
    }


}
