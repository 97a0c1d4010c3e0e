package pl.ixdavex.pracacom.joboffer.db;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;

/**
 * Class for interacting with favourites table in database
 */
public class DBOperationsFavourite extends AbstractDBOperations {

	public DBOperationsFavourite(Context context) {
		this.context = context;
	}

	/**
	 * Method marks offers that are in favourite table with flag 'favourite'
	 * @param inputList		list of offers to mark
	 * @return				marked input list of offers
	 */
	public ArrayList<JobOffer> markFavouriteOfferInList(ArrayList<JobOffer> inputList) {
		try {
			Dao<JobOffer, String> dao = getHelper().getFavouriteDao();
			Dao<DuplicateJobOffer, String> dupDao = getHelper().getDuplicateDao();

			// Marks each offer in place as favourite if its URL is in either the favourite or the
			// duplicate table.
			for (int i = 0; i < inputList.size(); i++) {
				JobOffer jo = dao.queryForId(inputList.get(i).detailsUrl);
				DuplicateJobOffer djo = dupDao.queryForId(inputList.get(i).detailsUrl);

				if (jo == null && djo == null) {
					inputList.get(i).setFavourite(false);
				} else {
					inputList.get(i).setFavourite(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputList;
	}

	/**
	 * Method removes favourite and duplicates from database
	 * @param offerToDel		favourite offer to delete
	 */
	public void deleteFavouriteFromDb(JobOffer offerToDel) {

		try {
			Dao<JobOffer, String> dao = getHelper().getFavouriteDao();
			Dao<DuplicateJobOffer, String> dupDao = getHelper().getDuplicateDao();

			List<DuplicateJobOffer> duplicatesList;

			// For a duplicate the whole group is removed through its origin.
			if(offerToDel.isDuplicateOffer)							//offerToDel is duplicate
			{
				JobOffer orign = ((DuplicateJobOffer)offerToDel).originJobOffer;		//get origin offer
				dao.delete(orign);
				// Duplicates are looked up by their origin key so that they go with it.
				duplicatesList = dupDao.queryForEq("originJobOffer_id", orign);
			}
			else													//offerToDel is origin
			{
				dao.delete(offerToDel);
				duplicatesList = dupDao.queryForEq("originJobOffer_id", offerToDel);
			}

			// Only the passed object and the deleted duplicates are unmarked; the origin object in
			// memory keeps its flag.
			offerToDel.setFavourite(false);

			if (duplicatesList != null) {
				for (DuplicateJobOffer djp : duplicatesList) {
					dupDao.delete(djp);
					djp.setFavourite(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds favourite job offer to database
	 * @param offerToAdd	favourite offer to be added to database
	 */
	public void addFavouriteToDb(JobOffer offerToAdd) {
		try {
			Dao<JobOffer, String> dao = getHelper().getFavouriteDao();
			Dao<DuplicateJobOffer, String> dupDao = getHelper().getDuplicateDao();

			// The offer is marked before saving so the stored row carries the flag.
			offerToAdd.setFavourite(true);
			List<DuplicateJobOffer> duplicatesList;
			JobOffer orign;

			if(offerToAdd.isDuplicateOffer)						//offerToAdd is duplicate
			{
				orign = ((DuplicateJobOffer)offerToAdd).originJobOffer;		//get origin offer
				duplicatesList = orign.duplicates;				//get list of all duplicates of origin
			}
			else												//offerToAdd is origin
			{
				orign = offerToAdd;
				duplicatesList = offerToAdd.duplicates;	//get list of all duplicates of offerToAdd
			}


			// Duplicates are saved with the flag set; existing rows are left as they are.
			if (duplicatesList != null) {
				for (DuplicateJobOffer djp : duplicatesList) {		//set given and duplicate offer in 'favourite' state
					djp.setFavourite(true);
					dupDao.createIfNotExists(djp);
				}
			}


			// The origin is stored last; createIfNotExists keeps any existing row with the same
			// URL.
			orign.setFavourite(true);
			dao.createIfNotExists(orign);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all favourite offers from database
	 */
	public void dropFavouritesTableFromDb() {
		try {
			// Both tables are emptied, then "removeAll" is sent on the local broadcast so
			// listeners can refresh.
			TableUtils.clearTable(getHelper().getConnectionSource(), JobOffer.class);
			TableUtils.clearTable(getHelper().getConnectionSource(), DuplicateJobOffer.class);

			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("removeAll"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns list of all favourite offers from database.
	 * Method taked into account duplicates and sets them into 'duplicates' field
	 * @return    list of all favourite offers
	 */
	public List<JobOffer> getAllFavouritesAsList() {
		List<JobOffer> result = new ArrayList<JobOffer>();
		try {
			Dao<JobOffer, String> dao = getHelper().getFavouriteDao();
			Dao<DuplicateJobOffer, String> dupDao = getHelper().getDuplicateDao();
			List<DuplicateJobOffer> duplicates;

			// Rebuilds each favourite with its duplicates and sets each duplicate's origin back to
			// the loaded offer.
			for (JobOffer jo : dao.queryForAll()) {
				duplicates = dupDao.queryForEq("originJobOffer_id", jo);

				if(duplicates != null)
				{
					// Relies on the returned list being an ArrayList; another type would throw
					// here.
					jo.duplicates = (ArrayList<DuplicateJobOffer>) duplicates;
					for(DuplicateJobOffer djo : jo.duplicates)
					{
						djo.originJobOffer = jo;
					}
				}
				result.add(jo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns numer of all favourite and duplicated offers in database
	 * @return number of all items in favourites
	 */
	public long itemsInFavTable() {
		long result = 0;
		try {
			Dao<JobOffer, String> dao = getHelper().getFavouriteDao();
			Dao<DuplicateJobOffer, String> dupDao = getHelper().getDuplicateDao();
			// Counts origins and duplicates together, so a group of one offer and two duplicates
			// counts 3.
			result = dao.countOf() + dupDao.countOf();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
}
