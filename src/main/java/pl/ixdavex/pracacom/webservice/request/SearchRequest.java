/*
 * Builds and runs the offer-search GET request. Null text parameters become empty strings, and all
 * four are URL-encoded. The query string is then assembled in a fixed order together with the page
 * number and page size. Both the URL and the response are logged.
 */
package pl.ixdavex.pracacom.webservice.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.ixdavex.pracacom.util.Logger;

public class SearchRequest extends AbstractRequest {

	private static final String METHOD = "search";
	private static final String METHOD_NAME = "searchoffers";
	private static final String PARAM_JOB = "job";
	private static final String PARAM_LOCATION = "location";
	private static final String PARAM_PAGE_SIZE = "pageSize";
	private static final String PARAM_PAGE_NUMBER = "pageNumber";
	private static final String PARAM_INDUSTRY = "industry";
	private static final String PARAM_DEPARTMENT = "department";

	private static final int PARAM_PAGE_DEF_SIZE_VALUE = 50;
	private static final int PARAM_PAGE_DEF_NUMBER_VALUE = 1;

	private static final boolean FLAG_DEFAULT_PAGE_NUMBER = true;

	public String call(String job, String location, int pageSize, int pageNumber, String department, String industry) {

		// <code>pageNumber</code> is default if not set
		if (pageNumber <= 0) {
			// E.g. 0 or -2 becomes 1, while 3 stays 3.
			pageNumber = PARAM_PAGE_DEF_NUMBER_VALUE;
		}
		// <code>pageSize</code> is always the default
		pageSize = PARAM_PAGE_DEF_SIZE_VALUE;

		// Empty strings keep every parameter present in the URL, e.g. a null department gives
		// "department=" rather than "department=null".
		String locationParam = emptyIfNull(location);
		String jobParam = emptyIfNull(job);
		String departmentParam = emptyIfNull(department);
		String industryParam = emptyIfNull(industry);
		
		try {
			locationParam = URLEncoder.encode(locationParam, "UTF-8");
			jobParam = URLEncoder.encode(jobParam, "UTF-8");
			departmentParam = URLEncoder.encode(departmentParam, "UTF-8");
			industryParam = URLEncoder.encode(industryParam, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Every key is always sent. With job "java", no location and page 2, the query begins
		// "?job=java&location=&pageNumber=2&pageSize=50".
		requestUri = apiUrl() + METHOD_NAME +
				"?" + PARAM_JOB + "=" + jobParam +
				"&" + PARAM_LOCATION + "=" + locationParam +
				"&" + PARAM_PAGE_NUMBER + "=" + pageNumber +
				"&" + PARAM_PAGE_SIZE + "=" + pageSize +
				"&" + PARAM_DEPARTMENT + "=" + departmentParam + 
				"&" + PARAM_INDUSTRY + "=" + industryParam;
		Logger.getInstance().Log("REQUEST", requestUri);
		getRequest();
		Logger.getInstance().Log("REQUEST", response);
		return response;
	}
	
	private String emptyIfNull(String string) {
		return string == null ? "" : string;
	}
}
