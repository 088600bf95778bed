package org.brivirel.common.resident;

/**
 * The resident manager BaseResidentManager under the name the audio players and PageStatusListener
 * take.
 */
public class ResidentManager extends BaseResidentManager {
}
