/*
 * Stand-in for the game engine (native code). The engine's native methods are answered by the
 * Robolectric shadows in com.zensatra.stub.engine, which record each call here with its arguments
 * and print one line a call, so that a test or a run can read what reached the engine.
 */
package com.zensatra.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		public Object arg(int index) {
			return args[index];
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	private static final List<Call> sCalls = new ArrayList<Call>();

	/** Called by the shadows: name is "Class.method" of the native method. */
	public static synchronized void record(String name, Object... args) {
		Call call = new Call(name, args);
		sCalls.add(call);
		System.out.println("[engine] " + call);
	}

	public static synchronized List<Call> calls(String name) {
		List<Call> result = new ArrayList<Call>();
		for (Call call : sCalls) {
			if (call.name.equals(name)) {
				result.add(call);
			}
		}
		return result;
	}

	/** The latest call of that name, or null. */
	public static synchronized Call last(String name) {
		List<Call> calls = calls(name);
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	public static synchronized void clear() {
		sCalls.clear();
	}
}
