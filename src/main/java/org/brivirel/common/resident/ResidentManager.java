package org.brivirel.common.resident;

public class ResidentManager {
}
