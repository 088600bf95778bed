package org.brivirel.webviewapp.imagepicker.activity;

public class BaseActivity {
}
