package com.renvanex.platform.util;

/**
 * Checks the platform server's SHA1withRSA signatures with the platform's public key.
 */
public class RSASignature {

	private static final String PLATFORM_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyesxvCKEiWA2ie4QpGN9xCtI8q6HqmspYl+4aN8YRTS1adT4pxrvw3ZXMleBA+AFL9ZZzt40Vkgq893wO4jT23UdoSkLfRajHMfCyKZP7cxmrok7YSGFiyBdsucJ+IbbE//H+egha6ixbv14TO6ObCBjn6EVjLqccrGOUVoikbwIDAQAB";

	public static boolean doCheck(String content, String sign) {
		// The charset names how content is turned into bytes before the check; both sides must use
		// the same one.
		return LogAndVerifyUtil.verifySignature(content, sign, PLATFORM_PUBLIC_KEY, "UTF-8");
	}
}
