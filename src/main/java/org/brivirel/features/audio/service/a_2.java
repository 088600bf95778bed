package org.brivirel.features.audio.service;

public class a_2 {
}
