package org.brivirel.features.service.share.impl;

public class WeiboAuthListener {
}
