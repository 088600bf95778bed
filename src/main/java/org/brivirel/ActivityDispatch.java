package org.brivirel;

public interface ActivityDispatch {
}
