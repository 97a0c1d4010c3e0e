/*
 * Bundles a list of job offers with two counters given by the caller. printContainer writes the
 * counters and then, for each offer, its name, location, date, provider, employer and URL to
 * Logger, followed by the same fields for each of its duplicates.
 */
package pl.ixdavex.pracacom.joboffer;

import java.util.ArrayList;

import pl.ixdavex.pracacom.util.Logger;

public class JobsContainer {
	/**
	 * Both counters are stored as passed in and are never checked against jobs.size().
	 */
	public int allOffers = 0;
	public int foundOffers = 0;
	public ArrayList<JobOffer> jobs;
	
	public JobsContainer(ArrayList<JobOffer> jobsArg,int allOffers,int foundOffers)
	{
		this.jobs = jobsArg;
		this.allOffers = allOffers;
		this.foundOffers = foundOffers;
	}
	
	public void printContainer()
	{		
		Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "allOffers = " + allOffers);
		Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "foundOffers = " + foundOffers);
		
		// jobs must be non-null here, because the constructor stores the argument without a check.
		for(JobOffer j:jobs)
		{
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerName = " + j.name);
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerLocation = " + j.location);
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerDate = " + j.date);
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerProvider = " + j.provider);
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerEmployer = " + j.employer);
			Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerUrl = " +j.detailsUrl);

			for (DuplicateJobOffer dj : j.duplicates) {
				// The marker line separates each duplicate's fields from those of its origin offer
				// in the log.
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "DUPLICATE ");
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerName = " + dj.name);
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerLocation = " + dj.location);
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerDate = " + dj.date);
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerProvider = " + dj.provider);
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerEmployer = " + dj.employer);
				Logger.getInstance().Log(JobsContainer.class.getSimpleName(), "offerUrl = " + dj.detailsUrl);
			}
			
		}	
	}
}
