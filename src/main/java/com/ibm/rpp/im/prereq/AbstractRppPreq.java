/*
 * Decides whether the offering being installed or updated fits the products around it, acting as
 * an installer selection expression. evaluate pulls the agent, the current job and the jobs
 * running alongside it out of the evaluation context. It marks the job as server or client by its
 * offering ID and hands off to performPrerequisiteCheck or performApplicabilityCheck, and both
 * return OK here. Subclasses build their checks from the version helpers, which look first at
 * offerings arriving in related jobs and then at offerings already in the job's profile.
 * Subclasses also supply the error text through getDisplayMessage.
 */
package com.ibm.rpp.im.prereq;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ILogger;
import com.ibm.cic.agent.core.api.IMLogger;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Subclasses override one or both check hooks and getDisplayMessage; evaluate is final, so the
 * server or client detection and the phase dispatch stay the same for every check.
 */
public abstract class AbstractRppPreq implements ISelectionExpression {

	public static final String copyright = "Licensed Materials - Property of IBM\n5725-H03\n(C) Copyright IBM Corp. 2017.   All rights reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * These IDs are matched with equals, so they must match exactly; only IDZ15_OFFERING_ID is
     * used as a prefix, in isIDzGtOrEqThan.
     */
    protected static final String RPP_SERVER_OFFERING_ID = "com.ibm.rational.programming.patterns.server"; //$NON-NLS-1$
    protected static final String RPP_CLIENT_OFFERING_ID = "com.ibm.rational.programming.patterns"; //$NON-NLS-1$
    protected static final String RTC_SERVER_OFFERING_ID = "com.ibm.team.install.jfs.app.rtc"; //$NON-NLS-1$
    protected static final String RTC_CLIENT_OFFERING_ID = "com.ibm.team.install.rtc.client.eclipse.ies4"; //$NON-NLS-1$
    protected static final String RTC_CLIENT_EXT_OFFERING_ID = "com.ibm.team.install.rtc.client.extension.ies4"; //$NON-NLS-1$
    protected static final String RTC_CLIENT44_OFFERING_ID = "com.ibm.team.install.rtc.client.eclipse.ies44"; //$NON-NLS-1$
    protected static final String RTC_CLIENT46_OFFERING_ID = "com.ibm.team.install.rtc.client.eclipse.ies46"; //$NON-NLS-1$
   protected static final String IDZ15_OFFERING_ID      = "com.ibm.developer.zos.v15";        //$NON-NLS-1$
   
	/**
	 * A single static logger that the subclasses also write through.
	 */
	public static final ILogger log = IMLogger.getLogger(AbstractRppPreq.class);

	@Override
	public final IStatus evaluate(EvaluationContext context) {

		// The context must also implement IAdaptable, or this cast throws ClassCastException.
		IAdaptable adaptable = (IAdaptable) context;
		IAgent agent = adaptable.getAdapter(IAgent.class);
		IAgentJob job = adaptable.getAdapter(IAgentJob.class);
		// The helpers below accept a null relatedJobs and then look only at the installed
		// offerings.
		IAgentJob[] relatedJobs = adaptable.getAdapter(IAgentJob[].class);

		IOffering currentOffering = job.getOffering();
		boolean isRppServerOffering = false;
		
		// Only the exact RPP server ID counts as a server install; any other offering, including
		// IDs not listed above, is handled as a client.
		if (RPP_SERVER_OFFERING_ID.equals(currentOffering.getIdentity().getId())) {
			isRppServerOffering = true;
			log.info("RPP : Installing RPP Server"); //$NON-NLS-1$
		}
		else
			log.info("RPP : Installing RPP Client"); //$NON-NLS-1$

		// The same expression serves two phases, so a subclass that overrides only one hook passes
		// the other phase with OK.
		if (agent.isCheckingPrerequisites()) {

			return performPrerequisiteCheck(job, currentOffering, relatedJobs,
					isRppServerOffering);

		} else {
			return performApplicabilityCheck(job, currentOffering,
					relatedJobs, isRppServerOffering);
		}
	}

	/**
	 * Returns true at the first matching RTC offering that meets the minimum, checking related
	 * jobs before the profile's installed offerings, so an RTC arriving in the same run can
	 * satisfy the check even if the installed copy is older. Server installs match only the RTC
	 * server ID; client installs match any of the four client IDs. Returns false when nothing
	 * matches.
	 */
	protected boolean isRtcGtOrEqThan(IAgentJob job, IAgentJob[] relatedJobs,
			boolean isRppServerOffering, int major, int minor, int micro) {
		
		if (relatedJobs != null) {
			for (IAgentJob agentJob : relatedJobs) {
				String offeringId = agentJob.getOffering().getIdentity().getId();
				log.info("RPP : Found Update offering ID : " + offeringId + " Version : " + agentJob.getOffering().getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
				if (isRppServerOffering) {
					// check RTC server
					if (RTC_SERVER_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId())) {
						if (isVersionGtOrEqThan(agentJob.getOffering().getVersion(), major, minor, micro))
							return true;
					}
				} else {
					// check RTC client
					if (RTC_CLIENT_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()) ||
							RTC_CLIENT_EXT_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()) ||
							RTC_CLIENT44_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()) ||
							RTC_CLIENT46_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()))
						if (isVersionGtOrEqThan(agentJob.getOffering().getVersion(), major, minor, micro))
							return true;
				}	
			}
		}		
		
		// check installed
		IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
		for (IOffering iOffering : installedOfferings) {
			log.info("RPP : Found offering ID : " + iOffering.getIdentity().getId() + " Version : " + iOffering.getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
			if (isRppServerOffering) {
				// check RTC server
				if (RTC_SERVER_OFFERING_ID.equals(iOffering.getIdentity().getId())) {
					if (isVersionGtOrEqThan(iOffering.getVersion(), major, minor, micro))
						return true;
				}
			} else {
				// check RTC client
				if (RTC_CLIENT_OFFERING_ID.equals(iOffering.getIdentity().getId()) ||
						RTC_CLIENT_EXT_OFFERING_ID.equals(iOffering.getIdentity().getId()) ||
						RTC_CLIENT44_OFFERING_ID.equals(iOffering.getIdentity().getId()) ||
						RTC_CLIENT46_OFFERING_ID.equals(iOffering.getIdentity().getId()))
					if (isVersionGtOrEqThan(iOffering.getVersion(), major, minor, micro))
						return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same two-stage scan as isRtcGtOrEqThan, but it matches any offering whose ID starts with
	 * IDZ15_OFFERING_ID, and only for client installs; for a server install every offering is
	 * logged and the result is false.
	 */
	protected boolean isIDzGtOrEqThan(IAgentJob job, IAgentJob[] relatedJobs,
			boolean isRppServerOffering, int major, int minor, int micro) {
		
		if (relatedJobs != null) {
			for (IAgentJob agentJob : relatedJobs) {
				String offeringId = agentJob.getOffering().getIdentity().getId();
				log.info("RPP : Found Update offering ID : " + offeringId + " Version : " + agentJob.getOffering().getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
				// check  IDZ offering id starts with if not a server install
				if (!isRppServerOffering && agentJob.getOffering().getIdentity().getId().startsWith(IDZ15_OFFERING_ID) )  {
					if (isVersionGtOrEqThan(agentJob.getOffering().getVersion(), major, minor, micro))
						return true;
				}					
			}
		}		
		
		// check installed
		IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
		for (IOffering iOffering : installedOfferings) {
			log.info("RPP : Found offering ID : " + iOffering.getIdentity().getId() + " Version : " + iOffering.getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
			// check  IDZ offering id starts with if not a server install
			if (!isRppServerOffering && iOffering.getIdentity().getId().startsWith(IDZ15_OFFERING_ID) )  {
				if (isVersionGtOrEqThan(iOffering.getVersion(), major, minor, micro))
					return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Major and minor are compared as numbers, and the qualifier is ignored. Micro is compared
	 * only when both are equal, and then as text padded by getStringValueOf. Example: for a
	 * threshold of 6.0.3, the micro 3 becomes "3000", so an offering at 6.0.3000 passes; an
	 * offering at 6.1.0 passes on minor alone.
	 */
	protected boolean isVersionGtOrEqThan(Version version, int major, int minor, int micro) {
		
		int _major = version.getMajor();
		int _minor = version.getMinor();
		int _micro = version.getMicro();
		
		if (_major > major)
			return true;
		if (_major == major && 
				_minor > minor)
			return true;
		if (_major == major && 
				_minor == minor) {
			String smicro = getStringValueOf(micro);
			String _smicro = getStringValueOf(_micro);
			// compareTo orders by characters. A threshold micro of 0 becomes "0000", which every
			// padded micro meets, so that case reduces to major and minor being equal.
			if  (_smicro.compareTo(smicro) >= 0)
				return true;
		}
		return false;
	}

    /**
     * Appends '0' on the right until the text is four characters long; longer text is returned
     * unchanged. Example: 3 becomes "3000", 45 becomes "4500" and 2017 stays "2017".
     */
    private String getStringValueOf(int micro) {
        String smicro = Integer.toString(micro);
		for (int i= smicro.length(); i < 4; i++) {
			smicro += '0';
		}
        return smicro;
    }	
    
    /**
     * Builds an ERROR status whose plug-in field is the offering's display name and whose code is
     * 9. Its message holds the offering ID, the version qualifier and getDisplayMessage(), so any
     * state that message reads must be set before this call.
     */
    protected final IStatus reportError(IOffering currentOffering)
    {
        return new Status(IStatus.ERROR,
            currentOffering.getName(),
            9,
            "This offering is not applicable in this configuration: " //$NON-NLS-1$
            + currentOffering.getIdentity().getId() + "\nQualifier: " //$NON-NLS-1$
            + currentOffering.getVersion().getQualifier() + "\n" //$NON-NLS-1$
            + "Message: " + getDisplayMessage(), null); //$NON-NLS-1$
    }

    /**
     * Called each time an error status is built, so the text may depend on state set just before.
     */
    protected abstract String getDisplayMessage();
	/**
	 * The default hooks accept everything; subclasses override the phase they need.
	 */
	protected IStatus performApplicabilityCheck(IAgentJob job,
			IOffering currentOffering, IAgentJob[] relatedJobs,
			boolean isRppServerOffering) {
		return Status.OK_STATUS;
	}

	protected IStatus performPrerequisiteCheck(IAgentJob job,
			IOffering currentOffering, IAgentJob[] relatedJobs,
			boolean isRppServerOffering) {
		return Status.OK_STATUS;
	}
	
	/**
	 * Looks up three entries derived from key, passing the same params to each. The key_msg entry
	 * is appended unconditionally. The key_msg.explanation and key_msg.useraction entries are
	 * appended only when they are non-null and non-empty, each on its own line. The result ends
	 * with a newline, so an empty explanation and user action give the main text plus one newline.
	 */
	protected String getMessage(String key, Object... params) {
		StringBuilder message = new StringBuilder();

		String msg = Messages.getString(key + "_msg", params); //$NON-NLS-1$
		message.append(msg);

		String msgExplanation = Messages.getString(key + "_msg.explanation", params); //$NON-NLS-1$
		if (msgExplanation != null && !"".equals(msgExplanation)) { //$NON-NLS-1$
			message.append('\n');
			message.append(msgExplanation);
		}

		String msgUserAction = Messages.getString(key + "_msg.useraction", params); //$NON-NLS-1$
		if (msgUserAction != null && !"".equals(msgUserAction)) { //$NON-NLS-1$
			message.append('\n');
			message.append(msgUserAction);
		}

		message.append('\n');

		return message.toString();
	}

	/**
	 * Returns true only when both hold: a related job brings an RTC offering at or above 6.0.3000,
	 * and the profile already has one of the same kind below it. Client installs look at the base
	 * client and extension IDs, not RTC_CLIENT44_OFFERING_ID or RTC_CLIENT46_OFFERING_ID; server
	 * installs look at the server ID. Because of micro padding, 6.0.3 and 6.0.3000 act as the same
	 * threshold.
	 */
	protected boolean isRtcUpdateNotCompatible(IAgentJob job,
			IOffering currentOffering, IAgentJob[] relatedJobs,
			boolean isRppServerOffering) {

		boolean foundNewRTCGtOrEq603 = false;

		if (relatedJobs != null) {
			for (IAgentJob agentJob : relatedJobs) {
				String offeringId = agentJob.getOffering().getIdentity().getId();
				log.info("RPP : Found Update offering ID : " + offeringId + " Version : " + agentJob.getOffering().getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
				if (!isRppServerOffering) {
					if ((RTC_CLIENT_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()) || RTC_CLIENT_EXT_OFFERING_ID.equals(agentJob.getOffering().getIdentity().getId()))
							&& isVersionGtOrEqThan(agentJob.getOffering().getVersion(), 6, 0, 3000)) {
						foundNewRTCGtOrEq603 = true;
						// One newer RTC is enough, so the scan stops.
						break;
					}
				} else {
					if (RTC_SERVER_OFFERING_ID.equals(agentJob.getOffering()
							.getIdentity().getId())
							&& isVersionGtOrEqThan(agentJob.getOffering()
									.getVersion(), 6, 0, 3000)) {
						foundNewRTCGtOrEq603 = true;
						break;
					}
				}
			}
		}

		// The installed scan runs even when no newer RTC was found; its result matters only when
		// both flags end up set.
		boolean foundOldLt603 = false;

		// check installed
		IOffering[] installedOfferings = job.getAssociatedProfile()
				.getInstalledOfferings();
		for (IOffering iOffering : installedOfferings) {
			log.info("RPP : Found offering ID : " + iOffering.getIdentity().getId() + " Version : " + iOffering.getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
			if (!isRppServerOffering) {
				if ((RTC_CLIENT_OFFERING_ID.equals(iOffering.getIdentity().getId()) || RTC_CLIENT_EXT_OFFERING_ID.equals(iOffering.getIdentity().getId()))
						&& !isVersionGtOrEqThan(iOffering.getVersion(), 6, 0,
								3000)) {
					foundOldLt603 = true;
					break;
				}
			} else {
				if (RTC_SERVER_OFFERING_ID.equals(iOffering.getIdentity()
						.getId())
						&& !isVersionGtOrEqThan(iOffering.getVersion(), 6, 0,
								3000)) {
					foundOldLt603 = true;
					break;
				}
			}
		}

		// Example: on a client with RTC client 6.0.2 installed (micro "2000" below "3000") and a
		// related job bringing 6.0.3 ("3000"), both flags are set and the result is true.
		if (foundOldLt603 && foundNewRTCGtOrEq603)
			return true;

		return false;
	}

}
