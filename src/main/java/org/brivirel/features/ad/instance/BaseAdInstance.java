package org.brivirel.features.ad.instance;

public class BaseAdInstance {
}
