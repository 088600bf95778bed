package org.brivirel.card.support;

public interface CardInstallerProxy {
}
