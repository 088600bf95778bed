package org.brivirel.webviewfeature.webgeolocation;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.brivirel.webviewapp.component.map.model.LocationInfo;
import org.brivirel.webviewfeature.R;

/**
 * The places a chooseLocation search found: name (the searched keyword coloured in it) and
 * address; a tap tells the listener the place and its index.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index, LocationInfo location);
    }

    private static final int KEYWORD_COLOR = Color.parseColor("#FF456FFF");

    private final Context context;
    private final List<LocationInfo> items;
    private OnItemClickListener listener;
    private String keyword;

    public SearchResultAdapter(Context context, List<LocationInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.webgeolocation_poi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LocationInfo location = items.get(position);
        String name = location.name == null ? "" : location.name;
        SpannableString text = new SpannableString(name);
        int start = TextUtils.isEmpty(keyword) ? -1 : name.indexOf(keyword);
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), start, start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.name.setText(text);
        holder.address.setText(location.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, location);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_poi_name);
            address = view.findViewById(R.id.tv_poi_address);
            view.findViewById(R.id.img_poi_selected).setVisibility(View.GONE);
        }
    }
}
