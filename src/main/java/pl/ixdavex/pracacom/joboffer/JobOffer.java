/*
 * Represents one job offer as an ORMLite table row keyed by detailsUrl. Offers sort by
 * dateFavourite and count as equal by detailsUrl. showDuplicates and the duplicates list carry no
 * @DatabaseField annotation, so they live only in memory.
 */
package pl.ixdavex.pracacom.joboffer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "favouriteOffers")
public class JobOffer implements Comparable<JobOffer>{

	public JobOffer(){
	}

	public String getDateWithoutHour()
	{
		String dateWithoutHour = "";
		try
		{
			// Keeps the text before the first "T", e.g. "abcTdef" gives "abc", and a string
			// without "T" comes back whole. A null date throws inside the try and yields "".
			dateWithoutHour = date.split("T")[0];
			dateWithoutHour = dateWithoutHour != null ? date.split("T")[0] : "";
		}catch(Exception e){}
		return dateWithoutHour;
	}
	
	@Override
	public int compareTo(JobOffer compareOffer)
	{
		// Orders ascending by favourite timestamp, e.g. 5 against 9 gives -1, so sorting puts the
		// earliest-marked offers first.
		return this.dateFavourite > compareOffer.dateFavourite ? 1 : (this.dateFavourite < compareOffer.dateFavourite ? -1 : 0);
	}

	/**
	 * Serves as the primary key, and equals also compares only this value.
	 */
	@DatabaseField(id = true)
	public String detailsUrl;

	@DatabaseField
	public String name;
	
	@DatabaseField
	public String location;
	
	@DatabaseField
	public String date;

	@DatabaseField
	public String employer;
	
	@DatabaseField
	public String provider;
	
	public boolean showDuplicates = false;

	@DatabaseField
	public boolean isDuplicateOffer = false;
	
	@DatabaseField
	public boolean isFavourite = false;
	
	@DatabaseField
	public long dateFavourite;
	
	public ArrayList<DuplicateJobOffer> duplicates = new ArrayList<DuplicateJobOffer>();
	
	@Override
	public boolean equals (Object another)
	{
		// Only the URL is compared, so any two JobOffer objects with the same detailsUrl are equal
		// whatever their other fields hold.
		if(another instanceof JobOffer)
		{
	        String anotherUrl = ((JobOffer) another).detailsUrl;
	        if (anotherUrl.equals(detailsUrl)) {
	            return true;
	        }
		}
        return false;
	}
	
	public void setFavourite(boolean isFavourite)
	{
		this.isFavourite = isFavourite;
		// Both marking and unmarking refresh the timestamp, whereas setIsFavourite changes the
		// flag without touching dateFavourite.
		this.dateFavourite = System.currentTimeMillis();
	}
	
	public String getDetailsUrl() {
		return detailsUrl;
	}

	public void setDetailsUrl(String detailsUrl) {
		this.detailsUrl = detailsUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public boolean getIsFavourite() {
		return isFavourite;
	}

	public void setIsFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

}
