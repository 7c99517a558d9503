/*
 * Logging contract with one warning-level method, used by the transfer service.
 */
package com.tallato.eem.service.logging;

public interface EEMLoggerI {
	public void warn(String message);
}
