package org.brivirel.features.service.share;

public class BaseShare {
}
