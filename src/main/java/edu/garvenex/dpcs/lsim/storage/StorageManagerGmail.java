/*
 * Delivers an experiment's result by email instead of over HTTP. It reads email_address and
 * frontend_id from the evaluatorProperties child of eraseIt.xml. It then builds a greeting to that
 * user with the result's text appended to the body, logs the whole message, and hands it to
 * Email.send with no attachments. Parse and send failures are printed, not thrown.
 */
package edu.garvenex.dpcs.lsim.storage;

import edu.garvenex.dpcs.lsim.utils.PropertiesHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import lsim.application.ApplicationManager;
import lsim.storage.StorageManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageManagerGmail implements StorageManager {
	
	Logger logger = LoggerFactory.getLogger(StorageManagerGmail.class);
	
	/**
	 * Returns null for every ref; only sendResult does work in this class.
	 */
	@Override
	public ApplicationManager startApplication(String ref) {
		return null;
	}

	@Override
	public void sendResult(String id, String resultSummary, Object result) {
		
		SAXBuilder builder = new SAXBuilder();
		// Refuse external entities while parsing
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = new Document();
		try {
			// If parsing fails, the stack trace is printed and doc stays the empty Document
			// created above.
			doc = builder.build(new File("eraseIt.xml"));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Element root = doc.getRootElement();

		String evaluatorPropertiesText = root.getChildText("evaluatorProperties");
		
		Map<String,String> evaluatorProperties = PropertiesHelper.serialize(evaluatorPropertiesText);
		
		// With no email_address property, the recipient stays the empty string and is still passed
		// to send.
		String recipientEmail = "";
		String user = "default";
		try {
			recipientEmail = evaluatorProperties.getOrDefault("email_address", recipientEmail);
			user = evaluatorProperties.getOrDefault("frontend_id", user);
		}catch (Exception e){
			
		}
		Email myMail = new Email();
		         	  
		String subject = "result LSim";
		String messageText = "Dear ";
		messageText += user;
		messageText += ":\n\nattached is the result file from your experiment.\n\nBest regards,\n\nThe LSim Team\n";

		messageText+= "\n";
		
		// String concatenation appends String.valueOf(result), so the result is placed inline in
		// the body; a null result appears as "null".
		messageText+= result;
		
		// No attachments are passed, so the result travels only in the message body.
		String[] attachments = null;
		// The logged line includes the full body, result text included.
		String logMessage = "sending mail to " + recipientEmail + " subject : " + subject + " text " + messageText;
		logger.info(logMessage);
		
		try {
			myMail.send(recipientEmail,subject,messageText,attachments);
		} 
		catch (AddressException e) {
			e.printStackTrace();
		}
		catch (MessagingException e) {
			e.printStackTrace();
		}	
		
	}

}
