package com.vivo.frameworksupportLib.widget.component;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.vivo.frameworksupportLib.a.a.f;
import com.vivo.frameworksupportLib.a.a_2;

public class DialogMessageTextView extends TextView {
    public DialogMessageTextView(Context context) {
        super(context);
        context.getResources();
        // The size is in pixels, so the value is applied without further scaling.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, f.a(context).b());
        this.setTextColor(f.a(context).c());

        int topPadding = f.a(context).d();
        int bottomPadding = f.a(context).e();
        this.setPadding(f.a(context).f()
                , topPadding
                , f.a(context).g()
                , bottomPadding);

        int minHeight = a_2.a(context, 50f);
        this.setMinHeight(minHeight);
        // Centered by default until setTextGravity is called.
        this.setGravity(Gravity.CENTER);
    }

    /**
     * 设置 TextView 中文本的当前对齐方式。
     *
     * @param gravity 要设置的重力。
     */
    public void setTextGravity(int gravity) {
        // LEFT and RIGHT become START and END so the text follows layout direction. Any other
        // value, including combined flags, is ignored.
        switch (gravity) {
            case Gravity.LEFT:
                this.setGravity(Gravity.START);
                break;
            case Gravity.RIGHT:
                this.setGravity(Gravity.END);
                break;
            case Gravity.CENTER:
            case Gravity.START:
            case Gravity.END:
                this.setGravity(gravity);
                break;
            default:
                break;
        }
    }
}
