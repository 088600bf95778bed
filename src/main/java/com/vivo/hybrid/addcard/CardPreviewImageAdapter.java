/*
 * Shows preview images for a list of card JSON objects, with the first and last positions acting
 * as spacers. The adapter keeps its own copy of the list, which setCards replaces. Each position
 * is also its view type, so createPreviewViewHolder can size the item from the card at that index
 * and hand the card's cardSize to the holder, which picks the 22 or 42 frame. Binding reads the
 * previewImage URL of the card at the same position. It loads that URL through the rounded border
 * view or a Fresco controller, depending on a static density flag set by the constructor.
 */
package com.vivo.hybrid.addcard;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.component.view.RoundCornerImageView;
import org.brivirel.features.vivo.adapter.R;
import org.json.JSONObject;

public class CardPreviewImageAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The adapter's own copy: later changes to the caller's list do not reach it until setCards is
     * called.
     */
    private List<JSONObject> cards = new ArrayList<>();

    /**
     * Static so the static holder can read it; the most recently constructed adapter sets it for
     * all holders built afterwards.
     */
    private static boolean useNewBorder = false;

    public CardPreviewImageAdapter(Context context, List<JSONObject> cards) {
       this.context = context;
       this.cards.addAll(cards);
       useNewBorder = DensityControlUtils.isDensityModified();
    }

    /**
     * A null list is ignored and the current cards are kept; otherwise the contents are replaced
     * and every item is refreshed.
     */
    public void setCards(List<JSONObject> cards){
        if(cards != null){
            this.cards.clear();
            this.cards.addAll(cards);
            notifyDataSetChanged();
        }
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder{

        private SimpleDraweeView image;

        private RoundCornerImageView imageBorder;

        private View defaultView;

        /**
         * The type is the card's cardSize. 1 keeps only the 22 frame and 2 only the 42 frame,
         * while 0 (spacers) and 3 hide both, leaving the default view.
         */
        public PreviewViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            FrameLayout cardImageLayout42 = itemView.findViewById(R.id.preview_image_42);
            FrameLayout cardImageLayout22 = itemView.findViewById(R.id.preview_image_22);
            defaultView = itemView.findViewById(R.id.default_view);
            if(type == 1) {
                cardImageLayout42.setVisibility(View.GONE);
                defaultView.setVisibility(View.GONE);
                image = itemView.findViewById(R.id.preview_card_image_22);
                imageBorder= itemView.findViewById(R.id.preview_card_image_22_border);
                if(useNewBorder) {
                    image.setVisibility(View.GONE);
                    imageBorder.setBorderRadius(DensityUtils.dp2px(imageBorder.getContext(), 13.0F));
                }else{
                    imageBorder.setVisibility(View.GONE);
                }
            }else if(type == 2){
                cardImageLayout22.setVisibility(View.GONE);
                defaultView.setVisibility(View.GONE);
                image = itemView.findViewById(R.id.preview_card_image_42);
                imageBorder= itemView.findViewById(R.id.preview_card_image_42_border);
                if(useNewBorder){
                    image.setVisibility(View.GONE);
                    imageBorder.setBorderRadius(DensityUtils.dp2px(imageBorder.getContext(), 13.0F));
                }else {
                    imageBorder.setVisibility(View.GONE);
                }
            }else if(type == 0 || type == 3) {
                cardImageLayout42.setVisibility(View.GONE);
                cardImageLayout22.setVisibility(View.GONE);
            }
            // Built for the list of its time: not pooled, so after setCards no holder of an old
            // spacer or card serves the position of another kind.
            setIsRecyclable(false);
        }

        /**
         * Uses the border view when the density flag is set and the Fresco view otherwise,
         * matching whichever of the two the constructor left visible.
         */
        public void loadImage(String imageUrl) {
            if(useNewBorder) {
                imageBorder.setSource(Uri.parse(imageUrl));
            }else {
                Uri uri = Uri.parse(imageUrl);
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).build();
                image.setController(controller);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPreviewViewHolder((PreviewViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPreviewViewHolder(viewGroup, viewType);
    }

    public PreviewViewHolder createPreviewViewHolder(ViewGroup viewGroup, int viewType) {
        Logger.log("CardPreviewImageAdapter","onCreateViewHolder viewType "+ viewType);
        View view = LayoutInflater.from(context).inflate(R.layout.preview_image_item, viewGroup, false);
        // When the second card has cardSize 2, the spacers take a tenth of the inflated width
        // instead of the default dimension; for example, 400 px becomes 40 px.
        boolean isTwoWidgets = cards != null && cards.size() >= 2 && cards.get(1).optInt("cardSize") == 2 ;
        int cardSize = 0;
        // first and last items are spacers around the card previews
        if(viewType == 0 || viewType == getItemCount() - 1) {
            int width;
            int defaultWidth = context.getResources().getDimensionPixelSize(R.dimen.template_sample_item_default_item_widget);
            if(isTwoWidgets) {
                width = view.getLayoutParams().width/10;
            }else{
                width = defaultWidth;
            }
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, view.getLayoutParams().height);
            view.setLayoutParams(params);
        }else  if(cards != null && cards.size() >= viewType + 1){
            JSONObject preViewCard = cards.get(viewType);
            cardSize = preViewCard.optInt("cardSize");
            // A card with cardSize 1 gets the 22 width. Its description depends on whether the
            // list holds at least four entries, which means at least two entries between the two
            // spacers.
            if(cardSize == 1) {
                int countSizeWidth = context.getResources().getDimensionPixelSize(R.dimen.template_sample_item_item_widget_22);
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(countSizeWidth, view.getLayoutParams().height);
                view.setLayoutParams(params);
                if(cards.size() >= 4){
                    view.setContentDescription(context.getResources().getString(R.string.service_center_card_22));
                }else {
                    view.setContentDescription(context.getResources().getString(R.string.service_center_card_22_once));
                }
            }else{
                // Other sizes keep the inflated width and get a description only when cardKey
                // starts with the collection prefix.
                String cardKey = preViewCard.optString("cardKey");
                if(!TextUtils.isEmpty(cardKey) && cardKey.startsWith("com.vivo.service.center@srvcol")) {
                    view.setContentDescription(context.getResources().getString(R.string.service_center_card_comb));
                }
            }
        }
        // Spacers pass 0 because cardSize is never read for them.
        return new PreviewViewHolder(view, cardSize);
    }

    public void bindPreviewViewHolder(@NonNull PreviewViewHolder previewViewHolder, int position) {
        Logger.log("CardPreviewImageAdapter","onBindViewHolder position " + position);
        // Positions beyond the list are skipped, and a card with an empty previewImage leaves the
        // holder's image unset.
        if(cards.size() >= position + 1) {
            JSONObject card = cards.get(position);
            Logger.log("CardPreviewImageAdapter","onBindViewHolder type " + card.optInt("cardSize"));
            String previewImageUrl = card.optString("previewImage");

            if (!TextUtils.isEmpty(previewImageUrl)) {
                previewViewHolder.loadImage(previewImageUrl);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Logger.log("CardPreviewImageAdapter","getItemViewType position " + position);
        // Each position is its own view type, so createPreviewViewHolder can find the card for an
        // item from the type alone.
        return position;
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }
}
