package com.raltaza.shield.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.R;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.module.ItemsItem;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.SessionManager;

import java.util.List;

/**
 * Rows of server groups. A row named "InAppPurchase" (any case) shows the purchase layout instead
 * of a server list. Country choices are persisted through SessionManager with selectedList 1,
 * separate from the Session value 2 used by GeneralUsageAdapter.
 */
public class SpecificUsageAdapter extends RecyclerView.Adapter<SpecificUsageAdapter.MyViewHolder>
{
    private List<ItemsItem> mDataset;
    private Activity context;
    private int visiblePosition = -1;

    private SessionManager sm;

    Session session = Session.getInstance();

    public SpecificUsageAdapter(List<ItemsItem> mDataset, Activity context) {
        this.mDataset = mDataset;
        this.context = context;
        sm = new SessionManager(context);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvSpecificName;
        public RecyclerView rvSpecificUsageSub;
        public StreamingAdapter streamingAdapter;
        public LinearLayout llServerList;
        public RelativeLayout rlInAppPurchase;

        public MyViewHolder(View v) {
            super(v);
            tvSpecificName = v.findViewById(R.id.tvSpecificNameNew);
            rvSpecificUsageSub = v.findViewById(R.id.rvSpecificUsageSub);
            llServerList = v.findViewById(R.id.llServerList);
            rlInAppPurchase = v.findViewById(R.id.rlInAppPurchase);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SpecificUsageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_specific_usage, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(mDataset.get(position).getName().equalsIgnoreCase("InAppPurchase")){
            holder.llServerList.setVisibility(View.GONE);
            holder.rlInAppPurchase.setVisibility(View.VISIBLE);
        } else {
            holder.llServerList.setVisibility(View.VISIBLE);
            holder.rlInAppPurchase.setVisibility(View.GONE);

            holder.tvSpecificName.setText(mDataset.get(position).getName());

            // A sub-row is highlighted only if the persisted selection belongs to this list (1)
            // and to this row. Otherwise -1 means nothing is highlighted.
            holder.streamingAdapter = new StreamingAdapter(mDataset.get(position).getCountries(), context, (sm.getSelectedList() == 1 && sm.getMainPosition() == position) ? sm.getSubPosition() : -1);
            holder.rvSpecificUsageSub.setLayoutManager(new LinearLayoutManager(context));
            holder.rvSpecificUsageSub.setAdapter(holder.streamingAdapter);

            holder.streamingAdapter.setOnItemClickListner(new StreamingAdapter.OnItemClickListner() {
                @Override
                public void onItemClick(CountriesItem countriesItem) {
                    if (onItemClickListner != null) {
                        // The list and row are persisted before the listener is notified, so the
                        // highlight survives a rebind or restart.
                        sm.setSelectedList(1);
                        sm.setMainPosition(position);
                        sm.setSubPosition(mDataset.get(position).getCountries().indexOf(countriesItem));
                        onItemClickListner.onItemClick(mDataset.get(position), countriesItem);
                    }
                }
            });
        }
        // A whole-row click, including on the purchase row, reports a null country. Listeners must
        // handle a null CountriesItem.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {
                    onItemClickListner.onItemClick(mDataset.get(position), null);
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
