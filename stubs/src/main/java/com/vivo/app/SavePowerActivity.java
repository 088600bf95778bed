// Stand-in for com.vivo.app.SavePowerActivity of the vendor framework (its Activity base that
// follows the power-saving mode), which no registry serves: here a VivoBaseActivity.
package com.vivo.app;

public class SavePowerActivity extends VivoBaseActivity {
}
