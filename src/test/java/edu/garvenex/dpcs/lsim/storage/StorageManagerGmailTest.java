/*
 * Checks the mail sent by StorageManagerGmail against a GreenMail SMTP server on a free loopback
 * port. System properties point the host, port and sender at that server. Each test writes
 * eraseIt.xml with evaluator properties, where email_address picks the recipient and frontend_id
 * the name in the greeting.
 */
package edu.garvenex.dpcs.lsim.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import lsim.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class StorageManagerGmailTest {
	private GreenMail greenMail;

	@Before
	public void startMailServer() {
		// Port 0 asks for a free port, and the bound port is read back below for mail.smtp.port.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		System.setProperty("mail.from", "lsim@example.org");
	}

	@After
	public void stopMailServer() {
		greenMail.stop();
		// System properties are JVM-wide, so they are cleared to keep later tests from reaching
		// this stopped server.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.from");
		new File("eraseIt.xml").delete();
	}

	private void sendAs(String emailAddress) throws Exception {
		sendWith("email_address=" + emailAddress + "\nfrontend_id=alice");
	}

	private void sendWith(String evaluatorProperties) throws Exception {
		Files.writeString(new File("eraseIt.xml").toPath(), "<experiment><evaluatorProperties>\n" + evaluatorProperties
				+ "\n</evaluatorProperties></experiment>");
		StorageManager storageManager = new StorageManagerGmail();
		storageManager.sendResult("exp1", "summary", "the result");
	}

	@Test
	public void mailsResultToEmailAddress() throws Exception {
		sendAs("bob@example.org");

		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(1, messages.length);
		assertEquals("bob@example.org", messages[0].getAllRecipients()[0].toString());
		assertEquals("result LSim", messages[0].getSubject());
		String body = GreenMailUtil.getBody(messages[0]);
		assertTrue(body, body.contains("Dear alice:") && body.contains("the result"));
	}

	@Test
	public void emptyEmailAddressSendsNothing() throws Exception {
		sendAs("");

		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void missingPropertiesKeepDefaults() throws Exception {
		sendWith("frontend_id=alice");
		// Without email_address nothing is sent, so index 0 below is the message from the second
		// call. Without frontend_id, the greeting falls back to "default".
		assertEquals(0, greenMail.getReceivedMessages().length);

		sendWith("email_address=bob@example.org");
		String body = GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]);
		assertTrue(body, body.contains("Dear default:"));
	}
}
