package org.brivirel.webviewfeature;

import org.brivirel.webviewapp.bridge.WebFeatureExtension;

/**
 * The account feature of the web-view apps (service.account): a web-view feature, answered by the
 * platform's ChimeraAccount.
 */
public abstract class Account extends WebFeatureExtension {
}
