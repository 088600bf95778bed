package org.brivirel.source;

public class AssetAppSource {
}
