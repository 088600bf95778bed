package org.brivirel.webviewfeature;

public class Account {
}
