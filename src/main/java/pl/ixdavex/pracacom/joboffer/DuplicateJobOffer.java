package pl.ixdavex.pracacom.joboffer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is DB Representation of single duplicate job offer form favourites list 
 *
 */
@DatabaseTable(tableName = "duplicateOffers")
public class DuplicateJobOffer extends JobOffer{
	
	/**
	 * Duplicates live in their own table and point to their origin offer.
	 */
	public DuplicateJobOffer()
	{
		super();
	}
	
	/**
	 * A duplicate row cannot be saved without its origin offer.
	 */
	@DatabaseField(canBeNull=false, foreign=true)
	public JobOffer originJobOffer;

}
