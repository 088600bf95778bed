package org.brivirel.webviewfeature.data.internal;

public class LocalStorage {
}
