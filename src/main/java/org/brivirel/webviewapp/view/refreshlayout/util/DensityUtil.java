package org.brivirel.webviewapp.view.refreshlayout.util;

public class DensityUtil {
}
