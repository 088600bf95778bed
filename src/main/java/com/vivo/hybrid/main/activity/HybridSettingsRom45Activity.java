/*
 * Reuses the settings screen unchanged under a second activity class that adds no members.
 */
package com.vivo.hybrid.main.activity;

public class HybridSettingsRom45Activity extends HybridSettingsActivity {
}
