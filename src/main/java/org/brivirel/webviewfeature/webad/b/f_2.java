package org.brivirel.webviewfeature.webad.b;

public class f_2 {
}
