package com.vivo.ad.model;

/**
 * Detail of an ad event handed on with its coordinates to the tracking report.
 */
public class EventDetail {
}
