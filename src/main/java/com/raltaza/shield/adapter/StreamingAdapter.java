/*
 * Binds a list of CountriesItem entries to item_vpn rows in a RecyclerView. Each row shows the
 * entry's flag image from the app assets, its name, a signal-strength icon and a checked or
 * unchecked mark. The row at the position given to the constructor gets the check mark and also
 * pushes its signal icon to MainActivity's shared ivMainSignal view. Taps pass the tapped
 * CountriesItem to the OnItemClickListner that has been set, and do nothing if none is set.
 */
package com.raltaza.shield.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.MainActivity;
import com.raltaza.shield.R;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class StreamingAdapter extends RecyclerView.Adapter<StreamingAdapter.MyViewHolder> {

    private List<CountriesItem> mDataset;
    private Context context;
    /**
     * Stays null until setOnItemClickListner is called, which is why the click handler in
     * onBindViewHolder checks for null before using it.
     */
    public OnItemClickListner onItemClickListner;
    private SessionManager sm;
    Session session = Session.getInstance();
    /**
     * Index of the row marked as chosen; it is fixed when the adapter is built and nothing in this
     * class changes it.
     */
    int selectedPos;

    public interface OnItemClickListner {
        void onItemClick(CountriesItem countriesItem);
    }

    public void setOnItemClickListner(OnItemClickListner onItemClickListner) {
        this.onItemClickListner = onItemClickListner;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivFlag;
        public TextView tvName;
        public ImageView ivSignal;
        public ImageView ivVPNChecked;

        public MyViewHolder(View view) {
            super(view);

            ivFlag = view.findViewById(R.id.ivFlag);
            tvName = view.findViewById(R.id.tvName);
            ivSignal = view.findViewById(R.id.ivSignal);
            ivVPNChecked = view.findViewById(R.id.ivVPNChecked);
        }
    }

    public StreamingAdapter(List<CountriesItem> mDataset, Context context, int selectedPos) {
        this.mDataset = mDataset;
        this.context = context;
        this.selectedPos = selectedPos;
        sm = new SessionManager(context);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vpn, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The flag code is lowercased to form an asset path, so a flag of "US" is read from
        // "flag/us"; getFlag() must not return null here.
        String imgPath =
                "flag/" + mDataset.get(position).getFlag().toLowerCase();
        try {
            InputStream ims = context.getAssets().open(imgPath);
            Drawable d = Drawable.createFromStream(ims, null);
            holder.ivFlag.setImageDrawable(d);
            if (ims != null) {
                ims.close();
            }
        } catch (IOException ex) {
            // a missing flag asset leaves the icon empty
            holder.ivFlag.setImageDrawable(null);
        }
        holder.tvName.setText(mDataset.get(position).getName());

        // free servers get a random signal strength unless the user has purchased
        int signal;
        if (mDataset.get(position).getIsFree().equalsIgnoreCase("Y") && !sm.isInAppPurchase()) {
            // nextInt(4) yields 0 to 3, so adding 1 gives a level from 1 to 4, each mapped below
            // to one of four drawables; every bind draws a new value, so a rebound row can show a
            // different strength.
            signal = new Random().nextInt(4) + 1;

            // From here on, signal holds a drawable resource id rather than the 1 to 4 level, and
            // the selected-row branch below reuses that id.
            if (signal == 1) {
                signal = R.drawable.signal1;
                holder.ivSignal.setImageResource(signal);
            } else if (signal == 2) {
                signal = R.drawable.signal2;
                holder.ivSignal.setImageResource(signal);
            } else if (signal == 3) {
                signal = R.drawable.signal3;
                holder.ivSignal.setImageResource(signal);
            } else {
                signal = R.drawable.signal4;
                holder.ivSignal.setImageResource(signal);
            }
        } else {
            signal = R.drawable.signal4;
            holder.ivSignal.setImageResource(signal);
        }


        // Only the row at selectedPos updates the main screen's signal icon, using the same
        // drawable this row just received.
        if (selectedPos == position) {
            MainActivity.ivMainSignal.setImageResource(signal);
            holder.ivVPNChecked.setImageResource(R.drawable.check);
        } else {
            holder.ivVPNChecked.setImageResource(R.drawable.uncheck);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListner != null) {


                    // The list's own adapter records the row's position for its list.
                    onItemClickListner.onItemClick(mDataset.get(position));


                }
            }
        });
    }
}
