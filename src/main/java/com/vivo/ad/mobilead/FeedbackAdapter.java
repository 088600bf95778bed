/*
 * Builds the rows of a feedback list for an Android ListView from a list of CategoryItem objects,
 * in one of two modes. In category mode each row's look depends on the item: an item with children
 * gets a title, description and arrow; an item with only a description gets title and description;
 * any other item gets a title alone. In plain mode every row is title-only. The setters copy the
 * items in and refresh the list, getItemViewType picks the row type, and getView hands off to one
 * of three builders. Each builder creates its views once, stores them in a ViewHolder tag, and
 * reuses them on later binds.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.CategoryItem;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

import java.util.ArrayList;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * Used to create every child view and to turn dp values into pixels.
     */
    private Context context;

    /**
     * The adapter's own list: the setters copy references into it, so a caller's later changes to
     * its own list do not show until a setter is called again.
     */
    private ArrayList<CategoryItem> items = new ArrayList<>();
    /**
     * When true, getItemViewType returns 1 for every row, so all rows use the title-only layout
     * whatever their children or description.
     */
    private boolean plainMode = false;


    public FeedbackAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * 展示分类反馈列表
     */
    public void setItems(ArrayList<CategoryItem> items) {
        // Null or empty input is ignored, so the list keeps its previous rows and mode rather than
        // going blank.
        if (items != null && items.size() > 0) {
            this.plainMode = false;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * 展示反馈选项列表
     */
    public void setItemsPlain(ArrayList<CategoryItem> items) {
        if (items != null && items.size() > 0) {
            // Same copy-and-refresh as setItems, but switches to plain mode before notifying, so
            // the redraw already sees type 1 for every row.
            this.plainMode = true;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes if the list is replaced or
        // reordered.
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // Four types (0 to 3) let ListView keep a separate recycle pool for each row layout, so
        // getView is only offered a convertView built for the same type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryItem categoryItem = getItem(position);

        // Plain mode is checked first, so children and description are not looked at. For example,
        // [A with children, B with only a description, C with neither] gives types 3, 2, 0 in
        // category mode and 1, 1, 1 in plain mode.
        if (plainMode) {
            return 1;
        }

        // Children win over a description: an item with both gets the arrow row, which shows the
        // description too.
        if (categoryItem.getChildren() != null && categoryItem.getChildren().size() > 0) {
            return 3;
        } else if (!TextUtils.isEmpty(categoryItem.getDesc())) {
            return 2;
        } else {

            return 0;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Types 0 and 1 both fall through to the title-only builder. They stay separate types only
        // so their recycle pools differ.
        if (getItemViewType(position) == 3) {
            itemView = buildArrowItemView(position, convertView);
        } else if (getItemViewType(position) == 2) {
            itemView = buildTitleDescView(position, convertView);
        } else {
            itemView = buildTitleOnlyView(position, convertView);
        }
        // Every builder sets a ViewHolder as the tag of the view it returns, so this cast and the
        // divider field are always filled.
        ViewHolder holder = (ViewHolder) itemView.getTag();

        // Hides the separator under the final row. For example, with 3 rows only position 2 hides
        // it. INVISIBLE keeps its 1dp of space, so the row height does not change.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else
            holder.divider.setVisibility(View.VISIBLE);

        return itemView;
    }

    /**
     * 构造父item，有图片，标题和介绍文案
     */
    private View buildArrowItemView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout container = new FrameLayout(context);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setPadding(DisplayUtils.dpToPxByTypedValue(context, 20), 0,
                    DisplayUtils.dpToPxByTypedValue(context, 20), 0);

            ImageView imageView = new ImageView(context);

            // A generated id is needed because the title and description rules below refer to this
            // image by id.
            imageView.setId(AdMarkLogoInserter.generateViewId());

            imageView.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_exit_pops_feedback_next.png"));
            // The arrow is 10dp by 16dp and pinned to the right edge. Its top and bottom margins
            // set how far down the row it sits.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPxByTypedValue(context, 10),
                    DisplayUtils.dpToPxByTypedValue(context, 16));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.topMargin = DisplayUtils.dpToPxByTypedValue(context, 25.67f);
            lp.bottomMargin = DisplayUtils.dpToPxByTypedValue(context, 29.73f);
            lp.leftMargin = DisplayUtils.dpToPxByTypedValue(context, 20.53f);
            relativeLayout.addView(imageView, lp);

            TextView titleView = new TextView(context);
            titleView.setId(AdMarkLogoInserter.generateViewId());
            titleView.setTextColor(Color.parseColor("#000000"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();
            titleView.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 17), 0, 0);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Keeping the title left of the arrow makes a long single-line title end in an
            // ellipsis instead of running under the arrow.
            textViewParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            relativeLayout.addView(titleView, textViewParams);

            TextView descView = new TextView(context);
            descView.setTextColor(Color.parseColor("#B2B2B2"));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            descView.setSingleLine();
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 2.33f), 0, 0);
            RelativeLayout.LayoutParams descViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            descViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            descViewLayoutParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            // BELOW needs the title's generated id, which is why the title is given an id before
            // it is added.
            descViewLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
            relativeLayout.addView(descView, descViewLayoutParams);

            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(Color.parseColor("#F2F2F2"));
            RelativeLayout.LayoutParams decorationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 1));
            decorationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(divider, decorationLayoutParams);


            // Each row's content is 69dp high inside the outer FrameLayout, whatever its text.
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(context, 69));

            container.addView(relativeLayout, containerParams);

            holder = new ViewHolder();
            convertView = container;
            holder.titleView = titleView;
            holder.descView = descView;
            holder.divider = divider;
            convertView.setTag(holder);
        } else {
            // Reuse is only correct because ListView passes a convertView of the same type, so
            // this holder has a description view.
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryItem categoryItem = getItem(position);

        // Rebinding on every call, new or recycled, keeps a reused row from showing the text of
        // the item it last held.
        holder.titleView.setText(categoryItem.getName());
        holder.descView.setText(categoryItem.getDesc());
        return convertView;
    }

    /**
     * 构造子item，只有标题
     */
    private View buildTitleOnlyView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout container = new FrameLayout(context);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setPadding(DisplayUtils.dpToPxByTypedValue(context, 20), 0,
                    DisplayUtils.dpToPxByTypedValue(context, 20), 0);

            TextView titleView = new TextView(context);
            titleView.setId(AdMarkLogoInserter.generateViewId());
            titleView.setTextColor(Color.parseColor("#000000"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();
            titleView.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 17), 0, 0);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(titleView, textViewParams);

            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(Color.parseColor("#F2F2F2"));
            RelativeLayout.LayoutParams decorationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 1));
            decorationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(divider, decorationLayoutParams);

            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(context, 69));

            container.addView(relativeLayout, containerParams);

            holder = new ViewHolder();
            convertView = container;
            holder.titleView = titleView;
            // Title-only rows leave descView null in the holder. Code that reads the holder must
            // not assume a description view exists.
            holder.divider = divider;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryItem categoryItem = getItem(position);
        holder.titleView.setText(categoryItem.getName());
        // This padding is set again on every bind and replaces the 17dp top padding set at
        // creation. The title ends up with 24dp above and below in both new and recycled rows.
        holder.titleView.setPadding(0,
                DisplayUtils.dpToPxByTypedValue(context, 24), 0, DisplayUtils.dpToPxByTypedValue(context, 24));
        return convertView;
    }

    /**
     * 构造子item，有标题和介绍文案
     */
    private View buildTitleDescView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            FrameLayout container = new FrameLayout(context);

            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setPadding(DisplayUtils.dpToPxByTypedValue(context, 20), 0,
                    DisplayUtils.dpToPxByTypedValue(context, 20), 0);

            TextView titleView = new TextView(context);
            titleView.setId(AdMarkLogoInserter.generateViewId());
            titleView.setTextColor(Color.parseColor("#000000"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine();
            titleView.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 17), 0, 0);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(titleView, textViewParams);

            TextView descView = new TextView(context);
            descView.setTextColor(Color.parseColor("#B2B2B2"));
            descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            descView.setSingleLine();
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 2.33f), 0, 0);
            RelativeLayout.LayoutParams descViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            descViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Unlike the arrow row there is no LEFT_OF rule, so the description can use the full
            // width inside the 20dp side padding.
            descViewLayoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
            relativeLayout.addView(descView, descViewLayoutParams);

            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(Color.parseColor("#F2F2F2"));
            RelativeLayout.LayoutParams decorationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 1));
            decorationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(divider, decorationLayoutParams);


            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(context, 69));

            container.addView(relativeLayout, containerParams);

            holder = new ViewHolder();
            convertView = container;
            holder.titleView = titleView;
            holder.descView = descView;
            holder.divider = divider;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryItem categoryItem = getItem(position);
        holder.titleView.setText(categoryItem.getName());
        holder.descView.setText(categoryItem.getDesc());
        return convertView;
    }


    /**
     * Holds the views a builder created so a recycled row can be rebound without searching its
     * children. descView stays null for title-only rows.
     */
    static class ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView divider;
    }
}
