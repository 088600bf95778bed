package com.vivo.ad.mobilead;

/**
 * The look a retain dialog may be given (title and button texts); the plain dialog keeps its own.
 */
public class DialogParams {
}
