package org.brivirel.webviewfeature.webad.a;

public class a_2 {
}
