package pl.ixdavex.pracacom.joboffer.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Base for database operations; the helper is taken from OpenHelperManager on first use.
 */
public abstract class AbstractDBOperations {

	protected Context context;

	private DatabaseHelper databaseHelper;

	/**
	 * The first call fetches the helper with the context set at that time; later calls return the
	 * same instance.
	 */
	protected DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return databaseHelper;
	}
}
