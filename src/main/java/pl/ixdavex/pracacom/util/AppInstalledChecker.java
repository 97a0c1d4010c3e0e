/*
 * Answers whether a package is installed by asking the stored context's package manager for its
 * info; a name-not-found error is read as not installed, and any other outcome as installed.
 */
package pl.ixdavex.pracacom.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstalledChecker {

	private Context context;

	public AppInstalledChecker(Context context){
		this.context = context;
	}	
	
	public boolean isAppInstalled(String packageName) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
}
