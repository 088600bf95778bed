package org.brivirel.bridge;

public class MetaDataSet {
}
