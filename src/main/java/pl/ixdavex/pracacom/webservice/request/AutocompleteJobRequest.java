/*
 * Builds the job-autocomplete URL from the API base, the method name and the job term URL-encoded
 * as UTF-8, runs a GET through the base class and returns its response.
 */
package pl.ixdavex.pracacom.webservice.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AutocompleteJobRequest extends AbstractRequest {
	
	private static final String METHOD_NAME = "autocomplete_job";
	private static final String PARAM_JOB = "job";
	
	public String call(String job) {
		
		try {
			job = URLEncoder.encode(job, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		requestUri = apiUrl() + METHOD_NAME + "?" + PARAM_JOB + "=" + job;
		getRequest();
		return response;
	}
}
