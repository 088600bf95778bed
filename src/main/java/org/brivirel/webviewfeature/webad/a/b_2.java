package org.brivirel.webviewfeature.webad.a;

public class b_2 {
}
