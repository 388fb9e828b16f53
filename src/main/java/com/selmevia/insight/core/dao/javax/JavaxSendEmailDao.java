/*
 * Sends templated plain-text emails over SMTP with JavaMail. sendForgotPassword fills the
 * replacement variables, and the template send step reads a template file, splits it into subject
 * and body and substitutes the variables. It then hands the result to a second send step that
 * builds and transmits the MimeMessage. The user and password setters together decide whether an
 * authenticator is built, and it sits in a static field shared by all instances. Template IO
 * errors and any send error are logged and rethrown as EmailFailureException.
 */
package com.selmevia.insight.core.dao.javax;

import com.selmevia.insight.core.dao.SendEmailDao;
import com.selmevia.insight.core.dao.exceptions.EmailFailureException;
import com.selmevia.insight.core.utils.LogUtils;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;

/**
 * Send emails using javax.
 */
public class JavaxSendEmailDao implements SendEmailDao {
	protected LogUtils log = new LogUtils(this);

	/**
	 * Each constant names a template file, resolved relative to emailTemplateDir.
	 */
	private enum Template {
		PASSWORD_RESET("password_reset.txt"),
		NEW_USER("new_user.txt");

		private String template;

		Template(String in) {
			template = in;
		}

		public String getFilename() {
			return template;
		}
	}

	private String smtpHost;

	private String smtpUser;
	private String smtpPassword;

	private String emailFromAddress;

	private String emailTemplateDir;

	/**
	 * Static, so it is set by whichever instance last had both a non-empty user and password; null
	 * means sending without SMTP auth.
	 */
	private static Authenticator auth = null;

	/**
	 * Runs from both credential setters, so the authenticator appears once the second of the two
	 * is set, in either order; the anonymous class reads the fields when asked, so later setter
	 * values are used.
	 */
	private void initializeMail() {
		if (StringUtils.isNotEmpty(smtpUser) && StringUtils.isNotEmpty(smtpPassword)) {
			auth = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(smtpUser, smtpPassword);
				}
			};
		}
	}

	@Override
	public void sendForgotPassword(String userEmail, String firstName, String newPassword) throws DataAccessException {
		Properties replaceVars = new Properties();
		// Properties rejects null values, so a null firstName or newPassword throws
		// NullPointerException here.
		replaceVars.setProperty("FIRST_NAME", firstName);
		replaceVars.setProperty("PASSWORD", newPassword);
		send(emailFromAddress, userEmail, Template.PASSWORD_RESET, replaceVars);
	}

	private void send(String from, String to, Template template, Properties replaceVars) throws DataAccessException {
		String messageSubject = "";
		StringBuffer messageBody = new StringBuffer(100);
		boolean messageBodyStarted = false;
		// The path is plain string concatenation with no separator added, so emailTemplateDir must
		// end with one.
		try (FileReader reader = new FileReader(System.getProperty("staticResourcePath") + emailTemplateDir + template.getFilename());
				LineNumberReader lnReader = new LineNumberReader(reader)) {
			String line = lnReader.readLine();
			while (line != null) {
				// A line starting with SUBJECT: in any letter case sets the subject from text
				// after the 9-character prefix; a later subject line replaces an earlier one, and
				// subject lines never reach the body.
				if (line.toUpperCase().startsWith("SUBJECT: ")) {
					messageSubject = replaceText(line.substring(9), replaceVars);
				} else {
					// skip initial blank lines before message body
					if (messageBodyStarted || line.trim().length() != 0) {
						messageBodyStarted = true;
						messageBody.append(line);
						// Every kept line ends with CRLF, including the last.
						messageBody.append("\r\n");
					}
				}
				line = lnReader.readLine();
			}
			String content = replaceText(messageBody.toString(), replaceVars);
			send(from, to, messageSubject, content);
		} catch (IOException e) {
			log.errorAndThrow(new EmailFailureException("Unexpected IO error reading email template: "
					+ emailTemplateDir + template.getFilename(), e));
		}
	}

	private void send(String from, String to, String subject, String content) throws DataAccessException {
		try {
			// These puts go into JVM-wide system properties, so host and auth flag stay set for
			// the rest of the process.
			Properties systemProps = System.getProperties();
			systemProps.put("mail.smtp.host", smtpHost);

			Session session = null;
			if (auth != null) {
				systemProps.put("mail.smtp.auth", "true");
				session = Session.getDefaultInstance(systemProps, auth);
			} else {
				systemProps.put("mail.smtp.auth", "false");
				session = Session.getDefaultInstance(systemProps);
			}
			// construct the message
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject(subject);
			message.setText(content);

			Transport.send(message);

		} catch (Exception e) {
			log.errorAndThrow(new EmailFailureException("There was an unexpected error sending email", e));
		}
	}

	private String replaceText(String content, Properties replaceVars) {
		String newContent = content;
		for (Object key : replaceVars.keySet()) {
			// Each $KEY is replaced by its value; quoteReplacement keeps $ or \ in the value
			// literal, so a password a$1 stays a$1 instead of being read as a group reference.
			newContent = newContent.replaceAll("\\$" + (String) key, Matcher.quoteReplacement(
					replaceVars.getProperty((String) key)));
		}
		return newContent;
	}

	public void setEmailFromAddress(String emailFromAddress) {
		this.emailFromAddress = emailFromAddress;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public void setEmailTemplateDir(String emailTemplateDir) {
		this.emailTemplateDir = emailTemplateDir;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
		initializeMail();
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
		initializeMail();
	}
}
