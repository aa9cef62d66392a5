/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * Only what GDPRReqMgr calls. The answer a user gives in the form is kept on the device.
 */
package com.google.ads.consent;

public enum ConsentStatus {
	UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
