/*
 * Describes a map text label: parse reads it from a JSON object, scaling anchor offsets, font size
 * and padding, and createView turns it into a TextView with a filled rounded-corner background.
 * parse returns null when content is missing or empty, and createView returns null for empty text,
 * so callers check both. textAlign and padding must be non-null before createView runs.
 */
package org.brivirel.webviewapp.component.map.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import org.brivirel.webviewapp.component.map.Map;
import org.brivirel.webviewapp.util.ColorUtil2;
import org.brivirel.webviewapp.util.ValueConverter;
import org.json.JSONObject;

public class TextLabel {

  public String text;
  public String textColor;
  public int textSize;
  public String backgroundColor;
  public String textAlign;
  public int cornerRadius;
  public Rect padding;
  public int anchorX;
  public int anchorY;

  public TextLabel() {
  }

  public View createView(Context context) {
    if (TextUtils.isEmpty(text)) {
      return null;
    }

    TextView view = new TextView(context);
    view.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    view.setText(text);
    view.setTextColor(ColorUtil2.parseColor(textColor));
    // Pixel units, matching the scaled value parse stores.
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    // RoundRectShape takes eight radii, an x and y pair per corner, so every corner gets
    // cornerRadius.
    float[] radius = new float[8];
    Arrays.fill(radius, cornerRadius);
    ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radius, null, null));
    background.setPadding(
        new Rect(padding.left, padding.top, padding.right, padding.bottom));

    background.getPaint().setColor(ColorUtil2.parseColor(backgroundColor, Color.TRANSPARENT));
    background.getPaint().setAntiAlias(true);
    background.getPaint().setStyle(Paint.Style.FILL);

    view.setBackground(background);

    // A null textAlign would throw here; parse supplies "center" when the key is absent.
    switch (textAlign) {
      case "left":
        view.setGravity(Gravity.START);
        break;
      case "right":
        view.setGravity(Gravity.END);
        break;
      case "center":
        view.setGravity(Gravity.CENTER);
        break;
      default:
        view.setGravity(Gravity.CENTER);
        break;
    }

    return view;
  }

  public static TextLabel parse(JSONObject json, float scale) {
    TextLabel label = new TextLabel();
    // The null fallback lets the emptiness check catch a missing key.
    label.text = json.optString("content", null);
    if (TextUtils.isEmpty(label.text)) {
      return null;
    }
    label.anchorX = ValueConverter.toScaledInt(json.optString("anchorX"), 0, scale);
    label.anchorY = ValueConverter.toScaledInt(json.optString("anchorY"), 0, scale);
    label.textColor = json.optString("color", "#000000");
    // The cast truncates: a scaled 37.5 becomes 37.
    label.textSize =
        (int) ValueConverter.toScaledFloat(json.optString("fontSize", "30px"), 1.25f * 30f, scale);
    // Read as a plain int with no scale applied; a missing key gives 0.
    label.cornerRadius = json.optInt("borderRadius");
    label.padding = Map.parsePaddingString(json.optString("padding", "0px"), scale);
    // The default #00ffffff has zero alpha, so the background is invisible.
    label.backgroundColor = json.optString("bgColor", "#00ffffff");
    label.textAlign = json.optString("textAlign", "center");

    return label;
  }
}
