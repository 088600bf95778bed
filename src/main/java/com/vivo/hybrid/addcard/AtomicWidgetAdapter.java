/*
 * Shows a fixed strip of four widget previews, each built from the same inflated item layout: a
 * leading spacer, the 22 card, the 42 card and a trailing spacer. getItemViewType turns each
 * position into a view type, and createAtomicWidgetViewHolder sizes the item view for that type.
 * The holder then hides the frames the type does not use and loads a bundled drawable. The
 * constructor stores the density flag in a static field that every holder reads, so an adapter
 * must be constructed before its holders are built.
 */
package com.vivo.hybrid.addcard;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.common.util.DensityControlUtils;
import com.vivo.hybrid.common.util.DensityUtils;

import org.brivirel.component.view.RoundCornerImageView;
import org.brivirel.features.vivo.adapter.R;

public class AtomicWidgetAdapter extends RecyclerView.Adapter {
    private Context context;

    /**
     * Static so the static nested holder can read it; each adapter construction overwrites it for
     * every holder built afterwards, whichever adapter builds it.
     */
    private static boolean useNewBorder = false;

    public AtomicWidgetAdapter(Context context) {
       this.context = context;
       useNewBorder = DensityControlUtils.isDensityModified();
    }

    public static class AtomicWidgetViewHolder extends RecyclerView.ViewHolder{

        private SimpleDraweeView image;

        private RoundCornerImageView imageBorder;

        private int viewType;

        private View defaultView;

        public AtomicWidgetViewHolder(@NonNull View itemView, int type) {
            super(itemView);
            FrameLayout cardImageLayout42 = itemView.findViewById(R.id.preview_image_42);
            FrameLayout cardImageLayout22 = itemView.findViewById(R.id.preview_image_22);
            defaultView = itemView.findViewById(R.id.default_view);
            viewType = type;
            // Type 1 keeps only the 22 frame and type 2 only the 42 frame. Types 0 and 3 hide both
            // card frames, so only the default view remains and acts as a spacer.
            if(type == 1) {
                cardImageLayout42.setVisibility(View.GONE);
                defaultView.setVisibility(View.GONE);
                image = itemView.findViewById(R.id.preview_card_image_22);
                imageBorder= itemView.findViewById(R.id.preview_card_image_22_border);
                // With the density flag set, the plain image is hidden and the rounded border view
                // shows the card with a 13 dp corner radius converted to pixels; otherwise the
                // border view is hidden.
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
            // The picture is set once, at creation, because bindPreviewViewHolder leaves the
            // holder unchanged.
            loadWidgetImage();
        }

        /**
         * The border view takes a source URI, so the bundled drawable is passed to it as an
         * android.resource URI; the plain image takes the resource id directly. Spacer types 0 and
         * 3 load nothing, so their unset image fields are never touched.
         */
        private void loadWidgetImage() {
            if(useNewBorder) {
                if (viewType == 1) {
                    Uri uri = Uri.parse("android.resource://com.vivo.hybrid/" + R.drawable.atomic_widget_22);
                    imageBorder.setSource(uri);
                } else if (viewType == 2) {
                    Uri uri = Uri.parse("android.resource://com.vivo.hybrid/" + R.drawable.atomic_widget_42);
                    imageBorder.setSource(uri);

                }
            }else{
                if (viewType == 1) {
                    image.setImageResource(R.drawable.atomic_widget_22);
                } else if (viewType == 2) {
                    image.setImageResource(R.drawable.atomic_widget_42);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPreviewViewHolder((AtomicWidgetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createAtomicWidgetViewHolder(viewGroup, viewType);
    }

    public AtomicWidgetViewHolder createAtomicWidgetViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.preview_image_item, viewGroup, false);
        // Spacers take the default widget width, and type 1 takes the 22 width plus a spoken
        // description. Type 2 keeps the width from the inflated layout, and every type keeps the
        // inflated height.
        if(viewType == 0 || viewType == 3) {
            int widgetDefaultWidth = context.getResources().getDimensionPixelSize(R.dimen.template_sample_item_default_item_widget);
            ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(widgetDefaultWidth, view.getLayoutParams().height);
            view.setLayoutParams(params1);
        }

        if(viewType == 1) {
            int widget22Width = context.getResources().getDimensionPixelSize(R.dimen.template_sample_item_item_widget_22);
            ViewGroup.LayoutParams params1 = new LinearLayout.LayoutParams(widget22Width, view.getLayoutParams().height);
            view.setLayoutParams(params1);
            view.setContentDescription(context.getResources().getString(R.string.service_center_card_22));
        }
        return new AtomicWidgetViewHolder(view, viewType);
    }

    public void bindPreviewViewHolder(@NonNull AtomicWidgetViewHolder previewViewHolder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 0;
        }else if(position == 1){
            return 1;
        }else if(getItemCount() == 4 &&  position == 2){
            return 2;
        }else if(getItemCount() == 3 && position == 2){
            return 3;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return 4;
    }

}
