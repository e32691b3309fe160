/*
 * Names the domains; toString gives the lower-case constant name.
 */
package com.iqiyi.hcim.constants;

public enum Domain {
    SNS,
    HOTCHAT,
    TOUTIAO,
    ITALK,
    MIHO,
    CMC,
    TVGUO;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

    /**
     * Overloads equals, not overrides: compares that name with a string, false for null.
     */
    public boolean equals(String domain) {
        return this.toString().equals(domain);
    }

    /**
     * Null or unknown names fall back to SNS.
     */
    public static Domain nameOf(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (Exception e) {
            return SNS;
        }
    }
}
