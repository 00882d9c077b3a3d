/*
 * Describes one waterfall step as a value object: two steps are equal when code, sort and key all
 * match. hashCode mixes the same three fields, so steps work as keys in hash sets and maps.
 */
package com.syvitia.android.ad.mode;

/**
 * One step of a waterfall: the unit code, its sort order and its key (1 = own ad, 2 = Google).
 */
public class SelfConfigListItemUnit {

    private String code;
    private int sort;
    private int key;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelfConfigListItemUnit)) return false;
        SelfConfigListItemUnit that = (SelfConfigListItemUnit) o;
        // A null code matches only another null code, so steps without a code still compare
        // without throwing.
        return sort == that.sort && key == that.key
                && (code == null ? that.code == null : code.equals(that.code));
    }

    @Override
    public int hashCode() {
        // Example: code null, sort 2, key 1 gives 0, then 31*0+2 = 2, then 31*2+1 = 63.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + sort;
        result = 31 * result + key;
        return result;
    }
}
