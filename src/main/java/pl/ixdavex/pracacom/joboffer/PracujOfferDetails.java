/*
 * Holds the details of one offer. The constructor starts every string as empty, sets isActive to
 * true and creates non-null nested objects and an empty list, so the text-building methods do not
 * meet null. prepareOfferDescr assembles HTML for display from a style block and four cleaned text
 * sections.
 */
package pl.ixdavex.pracacom.joboffer;

import java.util.ArrayList;

public class PracujOfferDetails {
	public boolean offerInfoParsed = false;

	/**
	 * With these defaults, a fresh object's getLocation returns ", , " instead of throwing.
	 */
	public PracujOfferDetails() {
		this.jobTitle = "";
		this.requirements = "";
		this.companyDescription = "";
		this.jobTitleDescription = "";
		this.jobTitleHtml = "";
		this.experience = "";
		this.opportunities = "";
		this.notes = "";
		this.clause = "";
		this.offerDescription = "";
		this.company = new PracujOfferComplexData();
		this.region = new PracujOfferComplexData();
		this.country = new PracujOfferComplexData();
		this.city = "";
		this.employmentTypes = new ArrayList<PracujOfferComplexData>();
		this.localizationAddress = "";
		this.searchOfferLogoFile = "";
		this.isActive = true;
		this.keyWords = "";
		this.appearDate = "";
		this.lastPublicate = "";
		this.startDate = "";
		this.expirationDate = "";
		this.lastPublishExecutionDate = "";
		this.offerId = "";
		this.offerUrlName = "";
	}

	public String jobTitle;

	public String requirements;

	public String companyDescription;

	public String jobTitleDescription;

	public String jobTitleHtml;

	public String experience;

	public String opportunities; // zakres obowiazkow

	public String notes; // uwagi

	public String clause;

	public String offerDescription;

	public PracujOfferComplexData company;

	public PracujOfferComplexData region;

	public PracujOfferComplexData country;

	public String city;

	public ArrayList<PracujOfferComplexData> employmentTypes;

	public String localizationAddress;

	public String searchOfferLogoFile;

	public boolean isActive;

	public String keyWords;

	public String appearDate;

	public String lastPublicate;

	public String startDate;

	public String expirationDate;

	public String lastPublishExecutionDate;

	public String offerId;

	public String offerUrlName;

	public void prepareOfferDescr() {
		// Rebuilds the field on each call: style first, then requirements, company description,
		// job title description and opportunities; the other text fields are left out.
		offerDescription = getCss()
				+
				encodeForWebview(requirements)
				+
				encodeForWebview(companyDescription)
				+
				encodeForWebview(jobTitleDescription) + encodeForWebview(opportunities);
	}

	private String encodeForWebview(String s) {
		String urled = s;
		try {
			// Removes only the exact "<br>" and "<BR>" tags and every style="..." attribute, e.g.
			// <p style="x">a<br>b</p> becomes <p >ab</p>. A null input throws inside the try and
			// is returned unchanged.
			urled = urled.replace("<br>", "").replace("<BR>", "").replaceAll("style=\"[^\"]*\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return urled;
	}

	private String getCss() {
		// Text, emphasis and all four link states get the same colour, so links look like body
		// text.
		return "<style type=\"text/css\">  body { margin: 0px; padding-top: 10px; font-size: 12pt; "
				+ " background-color:#00000000; color: #cccccc}   li { margin: 10px; }   em { font-style: normal; "
				+ "font-weight: bold; color: #cccccc}   strong { font-style: normal; font-weight: bold; color: #cccccc }"
				+

				"  a:link {color:#cccccc;}   a:visited {color:#cccccc;}  " +
				"a:hover {color:#cccccc;}  a:active {color:#cccccc;}"
				+

				"  " + "</style>";
	}

	public String getDateWithoutHour(String date) {
		// Keeps the part before the first "T". Unlike the JobOffer version, a null date throws
		// NullPointerException here.
		String dateWithoutHour = date.split("T")[0];
		dateWithoutHour = dateWithoutHour != null ? date.split("T")[0] : "";
		return dateWithoutHour;
	}

	public String getLocation() {
		StringBuilder sb = new StringBuilder();
		// City, region name and country name are joined by ", ", e.g. "A", "B" and "C" give "A, B,
		// C".
		sb.append(city).append(", ").append(region.name).append(", ").append(country.name);

		return sb.toString();
	}
}
