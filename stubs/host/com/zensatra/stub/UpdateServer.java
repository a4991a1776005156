/* Backend stand-in for the update server: routed by Backend. */
package com.zensatra.stub;

public class UpdateServer {
	static void register() {
	}
}
