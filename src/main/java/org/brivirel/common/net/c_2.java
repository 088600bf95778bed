package org.brivirel.common.net;

public interface c_2 {
}
