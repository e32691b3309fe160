/*
 * Contract for objects that queue a string of code with pushCode and hand it back with popCode.
 */
package com.talmefen.tvatv.mobile;

public interface IRunCodeOnResume {
	void pushCode(String code);
	String popCode();
}
