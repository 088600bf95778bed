package org.brivirel.injection;

public class InjectionProvider {
}
