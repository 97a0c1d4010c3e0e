/*
 * Keeps one job offer as static, process-wide state behind a singleton and mirrors it to a private
 * SharedPreferences file. setCurrent stores the offer in memory and then writes every field plus a
 * type flag. getCurrent reads the stored values back only when the in-memory copy is null,
 * rebuilding either a DuplicateJobOffer or a plain JobOffer from that flag.
 */
package pl.ixdavex.pracacom.joboffer;

import android.content.Context;
import android.content.SharedPreferences;

public final class CurrentlyDisplayedOffer {

	
	/**
	 * Shared by every caller because it is static; it stays null until setCurrent runs or the
	 * first getCurrent loads it from preferences.
	 */
	private static JobOffer offer = null;
	private static final CurrentlyDisplayedOffer currentOffer = new CurrentlyDisplayedOffer();
	
	private static final String SHARED_PREF_NAME = "PracaComAgregator";
	/**
	 * Stored under the key "type" so readFromSharedPref knows which class to rebuild.
	 */
	private static final int TYPE_ORIGIN = 0;
	private static final int TYPE_DUPLICATE = 1;
	
	private CurrentlyDisplayedOffer()
	{		
	}
	
	public static CurrentlyDisplayedOffer getInstance()
	{
		return currentOffer;
	}
	
	public JobOffer getCurrent(Context context)
	{
		// Preferences are read only while the static copy is null; after that, the cached object
		// is returned.
		if(offer == null)
		{
			readFromSharedPref(context);
		}
		return offer;
	}
	
	
	public void setCurrent(JobOffer currentOffer, Context context)
	{
		// Memory is assigned first because saveToSharedPref serialises the static field, so the
		// offer passed in must not be null.
		offer = currentOffer;
		saveToSharedPref(context);
	}


	private void saveToSharedPref(Context context)
	{
		SharedPreferences pref = getPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		// DuplicateJobOffer is a JobOffer too, so it has to be checked first
		if (offer instanceof DuplicateJobOffer)
		{
			edit.putInt("type", TYPE_DUPLICATE);		
		}
		else if(offer instanceof JobOffer)
		{
			edit.putInt("type", TYPE_ORIGIN);		
		}

		
		edit.putString("offerName",offer.name);
		edit.putString("offerDate",offer.date);
		edit.putString("offerUrl",offer.detailsUrl);
		edit.putString("offerLocation",offer.location);
		edit.putString("offerEmployer",offer.employer);
		edit.putString("offerProvider",offer.provider);
		edit.putBoolean("offerIsFavourite", offer.isFavourite);		
		edit.putBoolean("isDuplicate", offer.isDuplicateOffer);
	    edit.putLong("offerDateFavourite", offer.dateFavourite);     
		

		// commit writes synchronously, so a later readFromSharedPref sees these values.
		edit.commit();
		
	}

	private void readFromSharedPref(Context context)
	{
		
		SharedPreferences pref = getPreferences(context);
		// A missing key defaults to TYPE_ORIGIN, so with nothing saved a plain JobOffer with null
		// strings, false flags and 0 is returned rather than null.
		if(pref.getInt("type", TYPE_ORIGIN) == TYPE_DUPLICATE)
		{
			offer = new DuplicateJobOffer();
		}
		else
		{
		    offer = new JobOffer();
		}
		// originJobOffer is not stored, so a restored DuplicateJobOffer has it left null.
		offer.name = pref.getString("offerName", null);
		offer.date = pref.getString("offerDate", null);
		offer.detailsUrl = pref.getString("offerUrl", null);
		offer.location = pref.getString("offerLocation", null);
		offer.employer = pref.getString("offerEmployer", null);
		offer.provider = pref.getString("offerProvider", null);
		offer.isFavourite = pref.getBoolean("offerIsFavourite",false);
		offer.isDuplicateOffer = pref.getBoolean("isDuplicate",false);
		offer.dateFavourite = pref.getLong("offerDateFavourite", 0);
		
	}
	
	private synchronized SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(SHARED_PREF_NAME,Context.MODE_PRIVATE);
	}
}
