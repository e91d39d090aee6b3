/*
 * Passes through to the base check only when the RTC version is 6.0.3 or later, and otherwise
 * returns the result of reportError for the offering being installed.
 */
package com.ibm.rpp.im.prereq;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;

import org.eclipse.core.runtime.IStatus;

public class RppPreqRtcGtOrEq603 extends AbstractRppPreq {

	public static final String copyright = "Licensed Materials - Property of Acme\n5725-H03\n(C) Copyright Acme Ltd. 2017.   All rights reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd."; //$NON-NLS-1$
	
	@Override
	protected String getDisplayMessage() {
		return "Only applicable with RTC >= 6.0.3"; //$NON-NLS-1$
	}

	@Override
	protected IStatus performApplicabilityCheck(IAgentJob agentJob, IOffering currentOfferingToBeInstalled,
			IAgentJob[] relatedJobs, boolean isRppServerOffering) {

		boolean geq603 = isRtcGtOrEqThan(agentJob, relatedJobs, isRppServerOffering, 6, 0, 3);

		// An RTC of 6.0.2, for example, fails here and never reaches the base check.
		if (!geq603) {
			return reportError(currentOfferingToBeInstalled);
		}
		// Passing the RTC test still leaves the final status to the base class's own checks.
		return super.performApplicabilityCheck(agentJob, currentOfferingToBeInstalled,
				relatedJobs, isRppServerOffering);
	}

}
