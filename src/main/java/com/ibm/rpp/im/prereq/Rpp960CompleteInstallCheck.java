/*
 * Blocks updates this RPP package cannot take and accepts plain installs; only the applicability
 * phase is checked. On an update it fails when isRtcUpdateNotCompatible reports newer RTC over an
 * older installed one, or when an installed RPP server or client offering is below 9.6.0.
 * Otherwise it falls through to the base hook, which returns OK.
 */
package com.ibm.rpp.im.prereq;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("restriction")
public class Rpp960CompleteInstallCheck extends AbstractRppPreq implements ISelectionExpression {

	public static final String copyright = "Licensed Materials - Property of IBM\n5725-H03\n(C) Copyright IBM Corp. 2017.   All rights reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	@Override
	protected IStatus performApplicabilityCheck(IAgentJob job,
			IOffering currentOffering, IAgentJob[] relatedJobs,
			boolean isRppServerOffering) {

		if (job.isUpdate()) {
			if (isRtcUpdateNotCompatible(job, currentOffering, relatedJobs, isRppServerOffering)) {
				log.error("RPP : Update of RTC is not compatible with RPP."); //$NON-NLS-1$
				// The status carries the package ID and code 0, unlike reportError, with the
				// bundle text from getDisplayMessage.
				return new Status(IStatus.ERROR, "com.ibm.rpp.im.prereq", 0, getDisplayMessage(), null); //$NON-NLS-1$
			}

			// check installed
			IOffering[] installedOfferings = job.getAssociatedProfile().getInstalledOfferings();
			// Each installed RPP offering must pass, and the first one below the minimum ends the
			// check.
			for (IOffering iOffering : installedOfferings) {
				log.info("RPP : Found offering ID : " + iOffering.getIdentity().getId() + " Version : " + iOffering.getVersion().getQualifier()); //$NON-NLS-1$ //$NON-NLS-2$
				if (RPP_SERVER_OFFERING_ID.equals(iOffering.getIdentity().getId()) || RPP_CLIENT_OFFERING_ID.equals(iOffering.getIdentity().getId())) {
					// A micro of 0 pads to "0000", which every micro meets, so an installed 9.6.x
					// or later passes and 9.5.x fails on minor.
					if (!isVersionGtOrEqThan(iOffering.getVersion(), 9, 6, 0)) {
						// Update is not applicable to pre-RPP 9.6.x.x installed packages.
						log.error("RPP installed version : " + iOffering.getVersion().getMajor() + '.' + iOffering.getVersion().getMinor() + '.' + iOffering.getVersion().getMicro()); //$NON-NLS-1$
						return new Status(IStatus.ERROR, "com.ibm.rpp.im.prereq", 0, getDisplayMessage(), null); //$NON-NLS-1$
					}
				}
			}
		}

		// Reached for fresh installs and for updates that passed both checks.
		return super.performApplicabilityCheck(job, currentOffering, relatedJobs, isRppServerOffering);
	}

    @Override
    protected String getDisplayMessage() {
        // Both failures in this class show this same bundle text.
        return getMessage("RppCompleteInstallCheck.Info");
    }	

}
