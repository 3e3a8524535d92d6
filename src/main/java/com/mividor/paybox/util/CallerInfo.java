/*
 * Builds a log tag for one chosen stack frame, in the form <threadId>method(SimpleClassName:line),
 * and keeps that frame's package name.
 */
package com.mividor.paybox.util;

public class CallerInfo {
    String logTag;
    String packageName;

	public CallerInfo(int level) {
		captureCaller(level);
	}

	private static StackTraceElement stackElementAt(Throwable t, int level) {
		return t.getStackTrace()[level];
	}

    public String getLogTag() {
        return logTag;
    }

	public void captureCaller(int level) {
		Throwable t = new Throwable();
		// Frame 0 is captureCaller itself and frame 1 is its caller, so when called from the
		// constructor, level 2 is the code that created this object; a level past the stack depth
		// throws ArrayIndexOutOfBoundsException.
		StackTraceElement ste = stackElementAt(t, level);
		packageName = "";
		String className = ste.getClassName();
		int p = className.lastIndexOf(".");
		if (p >= 0) {
			packageName = className.substring(0, p);
			className = className.substring(p + 1);
		}
        logTag = String.format("<%d>%s(%s:%d)", Thread.currentThread().getId(),
				ste.getMethodName(), className, ste.getLineNumber());
	}

	public String getPackageName() {
		return packageName;
	}
}
