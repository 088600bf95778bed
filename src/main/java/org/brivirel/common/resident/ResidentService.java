package org.brivirel.common.resident;

public class ResidentService {
}
