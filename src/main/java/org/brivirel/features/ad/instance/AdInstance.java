package org.brivirel.features.ad.instance;

public interface AdInstance {
}
