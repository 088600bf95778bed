package org.brivirel.common.json;

public class JsonWrapper {
}
