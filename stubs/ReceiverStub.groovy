/*
 * Stand-in for the receiving server, which lies outside this project; test code only, not shipped.
 * It reads the same property file as the scripts, listens on 127.0.0.1 at the port of its url and
 * checks each request's signature with GenerateAuthHeaders, as the real receiver does: a match
 * answers 200 naming the method and echoing the body, anything else 401 "signature does not match".
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

class ReceiverStub {
	static void main(String[] args) {
		start(args[0])
	}

	static HttpServer start(String propfile) {
		def properties = SendRequest.getproperties(propfile)
		def tenantLK = properties[0], tenantLKHash = properties[1]
		def server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(properties[2]).port), 0)
		server.createContext("/") { HttpExchange ex -> answer(ex, tenantLK, tenantLKHash) }
		server.start()
		return server
	}

	static void answer(HttpExchange ex, String tenantLK, String tenantLKHash) {
		byte[] body = ex.requestBody.bytes
		String message = new String(body, "UTF-8")
		def headers = ex.requestHeaders
		// auth rdm:<hash>:<signature>; Base64 has no ':' in it
		def parts = (headers.getFirst("AuthorizationInformation") ?: "").tokenize(':')
		String hash = parts[1], signature = parts[2]
		String url = "http://" + headers.getFirst("Host") + ex.requestURI
		String stringToSign = [ex.requestMethod, body.length, GenerateAuthHeaders.generateSha256Hash(message),
			headers.getFirst("Content-Type"), headers.getFirst("Service-Date"),
			GenerateAuthHeaders.getCanonicalizedResource(hash, url)].join("\n")
		boolean valid = hash == tenantLKHash &&
			GenerateAuthHeaders.decrypt(signature, tenantLK) == GenerateAuthHeaders.generateSha512Hash(stringToSign)
		byte[] reply = (valid ? "${ex.requestMethod} received: ${message}" : "signature does not match").getBytes("UTF-8")
		ex.sendResponseHeaders(valid ? 200 : 401, reply.length)
		ex.responseBody.withCloseable { it.write(reply) }
	}
}
