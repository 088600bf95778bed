/*
 * Carries the running quick app's current page, package name and version data, a stack-length flag
 * and an optional event type. LogSystemHelper reads it to fill the report parameters and the
 * onAppException request. Every field is set only in a constructor and exposed through a getter.
 */
package com.vivo.hybrid.logsystem;

public class ExceptionContext {

	private String currentPage;

	private String packageName;

	private String rpkVersionName;

	private int rpkVersion;

	private boolean fullStack;

	private String eventType;

	/**
	 * Leaves eventType null, so an onAppException request built from this context passes null for
	 * that parameter.
	 */
	public ExceptionContext(String currentPage, String packageName, String rpkVersionName, int rpkVersion, boolean fullStack) {
		this.currentPage = currentPage;
		this.packageName = packageName;
		this.rpkVersionName = rpkVersionName;
		this.rpkVersion = rpkVersion;
		this.fullStack = fullStack;
	}

	public ExceptionContext(
			String currentPage, String packageName, String rpkVersionName, int rpkVersion, boolean fullStack, String eventType) {
		this.currentPage = currentPage;
		this.packageName = packageName;
		this.rpkVersionName = rpkVersionName;
		this.rpkVersion = rpkVersion;
		this.fullStack = fullStack;
		this.eventType = eventType;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRpkVersionName() {
		return rpkVersionName;
	}

	public int getRpkVersion() {
		return rpkVersion;
	}

	public boolean isFullStack() {
		return fullStack;
	}

	public String getEventType() {
		return eventType;
	}
}
