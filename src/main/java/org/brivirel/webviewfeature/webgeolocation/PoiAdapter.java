package org.brivirel.webviewfeature.webgeolocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.brivirel.webviewapp.component.map.model.LocationInfo;
import org.brivirel.webviewfeature.R;

/**
 * The places around the map's centre in chooseLocation: name and address, the selected one
 * marked; a tap tells the listener the place and its index.
 */
public class PoiAdapter extends RecyclerView.Adapter<PoiAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index, LocationInfo location);
    }

    private final Context context;
    private final List<LocationInfo> items;
    private OnItemClickListener listener;
    private int selectedIndex;

    public PoiAdapter(Context context, List<LocationInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.webgeolocation_poi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LocationInfo location = items.get(position);
        holder.name.setText(location.name);
        holder.address.setText(location.address);
        holder.address.setVisibility(location.address == null || location.address.isEmpty()
                ? View.GONE : View.VISIBLE);
        holder.selected.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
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
        final ImageView selected;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_poi_name);
            address = view.findViewById(R.id.tv_poi_address);
            selected = view.findViewById(R.id.img_poi_selected);
        }
    }
}
