package org.brivirel.component.view;

public class PercentRouterLayout {
}
