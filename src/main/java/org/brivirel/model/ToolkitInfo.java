package org.brivirel.model;

public class ToolkitInfo {
}
