package org.brivirel.features.storage.data.a;

public class f {
}
