/*
 * Builds the plain-text body of an e-mail listing favourite job offers. It writes a greeting, then
 * a text taken from string resources, then one block per offer, and ends with a closing line and a
 * link.
 */
package pl.ixdavex.pracacom.util;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import pl.ixdavex.pracacom.R;
import pl.ixdavex.pracacom.joboffer.JobOffer;

public class Formatter {

	private static final String MAIL_HELLO = "Witaj";
	private static final String MAIL_INTRO_TEXT = "Takie oferty pracy zapisa\u0139\u201ae\u0139\u203a w aplikacji jako ulubione:";
	private static final String MAIL_REGARDS_TEXT = "Pozdrawiamy";
	private static final String MAIL_AUTHOR_LINK = "http://jobsite.example";
	
	private static String MAIL_LINE_PREFIX = "<p class=\"MsoNormal\"><span style=\"font-size:10.0pt;font-family:Consolas\">";
	private static String MAIL_LINE_POSTFIX = "</span></p>";
	private static String MAIL_LINE_EMPTY = "<p class=\"MsoNormal\"><span style=\"font-size:10.0pt;font-family:Consolas\">&nbsp;</font></p>";
	private static String MAIL_LINK_PREFIX = "<a href=\"";
	private static String MAIL_LINK_POSTFIX = "\" target=\"_blank\">";
	private static String MAIL_LINK_LINE_POSTFIX = "</a></span></p>";

	public static String formatOffersForMail(List<JobOffer> input, Context context) {
		// Sorts the caller's list in place, so the caller sees the new order after the call; the
		// ordering comes from JobOffer's own compareTo, reversed.
		Collections.sort(input, Collections.reverseOrder());  // odwrócenie kolejności sortowania
		StringBuilder msgOutput = new StringBuilder();
		msgOutput.append(MAIL_HELLO);
		msgOutput.append("\n\n");
		msgOutput.append(context.getResources().getString(R.string.mail_main_text));
		msgOutput.append("\n\n");
		// Each offer yields "name, location", its URL, one line per duplicate URL and a blank
		// line; an offer with two duplicates therefore takes five lines, the last one blank.
		for (JobOffer oferta : input) {
			msgOutput.append(oferta.name);
			msgOutput.append(", ");
			msgOutput.append(oferta.location);
			msgOutput.append("\n");
			msgOutput.append(oferta.detailsUrl);
			for (JobOffer duplikat : oferta.duplicates) {
				msgOutput.append("\n");
				msgOutput.append(duplikat.detailsUrl);
			}
			msgOutput.append("\n\n");
		}
		msgOutput.append(MAIL_REGARDS_TEXT);
		msgOutput.append("\n\n");
		msgOutput.append(MAIL_AUTHOR_LINK);
		
		return msgOutput.toString();
	}
}
