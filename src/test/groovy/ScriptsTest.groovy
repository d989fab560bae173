/*
 * Runs both script classes, in this JVM and in child JVMs, against ReceiverStub on a free local
 * port, using property files written to a temp directory; the right key must get the body echoed
 * back and another key must fail.
 */
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource

import static org.junit.jupiter.api.Assertions.*

class ScriptsTest {
	@TempDir
	File dir

	@ParameterizedTest
	@ValueSource(strings = ["SendRequest", "request"])
	void withNoArgumentPrintsHintAndExitsWithZero(String script) {
		def process = childJvm(script)
		// Reading all output before waitFor keeps a full pipe from stalling the child.
		String out = process.text
		assertEquals(0, process.waitFor())
		assertEquals("Please send the propertyFile in the command.", out.trim())
	}

	@ParameterizedTest
	@ValueSource(strings = ["SendRequest", "request"])
	void receiverAcceptsTheSignedRequestAndRefusesAnotherKey(String script) {
		// Binding port 0 finds a free port, which is closed again so the stub can bind it.
		int port = new ServerSocket(0).withCloseable { it.localPort }
		String good = properties("good", "4Z676ddI0/RS8xPWmVbPig==", port)
		def server = ReceiverStub.start(good)
		def stdout = System.out, buffer = new ByteArrayOutputStream()
		try {
			System.out = new PrintStream(buffer, true, "UTF-8")
			Class.forName(script).main([good] as String[])
			assertEquals('Response:: POST received: {"id":"Zoë"}', buffer.toString("UTF-8").trim())
			// Under Latin-1 the ë may print differently, so only the prefix is checked.
			def latin1 = childJvm("-Dfile.encoding=ISO-8859-1", script, good)
			assertTrue(latin1.text.startsWith("Response:: POST received: "))
			// The stub answers 401 for the other key, and the script's exception carries the
			// stub's reply text.
			def thrown = assertThrows(Exception) {
				Class.forName(script).main([properties("bad", "it98XW/KbCsMqQEOVamciQ==", port)] as String[])
			}
			assertEquals("signature does not match", thrown.message)
		} finally {
			System.out = stdout
			server.stop(0)
		}
	}

	static Process childJvm(String... args) {
		[System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), *args].execute()
	}

	String properties(String name, String tenantLK, int port) {
		def file = new File(dir, name + ".properties")
		file.text = "tenantLK=$tenantLK\ntenantLKHash=t1\nurl=http://127.0.0.1:$port/api/orders?id=1\n" +
			"message={\"id\":\"Zo\\u00eb\"}\nrequestType=POST\n"
		file.path
	}
}
