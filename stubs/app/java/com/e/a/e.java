// Stand-in for the logger's log level (short name com.e.a.e): FULL logs everything, NONE nothing.
package com.e.a;

public enum e {
	FULL,
	NONE
}
