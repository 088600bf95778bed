package org.brivirel.common.net;

public interface j {
}
