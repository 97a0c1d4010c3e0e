package pl.ixdavex.pracacom.util;

import android.content.Context;

import java.io.File;

public class CacheData {

	/**
	 * Deletes everything the folder holds, the folder itself stays. A null folder stands for the
	 * app's cache folder.
	 */
	public static void deleteFolder(Context context, File folder) {
		if (folder == null) {
			folder = context.getCacheDir();
		}
		File[] files = folder.listFiles();
		// listFiles returns null for a non-folder or on a read error.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Contents go first, since a folder that still holds files is not deleted.
					deleteFolder(context, f);
				}
				f.delete();
			}
		}
	}
}
