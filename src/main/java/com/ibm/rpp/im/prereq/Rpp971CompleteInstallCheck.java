/*
 * Requires an RTC of the matching kind at 6.0.3 or above for installs and updates alike, and on an
 * update also requires installed RPP offerings to be at least 9.7.1. The RTC failure goes through
 * reportError with a fixed message held in the message field, which getDisplayMessage returns in
 * place of the bundle text. Only the applicability phase is checked; success falls through to the
 * base hook, which returns OK.
 */
package com.ibm.rpp.im.prereq;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class Rpp971CompleteInstallCheck extends AbstractRppPreq implements ISelectionExpression {

	public static final String copyright = "Licensed Materials - Property of IBM\n5725-H03\n(C) Copyright IBM Corp. 2017.   All rights reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	@Override
	protected IStatus performApplicabilityCheck(IAgentJob job,
			IOffering currentOffering, IAgentJob[] relatedJobs,
			boolean isRppServerOffering) {

		// The field is cleared first so that a failure from an earlier call does not replace the
		// bundle text in a later error.
		message = null;
		if (!isRtcGtOrEqThan(job, relatedJobs, isRppServerOffering, 6, 0, 3)) {
			// This must be set before reportError, because reportError reads getDisplayMessage.
			message = "Only applicable with RTC >= 6.0.3";
			return reportError(currentOffering);
		}

		if (job.isUpdate()) {

			// check installed
			IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
			// Each installed RPP offering must pass, and the first one below the minimum ends the
			// check.
			for (IOffering iOffering : installedOfferings) {
				log.info("RPP : Found offering ID : " + iOffering.getIdentity().getId() + " Version : " + iOffering.getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
				if (RPP_SERVER_OFFERING_ID.equals(iOffering.getIdentity().getId()) || RPP_CLIENT_OFFERING_ID.equals(iOffering.getIdentity().getId())) {
					// A micro of 1 pads to "1000": an installed 9.7.0 gives "0000" and fails,
					// while 9.7.1 and 9.8.x pass.
					if (!isVersionGtOrEqThan(iOffering.getVersion(), 9, 7, 1)) {
						// Update is not applicable to pre-RPP 9.7.1.0 installed packages.
						log.error("RPP installed version : " + iOffering.getVersion().getMajor() + '.' + iOffering.getVersion().getMinor() + '.' + iOffering.getVersion().getMicro()); //$NON-NLS-1$
						return new Status(IStatus.ERROR, "com.ibm.rpp.im.prereq", 0, getDisplayMessage(), null); //$NON-NLS-1$
					}
				}
			}
		}

		return super.performApplicabilityCheck(job, currentOffering, relatedJobs, isRppServerOffering);
	}


	/**
	 * Instance state shared between performApplicabilityCheck and getDisplayMessage; it is null
	 * unless the RTC check failed in the latest call.
	 */
	protected String message = null;
    @Override
    protected String getDisplayMessage() {
    	// A set message wins; otherwise the bundle text is returned.
    	if (message !=null )
    		return message;
        return getMessage("RppCompleteInstallCheck.Info");
    }	

}
