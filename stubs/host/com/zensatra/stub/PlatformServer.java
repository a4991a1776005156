/* Backend stand-in for the platform server: routed by Backend. */
package com.zensatra.stub;

public class PlatformServer {
	static void register() {
	}
}
