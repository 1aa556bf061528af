package com.raltaza.shield.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.R;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.utils.Utils;

/**
 * Fixed promotion list. icons, appNms, appInfo and packageNms are parallel arrays indexed by
 * position, so they must keep the same length and order. getItemCount uses icons.length.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MyViewHolder>
{
    private Activity context;
    private int[] icons = {R.drawable.bulk_message, R.drawable.qr_code, R.drawable.crown_vpn, R.drawable.hd_wallpaper};
    private String[] appNms = {"Bulk Message Scheduler for WA", "QR Code Generator - Scanner", "Crown VPN Hotspot Shield", "HD Wallpaper & Background 2022"};

    private String[] appInfo = {"This amazing whats bulk message scheduling app acts like your personal message manager to schedule your WA messages.",
            "All in one QR Code Maker app (QR Creator) & QR Scanner app",
            "Go online safely with blazing-fast speed in just a few taps with Crown VPN Hotspot Shield, engineered to protect your privacy and security.",
            "Download hd wallpaper and set as a mobile phone background and share wallpaper."};

    private String[] packageNms = {"com.messagescheduler.bulkmessagescheduler", "com.videodownloader.postdownloader", "com.crownvpn.vaipanapps", "com.hd.wallpaper.harvishapps"};

    public MoreAppsAdapter(Activity context) {
        this.context = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivAppIcon;
        public TextView tvAppNm, tvAppInfo;
        public View lineMoreApps;

        public MyViewHolder(View v) {
            super(v);
            ivAppIcon = v.findViewById(R.id.ivAppIcon);
            tvAppNm = v.findViewById(R.id.tvAppNm);
            tvAppInfo = v.findViewById(R.id.tvAppInfo);
            lineMoreApps = v.findViewById(R.id.lineMoreApps);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MoreAppsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_more_apps, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.ivAppIcon.setImageResource(icons[position]);
        holder.tvAppNm.setText(appNms[position]);
        holder.tvAppInfo.setText(appInfo[position]);

        // The last row hides its divider. This uses icons.length, which must match the row count.
        if (icons.length - 1 == position) {
            holder.lineMoreApps.setVisibility(View.GONE);
        } else {
            holder.lineMoreApps.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Utils.clickVibrator(context);

                // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
                // triggers the fallback to the Play Store web page for the same package.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNms[position])));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageNms[position])));
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return icons.length;
    }

    public OnItemClickListner onItemClickListner;
    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }
    public interface OnItemClickListner{
        void onItemClick(CountriesItem data);
    }
}
