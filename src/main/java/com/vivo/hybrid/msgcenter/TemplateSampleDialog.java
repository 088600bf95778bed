/*
 * A dialog that lists name and example pairs of message templates for one package. The constructor
 * builds the view, sizes the window for foldable, tablet or phone, and asks SubscribeHelper for
 * the data. The reply is posted to the UI thread, where it fills the list or shows the error view
 * and then answers the bridge request. While the dialog is shown, it listens for configuration
 * changes and recolours itself for night mode; the adapter reads night mode again for each row it
 * binds.
 */
package com.vivo.hybrid.msgcenter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.logging.Logger;

import org.brivirel.accessibility.utils.AccessibilityUtils;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.features.vivo.adapter.R;
import org.brivirel.runtime.ConfigurationInfo;
import org.brivirel.runtime.ConfigurationRegistry;
import org.brivirel.runtime.NightModeHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateSampleDialog extends Dialog implements View.OnClickListener,
        ConfigurationRegistry.ConfigurationListener {
    private static final String TAG = "TemplateSampleDialog";
    private final Context context;
    private final String packageName;
    /**
     * The bridge request answered once, when the data arrives; it may be null, and then no reply
     * is sent.
     */
    private final Request2 callback;
    /**
     * Created empty and attached to the list only after data arrives, so the list shows nothing
     * until then.
     */
    private SampleAdapter sampleAdapter = new SampleAdapter();

    private TextView errorView;
    private ListView sampleList;

    public TemplateSampleDialog(Context context, String packageName, Request2 callback) {
        super(context);
        this.context = context;
        this.packageName = packageName;
        this.callback = callback;
        // The data request starts inside the constructor, so the reply can come back before show
        // is called.
        initView();
    }

    private void initView() {
        super.setContentView(R.layout.template_sample_dialog);
        Window window = getWindow();
        setTitle(" ");
        // A transparent window background leaves only the layout's own drawable visible, which
        // applyNightMode swaps.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setWindowAnimations(R.style.MenubarAnimationDialog);

        WindowManager.LayoutParams attributes = window.getAttributes();
        // Foldable is checked before tablet, so a device that reports both gets the foldable width
        // and sits at the bottom.
        if (SystemPropertiesUtils.isFoldable()){
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = context.getResources().
                    getDimensionPixelSize(R.dimen.dialog_foldable_width);
            window.setGravity(Gravity.BOTTOM);
        } else if (SystemPropertiesUtils.isTablet()){
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = context.getResources().
                    getDimensionPixelSize(R.dimen.template_sample_dialog_tablet_width);
            window.setGravity(Gravity.CENTER);
        } else {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = context.getResources().
                    getDimensionPixelSize(R.dimen.dialog_phone_width);
            window.setGravity(Gravity.BOTTOM);
        }

        errorView = findViewById(R.id.error_view);
        sampleList = findViewById(R.id.sample_list);

        TextView ok = findViewById(R.id.ok);
        ok.setOnClickListener(this);

        SampleCallback sampleCallback = this::onSampleLoaded;
        // The reply may come from a non-UI thread, which is why onSampleLoaded posts the result to
        // the UI executor.
        SubscribeHelper.getTemplateSampleData(context, packageName, sampleCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Screen readers announce the OK text view as a button.
            ok.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClassName(Button.class.getName());
                }
            });
        }

        // Runs after the views are found, because applyNightMode looks them up through the decor
        // view.
        applyThemeToDecor();
    }

    interface SampleCallback {
        void onResult(int code, JSONArray data);
    }

    private void onSampleLoaded(int code, JSONArray data) {
        // Views may only be touched on the UI thread; this hop is needed before renderSamples
        // changes visibility or adapters.
        BackgroundExecutor.ui().execute(() -> {
            renderSamples(code, data);
        });
    }

    private void renderSamples(int code, JSONArray data) {
        try {
            Logger.info(TAG, "getTemplateSampleData code : " + code);
            // Success needs code 0 and at least one item; code 0 with an empty array shows the
            // error view and answers with Response2(0, ...).
            if (code == 0 && data != null && data.length() > 0) {
                sampleAdapter.setSamples(data);
                sampleList.setAdapter(sampleAdapter);
                sampleList.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.getCallback().callback(Response2.SUCCESS);
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.getCallback().callback(new Response2(code, "getTemplateSampleData error"));
                }
            }
        } catch (Exception e) {
            // Exceptions thrown by the bridge callback are also caught and logged here, so they do
            // not reach the UI executor.
            Logger.info(TAG, "show sample data error : " + e);
        }
    }

    private void applyThemeToDecor(){
        Window window = getWindow();
        if (null != window) {
            // Turns off the system's automatic night colouring first, so that the explicit colours
            // set by applyNightMode are the ones shown.
            DialogNightModeUtils.applyNightModeNever(window.getDecorView());
            applyNightMode(NightModeHelper.isNightMode());
        }
    }

    private void applyNightMode(boolean nightMode) {
        View decor = getWindow().getDecorView();
        LinearLayout linearLayout = decor.findViewById(R.id.root_view);
        linearLayout.setBackgroundResource(nightMode ?
                R.drawable.subscribe_dialog_shape_night : R.drawable.subscribe_dialog_shape);

        TextView sampleTitle = decor.findViewById(R.id.sample_title);
        sampleTitle.setTextColor(context.getResources().getColor(
                nightMode ? R.color.template_sample_dialog_title_text_color_night :
                        R.color.template_sample_dialog_title_text_color));

        TextView ok = decor.findViewById(R.id.ok);
        ok.setTextColor(context.getResources().getColor(
                nightMode ? R.color.template_sample_ok_night :
                        R.color.template_sample_ok));

        // Rows read night mode in getView, so redrawing them applies the new colours to rows
        // already on screen.
        sampleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(ConfigurationInfo info) {
        // Recolours only when the UI mode really changed; other configuration changes, or a null
        // info, are ignored.
        if (null != info && info.getLastUiMode() != info.getUiMode()) {
            applyNightMode(NightModeHelper.isNightMode());
        }
    }

    @Override
    public void show() {
        // The listener is added on show and removed on dismiss, so the registry does not keep
        // calling a closed dialog.
        ConfigurationRegistry.getInstance().addListener(this);
        super.show();
    }

    @Override
    public void dismiss() {
        ConfigurationRegistry.getInstance().removeListener(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            TemplateSampleDialog.this.dismiss();
        }

    }

    static class SampleAdapter extends BaseAdapter {
        private JSONArray samples;

        public SampleAdapter() {
        }

        public void setSamples(JSONArray data) {
            samples = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports 0 rows until setSamples is called, so a list attached early stays empty.
            return samples == null ? 0 : samples.length();
        }

        @Override
        public Object getItem(int position) {
            if (samples == null) {
                return null;
            }
            try {
                return samples.get(position);
            } catch (JSONException e) {
                Logger.error(TAG, "getItem error : " + e);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so list taps do nothing.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sample_item, null);
                DialogNightModeUtils.applyNightModeNever(convertView);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.sample_name);
                holder.valueView = convertView.findViewById(R.id.sample_value);
                holder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Colours are set on every bind, not only on inflate, so recycled rows follow the
            // current mode.
            boolean nightMode = NightModeHelper.isNightMode();
            holder.nameView.setTextColor(context.getResources().getColor(
                    nightMode ? R.color.template_item_name_night : R.color.template_item_name));
            holder.valueView.setTextColor(context.getResources().getColor(
                    nightMode ? R.color.template_item_value_night : R.color.template_item_value));
            holder.dividerView.setBackgroundResource(nightMode ?
                    R.color.template_item_divider_night : R.color.template_item_divider);
            try {
                // getJSONObject throws when the entry is not an object; the catch logs it, and a
                // recycled row keeps its old texts. optString returns "" for a missing key.
                JSONObject sample = samples.getJSONObject(position);
                if (sample != null) {
                    holder.nameView.setText(sample.optString("name"));
                    holder.valueView.setText(sample.optString("example"));
                }
                // When accessibility is on, a row is read as one item, "name example", with its
                // node text blanked and its click action removed.
                if (SystemPropertiesUtils.isAccessibilityEnabled(context)) {
                    convertView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            host.setContentDescription(holder.nameView.getText() + " " + holder.valueView.getText());
                            info.setText(" ");
                            info.setClickable(false);
                            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.error(TAG, "getView error : " + e);
            }

            return convertView;
        }

        public static class ViewHolder {
            public TextView nameView;
            public TextView valueView;
            public View dividerView;
        }
    }
}
