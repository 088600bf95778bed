package org.brivirel.webviewapp.component.camera;

public class CameraComponent {
}
