/*
 * Callback a caller implements to learn that an operation has ended.
 */
package com.prisavo.tools;

/**
 * 操作结束通知
 */
public interface IOperaterFinishedNotice {
	void onOperaterFinish();
}
