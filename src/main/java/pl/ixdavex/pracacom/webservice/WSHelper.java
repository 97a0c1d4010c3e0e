/*
 * Hands out increasing request IDs, stamps each one on a service intent and starts that service,
 * so callers can match later responses to their requests.
 */
package pl.ixdavex.pracacom.webservice;

import android.content.Context;
import android.content.Intent;

public class WSHelper {

	private static WSHelper helper;

	public static final String REQUEST_ID = "requestID";	

	private int WSRequestId = 0;

	public static synchronized WSHelper getInstance() {
		if (helper == null) {
			helper = new WSHelper();
		}
		return helper;
	}
	
	private WSHelper() {}
	
	public int sendRequest (Context context, Intent intentService){
		// The first ID is 1, so 0 never names an issued request.
		WSRequestId++;
		intentService.putExtra(REQUEST_ID, WSRequestId);
		context.startService(intentService);
		
		return WSRequestId;
	}
}
