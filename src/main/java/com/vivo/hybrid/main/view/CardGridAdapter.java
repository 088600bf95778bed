/*
 * Feeds a grid of service cards held as JSON objects, showing at most six and building each cell
 * from a layout picked by device shape and card size. Each cell gets a CardViewHolder that shows
 * either a preview loaded from a URL or a bundled icon. It draws through the plain preview view,
 * or through a bordered view scaled back to normal size when screen density has been changed. A
 * card named "default" is the add entry: it opens the service center and is never dragged or
 * deleted, while other cards show a remove button in edit mode that opens a delete dialog.
 * Dragging relies on swapCards, setHiddenPosition and clearHiddenPosition, each of which refreshes
 * the grid so the dragged cell stays invisible at its current index.
 */
package com.vivo.hybrid.main.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ui.StatisticsReporter;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.DispatcherActivity;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.component.view.RoundCornerImageView;
import org.json.JSONObject;

public class CardGridAdapter extends BaseAdapter {
    /**
     * Set by every constructor call from the density check and read by each holder as it is built,
     * so all adapters share the value from the most recently created one.
     */
    private static boolean sSpecialScreen;
    private Context context;
    /**
     * Held by reference rather than copied, so removals and moves made here change the caller's
     * list too.
     */
    private CopyOnWriteArrayList<JSONObject> cards;
    /**
     * -1 means no cell is hidden, since positions start at 0.
     */
    private int hiddenPosition = -1;
    private boolean editMode = false;
    /**
     * 1 selects the small layouts and unavailable image; any other value selects the wide ones.
     */
    private int cardSize = 1;

    /**
     * Shared by the image, border and name of the add entry, so a tap on any of them opens the
     * service center.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            CardGridAdapter.this.openServiceCenter(view);
        }
    };

    static class CardViewHolder {
        SimpleDraweeView previewImage;
        RoundCornerImageView previewBorder;
        TextView nameView;
        ImageView removeButton;

        CardViewHolder(View view) {
            previewImage = (SimpleDraweeView) view.findViewById(R.id.service_card_preview_image);
            previewBorder = (RoundCornerImageView) view.findViewById(R.id.service_card_preview_image_border);
            if (sSpecialScreen) {
                previewImage.setVisibility(View.GONE);
                float defaultDensity = DensityControlUtils.getDefaultDensity();
                float densityDpi = DensityControlUtils.getDensityDpi();
                float scale = 1.0f;
                // Falls back to 1.0 when either density is not positive, which also avoids
                // dividing by zero; for example 480 over 440 gives about 1.09, so a 200 px wide
                // border shrinks to 183 px.
                if (defaultDensity > 0.0f && densityDpi > 0.0f) {
                    scale = densityDpi / defaultDensity;
                }
                // Undo the modified density so the bordered preview keeps its intended size
                previewBorder.setBorderRadius(DensityUtils.dpToPx(previewBorder.getContext(), 11.0f) / scale);
                ViewGroup.LayoutParams layoutParams = previewBorder.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = (int) (layoutParams.width / scale);
                    layoutParams.height = (int) (layoutParams.height / scale);
                    previewBorder.setLayoutParams(layoutParams);
                }
            } else {
                previewBorder.setVisibility(View.GONE);
            }
            nameView = (TextView) view.findViewById(R.id.service_card_name);
            // -1 is the color int for opaque white.
            if (org.brivirel.vcard.runtime.NightModeUtils.isNightModeEnabled(view.getContext())) {
                nameView.setTextColor(-1);
            }
            removeButton = (ImageView) view.findViewById(R.id.remove_card);
            // Only logs; getView replaces this listener with the delete handler for real cards and
            // hides the button for the add entry.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    Logger.debug("GridViewAdapter", "sRemoveBtn click");
                }
            });
        }

        public void setIcon(int resId) {
            if (sSpecialScreen) {
                previewBorder.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // The bordered view takes the drawable as an android.resource URI built from the
                // id, not as a resource id.
                Uri uri = Uri.parse("android.resource://com.vivo.hybrid/" + resId);
                previewBorder.setSource(uri);
                return;
            }
            previewImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            previewImage.setImageResource(resId);
        }

        public void setPreviewImage(String url) {
            Uri uri = Uri.parse(url);
            if (sSpecialScreen) {
                previewBorder.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                previewBorder.setSource(uri);
                return;
            }
            // On Android 14 and later the preview is fitted into the view; older releases center
            // it without scaling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                previewImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                previewImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
            }
            // A Fresco controller loads the image from the URI, unlike setIcon, which sets a local
            // resource directly.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
            previewImage.setController(controller);
        }
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever cards move.
        return position;
    }

    public CardGridAdapter(Context context, CopyOnWriteArrayList<JSONObject> cards, int cardSize) {
        this.context = context;
        this.cards = cards;
        this.cardSize = cardSize;
        sSpecialScreen = DensityControlUtils.isDensityModified();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // Cards beyond the sixth stay in the list but never get a cell.
        return Math.min(this.cards.size(), 6);
    }

    public JSONObject getCard(int position) {
        return this.cards.get(position);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        CardViewHolder cardViewHolder;
        JSONObject card = this.cards.get(position);
        String cardName = card.optString("cardName");
        // On foldables without an extreme aspect ratio the fold layouts are used, and there the
        // add entry follows cardSize like any other card.
        if (SystemPropertiesUtils.isFoldable() && !SystemPropertiesUtils.isExtremeAspectRatio(this.context)) {
            itemView = LayoutInflater.from(this.context).inflate(this.cardSize == 1 ? R.layout.service_card_item_fold : R.layout.service_card_item_42_fold, (ViewGroup) null);
        } else {
            // The "default" entry is the add button and always uses the small item layout
            itemView = ("default".equals(cardName) && this.cardSize == 2) ? LayoutInflater.from(this.context).inflate(R.layout.service_card_item, (ViewGroup) null) : LayoutInflater.from(this.context).inflate(this.cardSize == 1 ? R.layout.service_card_item : R.layout.service_card_item_42, (ViewGroup) null);
        }
        // A new view and holder are built on every call and convertView is not reused, so each
        // cell reflects the current card and flags.
        cardViewHolder = new CardViewHolder(itemView);
        itemView.setTag(cardViewHolder);
        if ("default".equals(cardName)) {
            cardViewHolder.setIcon(R.drawable.add_service_card);
            cardViewHolder.removeButton.setVisibility(View.GONE);
            cardViewHolder.nameView.setText("添加");
            cardViewHolder.previewImage.setOnClickListener(this.clickListener);
            cardViewHolder.previewImage.setContentDescription(this.context.getResources().getString(R.string.service_center_add_card));
            cardViewHolder.previewBorder.setOnClickListener(this.clickListener);
            cardViewHolder.nameView.setOnClickListener(this.clickListener);
        } else {
            String previewImage = card.optString("previewImage");
            card.optString("rpkPackage");
            card.optString("rpkCardPath");
            Logger.debug("GridViewAdapter", "deleteCard cardInfo:" + card);
            // Status 1 shows the preview; any other value, including a missing status that optInt
            // reads as 0, shows the unavailable image for the current size.
            if (card.optInt("status") == 1) {
                cardViewHolder.setPreviewImage(previewImage);
            } else {
                cardViewHolder.setIcon(this.cardSize == 1 ? R.drawable.card_unavailable_image_22 : R.drawable.card_unavailable_image_42);
            }
            cardViewHolder.nameView.setText(card.optString("cardName"));
            cardViewHolder.removeButton.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
            cardViewHolder.removeButton.setContentDescription(this.context.getResources().getString(R.string.service_center_delete_card));
            // The position captured here is what the delete dialog later receives along with this
            // adapter.
            cardViewHolder.removeButton.setOnClickListener(v -> onCardDeleteClick(position, v));
        }
        // The item currently being dragged stays invisible
        if (position != this.hiddenPosition) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.INVISIBLE);
        }
        // The cell's id is set to its index in the list.
        itemView.setId(position);
        return itemView;
    }

    private void onCardDeleteClick(int position, View view) {
        Logger.debug("GridViewAdapter", "onClick position  :" + position);
        JSONObject card = getCard(position);
        Logger.debug("GridViewAdapter", "onClick position  :" + card);
        // Deletion itself is done by DeleteCardDialog, which gets the card, the size, this adapter
        // and the position.
        new DeleteCardDialog(this.context, card, this.cardSize, this, position).show();
    }

    private void openServiceCenter(View view) {
        // The target activity is set both by class and by explicit class name; the hap URI is
        // passed as data and mode 4 as EXTRA_MODE.
        Intent intent = new Intent(this.context, (Class<?>) DispatcherActivity.class);
        intent.setClassName("com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity");
        Logger.info("GridViewAdapter", "openMsgCenter");
        intent.setData(Uri.parse("hap://app/com.vivo.service.center"));
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_MODE", 4);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        // The report runs only after startActivity returns, so a start that throws skips it.
        reportEntryExposure();
    }

    private void reportEntryExposure() {
        // Sends a trace event with a fixed source map each time the add entry opens the service
        // center.
        HashMap<String, String> map = new HashMap<>();
        map.put("source_pkg", "com.evmerel.launcher2");
        map.put("source_type", "atomic_widget");
        StatisticsReporter.reportTrace(this.context, 1, "067|002|01|022", map, true);
    }

    public CopyOnWriteArrayList<JSONObject> getCards() {
        // Returns the live list, so changes made by callers show in the grid after the next
        // refresh.
        return this.cards;
    }

    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
        // Each of these setters calls notifyDataSetChanged so getView reapplies visibility and
        // edit state to every cell.
        notifyDataSetChanged();
    }

    public void clearHiddenPosition() {
        this.hiddenPosition = -1;
        notifyDataSetChanged();
    }

    public void removeCard(int position) {
        // Later cards shift down by one, while hiddenPosition is left unchanged.
        this.cards.remove(position);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    // Moves the card at "from" to "to"; the "default" add entry never moves
    public void swapCards(int from, int to) {
        // Both indices must be valid list indices, or the list throws IndexOutOfBoundsException.
        JSONObject card = getCard(to);
        Logger.debug("GridViewAdapter", "swapView to :" + card.optString("cardName"));
        if ("default".equals(card.optString("cardName"))) {
            Logger.debug("GridViewAdapter", "swapView return :" + to);
            return;
        }
        if ("default".equals(this.cards.get(from).optString("cardName"))) {
            Logger.debug("GridViewAdapter", "swapView return :" + to);
            return;
        }
        // Insert then remove: with [A,B,C,D,E], from 1 and to 3, add(4, B) gives [A,B,C,D,B,E] and
        // remove(1) leaves [A,C,D,B,E], with B now at 3.
        if (from < to) {
            this.cards.add(to + 1, getCard(from));
            this.cards.remove(from);
        } else if (from > to) {
            this.cards.add(to, getCard(from));
            this.cards.remove(from + 1);
        }
        // Set even when from equals to and nothing moved, so the dragged card stays hidden at the
        // index it now occupies.
        this.hiddenPosition = to;
        notifyDataSetChanged();
    }
}
