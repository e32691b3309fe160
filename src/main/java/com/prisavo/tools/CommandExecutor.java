/*
 * Runs local commands through Runtime.exec and returns their standard output, buffered in memory,
 * after they exit.
 */
package com.prisavo.tools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 执行本地命令
 */
public class CommandExecutor {

	/**
	 * 修改文件权限，如 mode 为 "777"
	 */
	public static void changeFilesMode(File file, String mode) {
		try {
			// exec splits the command on whitespace into arguments; failures are only printed.
			getCommandConsoleWithBlock("chmod " + mode + " " + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行命令并等待其结束，返回命令的控制台输出
	 */
	public static InputStream getCommandConsoleWithBlock(String command) throws IOException {
		Process process = Runtime.getRuntime().exec(command);
		// Output is read until the process closes it, then the exit is awaited; stderr is not
		// read.
		byte[] console = IOUtils.toByteArray(process.getInputStream());
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for callers; the captured output is still returned.
			Thread.currentThread().interrupt();
		}
		return new ByteArrayInputStream(console);
	}
}
