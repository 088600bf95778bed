/*
 * Mutable holder for one SIM's subscription id, labels, slot and subscriber id, filled in by
 * NetworkTelephony.
 */
package org.dornetor.vivo.main.traffic.view.util;

public class SimInfo {
    public long subId = 0;
    public String displayName = "";
    public String number = "";
    public int slotIndex = -1;
    public String subscriberId = "-1";
}
