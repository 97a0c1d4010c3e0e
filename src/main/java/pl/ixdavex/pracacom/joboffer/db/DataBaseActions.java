/*
 * Creates one shared instance lazily in a synchronized getter, so concurrent first calls still
 * build only one object.
 */
package pl.ixdavex.pracacom.joboffer.db;

import java.util.ArrayList;

import pl.ixdavex.pracacom.joboffer.JobOffer;

public class DataBaseActions {
	
	private static DataBaseActions instance = null;
	
	private DataBaseActions()
	{
		
	}
	
	public static synchronized DataBaseActions getinstance()
	{
		if(instance == null)
		{
			instance = new DataBaseActions();
		}
		return instance; 
	}
	
	public ArrayList<JobOffer> markFavourites(ArrayList<JobOffer> inputList)
	{
		return new ArrayList<JobOffer>();
	}

}
