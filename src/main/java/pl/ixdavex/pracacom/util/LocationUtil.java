/*
 * Turns the device's position into a town name. getGeneralLocation takes coordinates or, when
 * given null, falls back to getRawLocation's last network-provider fix, then reverse-geocodes it
 * with Geocoder. Both methods report problems through the public resultCode and errorMessage
 * fields, which callers read after the call. errorMessage is only written on a problem, so after a
 * CODE_OK result it may still hold text from an earlier call.
 */
package pl.ixdavex.pracacom.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

import pl.ixdavex.pracacom.R;

public class LocationUtil {
	
	public static final int CODE_OK =0;
	public static final int CODE_NO_LOCATION_ENABLED = 2;
	public static final int CODE_ERROR = 1;
	
	private Context context;
	
	public String errorMessage;
	public int resultCode;
	
	LocationManager locationManager;
	
	public LocationUtil (Context context){
		this.context = context;
		
		errorMessage= "";
		resultCode = CODE_OK;
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public String getGeneralLocation(Location locationCoordinates){	
		resultCode = CODE_OK;
		String locality = "";
		
		// With no caller fix, getRawLocation may set CODE_ERROR; if it also returns null,
		// geocoding is skipped and an empty string is returned.
		if (locationCoordinates == null) {
			locationCoordinates = getRawLocation();
		}
		
		if ((locationCoordinates != null) && (Geocoder.isPresent())) {
			Logger.getInstance().Log(LocationUtil.class.getSimpleName(), "" + "lat = " + locationCoordinates.getLatitude() + ", long = " + locationCoordinates.getLongitude());
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			// A disabled network provider is only flagged as CODE_NO_LOCATION_ENABLED; geocoding
			// still runs, and a later exception replaces the code with CODE_ERROR.
			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				resultCode = CODE_NO_LOCATION_ENABLED;
				errorMessage = context.getResources().getString(R.string.location_network_not_working);
			}
			try {
				List<Address> addresses;
				addresses = gcd.getFromLocation(locationCoordinates.getLatitude(),
						locationCoordinates.getLongitude(), 1);
				if (addresses.size() > 0) {
					locality = addresses.get(0).getLocality();
					// When the first address has no locality the administrative area is used
					// instead; that can also be null and is then returned as is.
					if (locality == null) {
						locality = addresses.get(0).getAdminArea();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultCode = CODE_ERROR;
				errorMessage = context.getResources().getString(R.string.no_internet_connection);
			}
			
			Logger.getInstance().Log(LocationUtil.class.getSimpleName(), "lokalizacja = " + locality);
		}
		return locality;
	}
	
	public Location getRawLocation(){	
		Location locationCoordinates = null;
		// getting network provider status
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (isNetworkEnabled) {
			// get last known location from Network Provider
			locationCoordinates = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		
		// Covers both a disabled network provider and an enabled one with no cached fix.
		if (locationCoordinates == null){
			resultCode = CODE_ERROR;
			errorMessage = context.getResources().getString(R.string.no_location_network);
		}

		return locationCoordinates;
	}

}
