/*
 * Callback that adds success and failure reports to the end notice.
 */
package com.prisavo.tools;

/**
 * 操作进度通知：结束之外，再报告成功或失败
 */
public interface IOperaterProgressNotice extends IOperaterFinishedNotice {
	void onOperaterSuccess();

	void onOperaterFailure();
}
