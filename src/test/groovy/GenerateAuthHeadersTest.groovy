/*
 * Checks the signing helpers: the header's signature decrypts to the SHA-512 of a six-line string,
 * resources keep only the path, and an unusable key yields null.
 */
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.*

class GenerateAuthHeadersTest {
	static final String KEY = "4Z676ddI0/RS8xPWmVbPig=="

	@Test
	void headerCarriesTheEncryptedHashOfTheSixLineString() {
		String body = '{"name":"Zoë"}', url = "http://127.0.0.1:8089/api/orders"
		def (header, date) = GenerateAuthHeaders.getAuthorizationInformationHeader(body, url, KEY, "h1", "PUT")
		def parts = header.split(":")
		assertEquals("auth rdm", parts[0])
		assertEquals("h1", parts[1])
		// 15 is the body's UTF-8 byte count: 14 characters, with ë taking two bytes.
		String signed = ["PUT", 15, GenerateAuthHeaders.generateSha256Hash(body), "application/json", date,
			"rdm/h1/api/orders/"].join("\n")
		assertEquals(GenerateAuthHeaders.generateSha512Hash(signed), GenerateAuthHeaders.decrypt(parts[2], KEY))
	}

	@Test
	void canonicalizedResourceDropsHostAndQuery() {
		// Host, port and query are dropped; the prefix and hash go before the path, and a slash
		// after it.
		assertEquals("rdm/h1/api/v2/orders/",
			GenerateAuthHeaders.getCanonicalizedResource("h1", "https://example.test:8443/api/v2/orders?id=7&x=1"))
	}

	@Test
	void keyThatIsNoAesKeyGivesNullSignature() {
		assertNull(GenerateAuthHeaders.encrypt("text", "c2hvcnQ="))
	}
}
