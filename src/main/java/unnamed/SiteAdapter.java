/*
 * Each cell is inflated from item_site, and its ViewHolder looks up the icon and name views once.
 * Binding sets the site's icon resource and name and attaches a click handler that passes that
 * site to the listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnodor.R;

import java.util.List;

/**
 * Binds the sites to the home screen grid, one icon with its name per cell, and reports a tap on a
 * cell to the listener.
 */
public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> {

    public interface OnSiteClickListener {
        void onSiteClick(Site site);
    }

    private final List<Site> sites;
    private final OnSiteClickListener listener;

    public SiteAdapter(List<Site> sites, OnSiteClickListener listener) {
        this.sites = sites;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_site, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Site site = sites.get(position);
        holder.icon.setImageResource(site.icon);
        holder.name.setText(site.name);
        // A new click handler is made on each bind so that it captures the site now shown in this
        // recycled cell.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; a tap then does nothing.
                if (listener != null) {
                    listener.onSiteClick(site);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the view tree again.
            icon = (ImageView) itemView.findViewById(R.id.site_icon);
            name = (TextView) itemView.findViewById(R.id.site_name);
        }
    }
}
