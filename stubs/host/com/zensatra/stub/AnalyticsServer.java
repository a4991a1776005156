/* Backend stand-in for the analytics server: routed by Backend. */
package com.zensatra.stub;

public class AnalyticsServer {
	static void register() {
	}
}
