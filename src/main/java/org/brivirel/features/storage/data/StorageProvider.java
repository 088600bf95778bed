package org.brivirel.features.storage.data;

public class StorageProvider {
}
