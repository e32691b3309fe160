/*
 * Holds one Android test case whose single assertion checks a false condition.
 */
package test;

import android.test.AndroidTestCase;

import junit.framework.Assert;

public class MainTest extends AndroidTestCase {
    public void testSomething() throws Throwable {
        Assert.assertTrue(false);
    }
}
