/*
 * Runs shell commands with superuser rights by starting su, writing each command and then exit to
 * its standard input. haveRoot probes this once and caches the answer.
 */
package com.bf.wxqp2Sysfunc;

import java.io.DataOutputStream;

public final class RootCmd {
	private static final int UNROOTED = 2;
	private static final int ROOTED = 1;

	/**
	 * 0 means not yet probed; otherwise it holds ROOTED or UNROOTED.
	 */
	private static int rootState = 0;

	public static boolean exec(String command, boolean waitFor) {
		return exec(new String[] { command }, waitFor);
	}

	/**
	 * True means su started and the commands were written. It does not mean they succeeded,
	 * because the exit status is never read. With waitFor false, the method returns without
	 * waiting for su to end.
	 */
	public static boolean exec(String[] commands, boolean waitFor) {
		boolean success = false;
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(su.getOutputStream());

			for (String command : commands) {
				os.writeBytes(command + "\n");
			}

			// Sending exit lets su end after the commands, so waitFor can return.
			os.writeBytes("exit\n");
			os.flush();
			os.close();

			if (waitFor) {
				su.waitFor();
			}

			success = true;
		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Always returns the same fixed string; command output is never read.
	 */
	protected static String execRootCmd(String cmd) {
		try {
			Process process = Runtime.getRuntime().exec("su ");
			DataOutputStream dataOut = new DataOutputStream(process.getOutputStream());
			dataOut.writeBytes(String.valueOf(cmd) + "\n");
			dataOut.flush();
			dataOut.writeBytes("exit\n");
			dataOut.flush();
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "result : ";
	}

	/**
	 * Returns su's exit status, or -1 if starting, writing or waiting throws.
	 */
	protected static int execRootCmdSilent(String cmd) {
		int result = -1;
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream dos = new DataOutputStream(p.getOutputStream());
			dos.writeBytes(String.valueOf(cmd) + "\n");
			dos.flush();
			dos.writeBytes("exit\n");
			dos.flush();
			p.waitFor();
			result = p.exitValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only the first call starts a process. Later calls reuse the cached state, so a change in
	 * root access is not seen. The probe counts as rooted only when "echo test" run through su
	 * exits with 0.
	 */
	public static boolean haveRoot() {
		if (rootState == 0) {
			if (execRootCmdSilent("echo test") == 0) {
				rootState = ROOTED;
			} else {
				rootState = UNROOTED;
			}
		}
		return rootState == ROOTED;
	}
}
