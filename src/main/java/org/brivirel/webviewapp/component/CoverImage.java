/*
 * A LinearLayout that holds one full-size FlexImageView and reports image load results back to the
 * web page through its NativeComponent. applyProps reads src, bindload and binderror from the JSON
 * props. The two flags decide whether a successful load or a failure is sent as an "eventhandle"
 * message. setNativeComponent must be called before the view is measured, styled, given a source
 * or gets a load callback, because all of these use the component without a null check. Measure
 * specs pass through the component, so its maxWidth and maxHeight cap the view's size.
 */
package org.brivirel.webviewapp.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Iterator;

import org.brivirel.widgets.view.image.FlexImageView;
import org.json.JSONObject;

public class CoverImage extends LinearLayout {
    private static final String TAG = "CoverImage";

    public static final String ACTION_BINDLOAD = "bindload";
    public static final String ACTION_BINDERROR = "binderror";
    public static final String TYPE_EVENT_HANDLE = "eventhandle";

    private boolean mBindLoad = false;
    private boolean mBindError = false;
    private FlexImageView mImageView = null;
    private NativeComponent mComponent;

    public CoverImage(Context context) {
        this(context, null);
    }

    public CoverImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new FlexImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill both dimensions without keeping its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnLoadStatusListener(
                new FlexImageView.OnLoadStatusListener() {
                    @Override
                    public void onLoad(int w, int h) {
                        if (mBindLoad) {
                            mComponent.sendMessageToWebview(TYPE_EVENT_HANDLE, ACTION_BINDLOAD);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (mBindError) {
                            // If the throwable has no message, sendMessageToWebview treats the
                            // null as empty and leaves out the error field.
                            String message = t.getMessage();
                            mComponent.sendMessageToWebview(TYPE_EVENT_HANDLE, ACTION_BINDERROR,
                                    message);
                        }
                    }
                });
    }

    public void setNativeComponent(NativeComponent component) {
        this.mComponent = component;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes each spec through the component, which lowers the size to the styled max when one
        // is set and keeps the mode.
        super.onMeasure(
                mComponent.makeWidthMeasureSpec(widthMeasureSpec),
                mComponent.makeHeightMeasureSpec(heightMeasureSpec));
    }

    public void applyStyles(JSONObject styles) {
        // The padding includes the border width, so content sits inside the stroke drawn by the
        // background set next.
        mComponent.setPadding(this);
        mComponent.setBackground(this);
    }

    public void applyProps(JSONObject props) {
        // Keys are handled in the order the JSONObject yields them. An empty src sends binderror
        // only if binderror was already true, set by an earlier call or an earlier key. A flag
        // keeps its old value when its key is absent.
        Iterator<String> iterator = props.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            switch (key) {
                case "src":
                    String src = props.optString(key);
                    setSrc(src);
                    break;
                case ACTION_BINDLOAD:
                    mBindLoad = props.optBoolean(key);
                    break;
                case ACTION_BINDERROR:
                    mBindError = props.optBoolean(key);
                    break;
            }
        }
    }

    /**
     * A non-empty path goes through tryParseUri, which may resolve it through the bridge callback.
     * An empty path leaves the current image as it is.
     */
    public void setSrc(String src) {
        if (!TextUtils.isEmpty(src)) {
            Uri uri = mComponent.tryParseUri(src);
            mImageView.setSource(uri);
        }
        if (mBindError && TextUtils.isEmpty(src)) {
            mComponent.sendMessageToWebview(TYPE_EVENT_HANDLE, ACTION_BINDERROR,
                    "src is empty");
        }
    }

}
