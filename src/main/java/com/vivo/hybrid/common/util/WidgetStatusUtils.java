package com.vivo.hybrid.common.util;

/**
 * The widget status checks under the name the widget code uses; they are AppWidgetUtils'
 * (hasRecentHistoryWidget ...).
 */
public class WidgetStatusUtils extends AppWidgetUtils {
}
