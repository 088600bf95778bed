package org.brivirel.common.resident;

/** The resident manager a_2 under the name the audio players and PageStatusListener take. */
public class ResidentManager extends a_2 {
}
