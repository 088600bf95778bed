package org.brivirel.features.service.exchange.receiver;

public class PackageRemoveReceiver {
}
