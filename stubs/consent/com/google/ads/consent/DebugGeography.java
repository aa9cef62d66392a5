/*
 * Stand-in for Google's consent library (com.google.ads.consent), which no registry here serves.
 * Only what GDPRReqMgr calls: a forced location for tests.
 */
package com.google.ads.consent;

public enum DebugGeography {
	DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
