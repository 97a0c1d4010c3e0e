/*
 * Background worker that runs each web-service request off the main thread and reports its result.
 * It reads the action type and request ID from the incoming intent, lets a WSProcessor perform the
 * call, and sends the response string as a local broadcast together with the action type and
 * request ID, so receivers can tell which request it answers. Map location lookups also reply
 * through a Messenger passed in the intent.
 */
package pl.ixdavex.pracacom.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class WSIntentService extends IntentService {

	public static final String ACTION_TYPE_KEY = "action_type";

	public static final String RESPONSE_EVENT_WS = "WSresponseEvent";

	public static final String RESPONSE_PARAM_WS = "responseFromWs";

	public static final int SEARCH_OFFERS = 0, AUTOCOMPLETE_JOB = 1, AUTOCOMPLETE_LOCATION = 2, GET_PRACUJ_OFFER_DETAILS = 3,
			GET_MAPS_LOCATION = 4;

	public WSIntentService() {
		super("WSIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing action type defaults to SEARCH_OFFERS.
		int actionType = intent.getIntExtra(ACTION_TYPE_KEY, SEARCH_OFFERS);
		// Defaults to 0, a value WSHelper never issues.
		int requestId = intent.getIntExtra(WSHelper.REQUEST_ID, 0);
		String response = null;
		Intent responseIntent = new Intent(RESPONSE_EVENT_WS);
		WSProcessor processor = new WSProcessor(this);

		switch (actionType) {
			case SEARCH_OFFERS:
				response = processor.search(intent);
				responseIntent.putExtra(ACTION_TYPE_KEY, SEARCH_OFFERS);
				break;
			case AUTOCOMPLETE_JOB:
				response = processor.autocompleteJob(intent);
				responseIntent.putExtra(ACTION_TYPE_KEY, AUTOCOMPLETE_JOB);
				break;
			case AUTOCOMPLETE_LOCATION:
				response = processor.autocompleteLocation(intent);
				responseIntent.putExtra(ACTION_TYPE_KEY, AUTOCOMPLETE_LOCATION);
				break;
			case GET_PRACUJ_OFFER_DETAILS:
				response = processor.pracujOfferDetails(intent);
				responseIntent.putExtra(ACTION_TYPE_KEY, GET_PRACUJ_OFFER_DETAILS);
				break;
			// The map result goes back through the Messenger. With no break, control falls into
			// default, and the broadcast below is still sent, with no action type and a null
			// response.
			case GET_MAPS_LOCATION:
				sendGoogleApiResponse(processor, intent);
			default:
				break;
		}
		responseIntent.putExtra(WSHelper.REQUEST_ID, requestId);
		responseIntent.putExtra(RESPONSE_PARAM_WS, response);
		LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);

	}

	public void sendGoogleApiResponse(WSProcessor processor, Intent intent) {

		// The caller's Messenger is read under the key "messenger". If it is absent, the lookup
		// still runs but its result is dropped.
		Messenger messenger = (Messenger) intent.getExtras().get("messenger");
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		String response = processor.mapsGoogleLocation(intent);
		bundle.putString("mapResponse", response);
		msg.setData(bundle);
		if (messenger != null) {
			try {
				messenger.send(msg);
			} catch (RemoteException e1) {
				Log.i("error", "error");
			}
		}

	}
}
