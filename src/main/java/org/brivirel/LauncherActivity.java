package org.brivirel;

import org.brivirel.runtime.RuntimeActivity;

/** The activity the platform launches an app in. */
public class LauncherActivity extends RuntimeActivity {
}
