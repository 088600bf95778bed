/*
 * Builds the rows of a spinner's drop-down list. Each row shows the formatter's text for its item,
 * and its layout padding depends on whether the row is first, middle, last or the only one. Its
 * colors, tick and divider come from fields that the owning spinner sets through the
 * package-private setters. getView reads those fields every time it builds a row, so a setter call
 * only reaches rows built after it. Mode 2 marks the selected row with a tick, a selected text
 * color and a spoken selection state; any other mode shows plain text colors only.
 */
package com.torviria.widget.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.TextWeightUtils;
import com.torviria.widget.vclickdrawable.ClickSelectorDrawable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SpinnerAdapter<T> extends BaseAdapter {

  /**
   * getItem and getCount read this list directly, so later changes to the list change the rows
   * that get built.
   */
  private final List items;
  private final ItemTextFormatter textConverter;
  private LayoutInflater inflater;
  private Context context;
  /**
   * This color only survives on a row in mode 2 when that row is selected and the selected color
   * is not applied; every other branch of getView overwrites it.
   */
  private int textColor;// item内文字颜色
  int selectedColor;// 选中状态的item的文字颜色
  boolean followColor = true;// false: the selected item keeps the plain text color and tick
  int selectedPosition;// 选中条目的位置
  int mode = 0;// 菜单弹出模式
  boolean clickable = true;
  private int dividerColor;// 分割线颜色
  /**
   * These are adapter positions whose row shows a divider in dividerColor; the positions do not
   * shift if the items change.
   */
  private HashSet<Integer> checkedPositions;// 需要显示分割线的位置
  private List<String> contentDescriptions;
  /**
   * A value of 0 means no custom color, so a color int equal to 0 cannot be used as a custom
   * color.
   */
  private int customTextColor = 0;

  public SpinnerAdapter(Context context, List items, int color, ItemTextFormatter itemTextFormatter) {
    this.context = context;
    textConverter = itemTextFormatter;
    textColor = color;
    this.items = items;
    checkedPositions = new HashSet<>();
    inflater = LayoutInflater.from(context);
  }

  /**
   * contentDescriptions is indexed by row position, so it needs an entry for every position that
   * getView is asked to build.
   */
  public SpinnerAdapter(Context context, List items, List<String> contentDescriptions, int color, ItemTextFormatter itemTextFormatter) {
    this.context = context;
    textConverter = itemTextFormatter;
    textColor = color;
    this.items = items;
    checkedPositions = new HashSet<>();
    this.contentDescriptions = contentDescriptions;
    inflater = LayoutInflater.from(context);
  }

  /**
   * This constructor leaves textColor at 0 and contentDescriptions at null, so its rows get no
   * content description.
   */
  public SpinnerAdapter(Context context, T[] items) {
    this.context = context;
    textConverter = new DefaultItemTextFormatter();
    this.items = Arrays.asList(items);
    checkedPositions = new HashSet<>();
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup) {
    // 根据条目位置加载不同留白的layout
    int viewType = getItemViewType(position);
    View target;
    // Each view type picks a layout with different padding. For example, with a single item,
    // position 0 is type 3, which gets padding on both top and bottom.
    switch (viewType) {
      case 0:
        target = inflater.inflate(R.layout.torviria_spinner_item_top_padding_rom13_0, null);
        break;
      case 1:
        target = inflater.inflate(R.layout.torviria_spinner_item_no_padding_rom13_0, null);
        break;
      case 2:
        target = inflater.inflate(R.layout.torviria_spinner_item_bottom_padding_rom13_0, null);
        break;
      case 3:
        target = inflater.inflate(R.layout.torviria_spinner_item_top_bottom_padding_rom13_0, null);
        break;
      default:
        target = inflater.inflate(R.layout.torviria_spinner_item_no_padding_rom13_0, null);
        break;
    }
    // Every call inflates a fresh row, and the holder's views are looked up and stored as the new
    // view's tag.
    ViewHolder holder = new ViewHolder();
    holder.menuContent = target.findViewById(R.id.menu_content);
    holder.divider = target.findViewById(R.id.item_divider);
    holder.textView = target.findViewById(R.id.list_popup_item);
    holder.tickView = target.findViewById(R.id.list_popup_item_tick);
    holder.itemView = target;
    target.setTag(holder);

    // 设置数据
    holder.textView.setText(textConverter.format(getItem(position)));
    TextWeightUtils.setNormalTextWeight(holder.textView);
    holder.textView.setTextSize(15f);
    if (contentDescriptions != null) {
      holder.textView.setContentDescription(contentDescriptions.get(position));
    }
    // 设置item的字体颜色
    holder.textView.setTextColor(textColor);
    // A new click-selector background is made for each row; the clickable flag is passed into its
    // theme setup.
    ClickSelectorDrawable bg = new ClickSelectorDrawable(context, ColorResUtils.getColor(context, R.color.torviria_vspinner_item_background_selector_color_rom13_0));
    bg.setGlobalTheme(context, clickable);
    holder.menuContent.setBackground(bg);

    // Outside mode 2 no tick is shown: the standard item color is used, or the custom color when
    // it is non-zero.
    if (mode != 2) {
      // 不显示选中对勾，只设置文字颜色
      holder.textView.setTextColor(context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0));
      if (customTextColor != 0) {
        holder.textView.setTextColor(customTextColor);
      }
    } else {
      // 选中的item显示对勾图标

      // 让读屏读出条目的选中状态
      holder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          // An id of -1 means the named resource was not found. In that case no state description
          // is set, and the state description is only set on API 30 (R) and above.
          int selectedId = ColorResUtils.getIdentifier(context, "selected", "string", "android");
          int notSelectedId = ColorResUtils.getIdentifier(context, "not_selected", "string", "android");
          if (selectedId != -1 && notSelectedId != -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              info.setStateDescription(selectedPosition == position ? context.getString(selectedId) : context.getString(notSelectedId));
            }
          }
          // A labelled click action is added only to unselected rows, so the selected row offers
          // no extra labelled action to screen readers.
          int readScreen = ColorResUtils.getIdentifier(context, "bbk_edit_selectText", "string", "vivo");
          if (readScreen != -1 && selectedPosition != position) {
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), context.getResources().getString(readScreen)));
          }
        }
      });

      // The tick is tinted only when followColor is true and selectedColor is non-zero; otherwise
      // the untinted drawable resource is used.
      if(selectedPosition == position ){
        Drawable tickDrawable = context.getDrawable(R.drawable.torviria_vspinner_tick_rom13_0);
        if (tickDrawable != null && followColor && selectedColor != 0) {
          applyTint(tickDrawable, selectedColor);
          holder.tickView.setBackground(tickDrawable);
        } else {
          holder.tickView.setBackgroundResource(R.drawable.torviria_vspinner_tick_rom13_0);
        }
        if (followColor && selectedColor != 0) {
          holder.textView.setTextColor(selectedColor);
        }
        holder.tickView.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps the tick's space reserved in unselected rows.
        holder.tickView.setVisibility(View.INVISIBLE);
        holder.textView.setTextColor(context.getResources().getColor(R.color.torviria_vspinner_item_normal_text_color_rom13_0));
        if (customTextColor != 0) {
          holder.textView.setTextColor(customTextColor);
        }
      }
    }

    // 鼠标hover事件
    holder.menuContent.setOnHoverListener(new View.OnHoverListener() {
      @Override
      public boolean onHover(View v, MotionEvent event) {
        // Only mouse hover is handled. Returning false in every case lets the event continue to
        // the view's other hover handling.
        if (!event.isFromSource(InputDevice.SOURCE_MOUSE)) {
          return false;
        }
        int action = event.getAction();
        switch (action) {
          case MotionEvent.ACTION_HOVER_ENTER:// 鼠标移入，设置为hover状态 ACTION_HOVER_ENTER = 9
            v.setHovered(true);
            break;
          case MotionEvent.ACTION_HOVER_EXIT:// 鼠标移出，取消hover状态 ACTION_HOVER_EXIT = 10
            v.setHovered(false);
            break;
          default:
            break;
        }
        return false;
      }
    });
    // checkedPositions为item需要分割线的数据集合
    if (holder.divider != null) {
      if (checkedPositions.contains(position)) {
        holder.divider.setVisibility(View.VISIBLE);
        holder.divider.setBackgroundColor(dividerColor);
      } else {
        holder.divider.setVisibility(View.GONE);
      }
    }
    return target;
  }

  /**
   * Below API 21, only a GradientDrawable can be recolored, through setColor; any other drawable
   * stays untinted.
   */
  private void applyTint(Drawable drawable, int color) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      drawable.setTint(color);
    } else if (drawable instanceof GradientDrawable) {
      ((GradientDrawable) drawable).setColor(color);
    }
  }

  /**
   * 设置item分割线可不可见
   */
  public void setDividerVisible(int pos, boolean visible) {
    // Removing a position that is not in the set changes nothing.
    if (visible) {
      checkedPositions.add(pos);
    } else {
      if (checkedPositions.contains(pos)) {
        checkedPositions.remove(pos);
      }
    }
  }

  /**
   * 设置选中条目的位置
   */
  void setSelectedPosition(int index) {
    this.selectedPosition = index;
  }

  /**
   * 设置菜单弹出模式
   */
  void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * 设置选中item的文字颜色
   */
  void setSelectedColor(int color) {
    this.selectedColor = color;
  }

  /**
   * 设置item的文字颜色
   */
  void setTextColor(int color) {
    this.textColor = color;
  }

  /**
   * 设置分割线颜色
   */
  void setDividerColor(int color) {
    this.dividerColor = color;
  }

  void setCustomTextColor(int customTextColor) {
    this.customTextColor = customTextColor;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      // 针对一项的处理
      if (getCount() == 1) {
        return 3;
      }
      return 0;
    } else if (position == getCount() -1) {
      return 2;
    } else {
      return 1;
    }
  }

  @Override
  public long getItemId(int position) {
    // A row's id is simply its position.
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // This count must cover the four types, 0 to 3, that getItemViewType returns.
    return 4;
  }

  static class ViewHolder {
    View itemView;
    View menuContent;
    TextView textView;
    ImageView tickView;
    View divider;
  }
}
