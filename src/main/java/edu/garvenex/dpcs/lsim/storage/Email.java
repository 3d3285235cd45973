/*
 * Sends one email over SMTP. Settings start from fixed defaults, five of them can be replaced by
 * Java system properties, and authentication is turned on only when a user name is known. When
 * attachments is null the message is plain text; otherwise the text becomes the first MIME part
 * and each named file follows as its own part.
 */
package edu.garvenex.dpcs.lsim.storage;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Email {
	public void send(String recipient, String subject, String text, String[] attachments) throws AddressException, MessagingException {
		// Gmail's server by default; a Java system property of the same name replaces each setting
		Properties properties = new Properties();
		properties.put("mail.smtp.host", "smtp.gmail.com");
		properties.put("mail.smtp.port", "587");
		properties.put("mail.smtp.starttls.enable", "true");
		// mail.smtp.starttls.enable is not in this list, so STARTTLS stays on whatever the system
		// properties say.
		for (String name : new String[] {"mail.smtp.host", "mail.smtp.port", "mail.from", "mail.smtp.user", "mail.smtp.password"}) {
			if (System.getProperty(name) != null) {
				properties.put(name, System.getProperty(name));
			}
		}
		String user = properties.getProperty("mail.smtp.user");
		// Auth is "false" whenever no mail.smtp.user is set, for example in a run that only sets
		// host, port and mail.from.
		properties.put("mail.smtp.auth", String.valueOf(user != null));

		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		// setFrom() with no argument takes the sender from the session's mail.from property.
		message.setFrom();
		message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		message.setSubject(subject);
		// An empty, non-null attachments array still builds a multipart, which then holds only the
		// text part.
		if (attachments == null) {
			message.setText(text);
		} else {
			Multipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text);
			multipart.addBodyPart(textPart);
			for (String attachment : attachments) {
				MimeBodyPart filePart = new MimeBodyPart();
				try {
					filePart.attachFile(new File(attachment));
				} catch (IOException e) {
					throw new MessagingException("Cannot attach " + attachment, e);
				}
				multipart.addBodyPart(filePart);
			}
			message.setContent(multipart);
		}
		Transport.send(message, user, properties.getProperty("mail.smtp.password"));
	}

}
