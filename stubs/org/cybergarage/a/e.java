/*
 * Stand-in for org.cybergarage.a.e of the UPnP library, as this code uses it (the served library
 * lacks it): a short message received from a device, whose text au() gives (uuid#timestamp#cmd).
 */
package org.cybergarage.a;

public class e {
    private final String text;

    public e(String text) {
        this.text = text;
    }

    public String au() {
        return text;
    }
}
