/*
 * Gates an install or update on the RTC version and, for updates, on the versions of RPP server or
 * client offerings already in the profile, before handing over to the base check.
 * performApplicabilityCheck resets the shared message field and sets it only when the RTC test
 * fails. getDisplayMessage then reads that field, so the two must run in that order on one
 * instance.
 */
package com.ibm.rpp.im.prereq;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Rpp972CompleteInstallCheck extends AbstractRppPreq implements
		ISelectionExpression {

	public static final String copyright = "Licensed Materials - Property of Acme\n5725-H03\n(C) Copyright Acme Ltd. 2017.   All rights reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd."; //$NON-NLS-1$

	/**
	 * Holds the text of the last failed RTC test; null means the localized info message is shown
	 * instead.
	 */
	protected String message = null;
	
	@Override
	protected String getDisplayMessage() {
		if(message != null){
			return message;
		}
		return getMessage("RppCompleteInstallCheck.Info"); //$NON-NLS-1$
	}

	@Override
	protected IStatus performApplicabilityCheck(IAgentJob agentJob, IOffering currentOfferingToBeInstalled,
			IAgentJob[] relatedJobs, boolean isRppServerOffering) {
		// Cleared on each call so a message left by an earlier failed check does not carry into
		// this one.
		message = null;

		// Only applicable when RTC is 6.0.3 or later
		if (!isRtcGtOrEqThan(agentJob, relatedJobs, isRppServerOffering, 6, 0, 3)) {
			message = "Only applicable with RTC >= 6.0.3"; //$NON-NLS-1$
			return reportError(currentOfferingToBeInstalled);
		}
		
		// For the update case, an installed RPP offering must already be at least 9.7.2
		if (agentJob.isUpdate()) {
			IOffering[] offerings = agentJob.getAssociatedProfile().getInstalledOfferings();
			// Every installed offering is logged, but only the server and client IDs are tested,
			// and the first one that isVersionGtOrEqThan rejects against 9.7.2 ends the loop with
			// an error.
			for (IOffering offering : offerings) {
				log.info("RPP : Found offering ID : " + offering.getIdentity().getId() +  //$NON-NLS-1$
						" Version : " + offering.getVersion().getQualifier());   //$NON-NLS-1$
				
				if (RPP_SERVER_OFFERING_ID.equals(offering.getIdentity().getId()) ||
					RPP_CLIENT_OFFERING_ID.equals(offering.getIdentity().getId())) {
					if ( !isVersionGtOrEqThan(offering.getVersion(), 9, 7, 2) ) {
						log.error("RPP installed version : " + offering.getVersion().getMajor() + //$NON-NLS-1$
								'.' + offering.getVersion().getMinor() + '.' + offering.getVersion().getMicro());
						// message is still null on this path, so the status carries the localized
						// info text.
						return new Status(IStatus.ERROR, "com.ibm.rpp.im.prereq", IStatus.OK, //$NON-NLS-1$
								getDisplayMessage(), null);
					}
				}
			}
		}
		return super.performApplicabilityCheck(agentJob, currentOfferingToBeInstalled,
				relatedJobs, isRppServerOffering);
	}

}
