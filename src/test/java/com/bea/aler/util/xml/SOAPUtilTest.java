/*
 * Sends a string, a byte array and a file as DIME attachments through a local Axis echo service,
 * then reads them back.
 */
package com.bea.aler.util.xml;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import echo.AttachmentEchoService;
import echo.AttachmentEchoStub;

public class SOAPUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sendsAndReadsAttachments() throws Exception {
		File file = tmp.newFile("a.zip");
		Files.write(file.toPath(), "file \u00fc".getBytes("UTF-8"));
		AttachmentEchoService service = new AttachmentEchoService();
		int port = service.start();
		try {
			AttachmentEchoStub stub = new AttachmentEchoStub(port);
			SOAPUtil.writeDIMEAttachment(stub, "caf\u00e9 \u20ac");
			SOAPUtil.writeDIMEAttachment(stub, new byte[] {'b', 'y', 't', 'e', 's'});
			SOAPUtil.writeDIMEAttachment(stub, file);
			stub.echo();
			// Each attachment comes back as a string, in write order, with its non-ASCII
			// characters intact.
			assertArrayEquals(new String[] {"caf\u00e9 \u20ac", "bytes", "file \u00fc"}, SOAPUtil.readDIMEAttachment(stub));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			service.stop();
		}
	}
}
