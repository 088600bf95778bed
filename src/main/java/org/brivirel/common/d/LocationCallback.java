package org.brivirel.common.d;

public interface LocationCallback {
}
