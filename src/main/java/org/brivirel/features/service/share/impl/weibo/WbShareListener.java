package org.brivirel.features.service.share.impl.weibo;

public class WbShareListener {
}
