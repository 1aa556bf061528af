package com.raltaza.shield.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.R;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.module.ItemsItem;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Expandable list of groups, each holding a nested StreamingAdapter of countries. At most one
 * group is expanded, and a country choice is recorded in Session with selectedList 2.
 */
public class GeneralUsageAdapter extends RecyclerView.Adapter<GeneralUsageAdapter.MyViewHolder>
{
    private List<ItemsItem> mDataset;
    private Activity context;
    /**
     * Adapter position of the expanded group, or -1 when all groups are collapsed.
     */
    private int visiblePosition = -1;

    Session session = Session.getInstance();

    public GeneralUsageAdapter(List<ItemsItem> mDataset, Activity context) {
        this.mDataset = mDataset;
        this.context = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public View vLine;
        public ImageView ivFlag;
        public TextView tvName;
        public RecyclerView rvGeneralUsageSub;
        public RelativeLayout rlGeneralUsage;
        public StreamingAdapter streamingAdapter;

        public MyViewHolder(View v) {
            super(v);
            vLine = v.findViewById(R.id.vLine);
            ivFlag = v.findViewById(R.id.ivFlag);
            tvName = v.findViewById(R.id.tvName);
            rvGeneralUsageSub = v.findViewById(R.id.rvGeneralUsageSub);
            rlGeneralUsage = v.findViewById(R.id.rlGeneralUsage);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GeneralUsageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_general_usage, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(position==0)
        {
            // The first row hides its divider, so dividers only appear between rows.
            holder.vLine.setVisibility(View.GONE);
        }
        else
            {
                holder.vLine.setVisibility(View.VISIBLE);
            }

        // Icon names are lowercased and read from assets/flag, so "US.png" becomes "flag/us.png".
        // A missing asset leaves the icon empty, also in a recycled holder.
        String mPath = "flag/" + mDataset.get(position).getIcon().toLowerCase();

        try {
            // get input stream
            InputStream ims = context.getAssets().open(mPath);
            // load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // set image to ImageView
            holder.ivFlag.setImageDrawable(d);

            if(ims!=null)
                ims.close();
        }
        catch(IOException ex)
        {
            holder.ivFlag.setImageDrawable(null);
        }

        holder.tvName.setText(mDataset.get(position).getName());
        if(visiblePosition==position) {
            holder.rvGeneralUsageSub.setVisibility(View.VISIBLE);
        } else {
            holder.rvGeneralUsageSub.setVisibility(View.GONE);
        }

        // A sub-row is highlighted only when the saved selection belongs to this list (2) and to
        // this group. Otherwise -1 means nothing is highlighted.
        holder.streamingAdapter = new StreamingAdapter(mDataset.get(position).getCountries(),context,(session.selectedList==2&&session.mainPosition==position)?session.subPosition:-1);
        holder.rvGeneralUsageSub.setLayoutManager(new LinearLayoutManager(context));
        holder.rvGeneralUsageSub.setAdapter(holder.streamingAdapter);

        holder.rlGeneralUsage.setOnClickListener(view -> {

            Utils.clickVibrator(context);

            // The visibility set here is overwritten by the full rebind that notifyDataSetChanged
            // triggers. Only visiblePosition decides which group ends up expanded.
            if (holder.rvGeneralUsageSub.getVisibility() == View.VISIBLE) {
                visiblePosition = -1;
                holder.rvGeneralUsageSub.setVisibility(View.VISIBLE);

            } else {
                // position is the one captured at bind time. It stays valid because any expand or
                // collapse rebinds every row.
                visiblePosition = position;
                holder.rvGeneralUsageSub.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        });

        holder.streamingAdapter.setOnItemClickListner(new StreamingAdapter.OnItemClickListner() {
            @Override
            public void onItemClick(CountriesItem countriesItem) {
                // The selection is written to Session only when an outer listener is set, and
                // before it is notified, so a listener reading Session sees this group.
                if (onItemClickListner != null) {
                    session.selectedList=2;
                    session.mainPosition=position;
                    session.subPosition=mDataset.get(position).getCountries().indexOf(countriesItem);
                    onItemClickListner.onItemClick(mDataset.get(position), countriesItem);
                }
            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public OnItemClickListner onItemClickListner;
    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }
    public interface OnItemClickListner{
        void onItemClick(ItemsItem itemsItem, CountriesItem countriesItem);
    }

}
