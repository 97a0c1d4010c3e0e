/*
 * Opens the app's SQLite database through OrmLite and hands out one DAO per stored type. onCreate
 * creates the JobOffer and DuplicateJobOffer tables, and onUpgrade drops both and calls onCreate
 * again, so a version change discards every stored row. Each DAO is looked up on first request and
 * cached in a field, so later calls on the same helper return that instance.
 */
package pl.ixdavex.pracacom.joboffer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import pl.ixdavex.pracacom.joboffer.DuplicateJobOffer;
import pl.ixdavex.pracacom.joboffer.JobOffer;

/**
 * Favourites database: favourite offers and their duplicates, each in its own table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "pracacom.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<JobOffer, String> favouriteDao;
	private Dao<DuplicateJobOffer, String> duplicateDao;

	public DatabaseHelper(Context context) {
		// The null cursor factory means the default one is used; raising DATABASE_VERSION is what
		// makes the platform call onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, JobOffer.class);
			TableUtils.createTable(connectionSource, DuplicateJobOffer.class);
		} catch (SQLException e) {
			// The override cannot throw the checked SQLException, so it is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a missing table does not stop the upgrade.
			TableUtils.dropTable(connectionSource, DuplicateJobOffer.class, true);
			TableUtils.dropTable(connectionSource, JobOffer.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Dao<JobOffer, String> getFavouriteDao() throws SQLException {
		// A failing getDao throws to the caller and leaves the field null, so the next call tries
		// again.
		if (favouriteDao == null) {
			favouriteDao = getDao(JobOffer.class);
		}
		return favouriteDao;
	}

	public Dao<DuplicateJobOffer, String> getDuplicateDao() throws SQLException {
		if (duplicateDao == null) {
			duplicateDao = getDao(DuplicateJobOffer.class);
		}
		return duplicateDao;
	}
}
