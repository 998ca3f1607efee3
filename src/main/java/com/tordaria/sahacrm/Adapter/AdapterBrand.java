/*
 * Shows a list of brands in a RecyclerView, one item_brand row per GetSetBrand in the list given
 * to the constructor. Each bind picks between two row forms: a logo that Picasso loads
 * asynchronously with a spinner while it loads, or a plain text name when the brand's image string
 * is empty. Row taps go through HolderBrand to the ItemClickListener that each bind installs.
 */
package com.tordaria.sahacrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.GetSet.GetSetBrand;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.ItemClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterBrand extends RecyclerView.Adapter<AdapterBrand.HolderBrand> {

    Context c;
    /**
     * Kept as passed, not copied; getItemCount and every bind read it directly.
     */
    ArrayList<GetSetBrand> itemList;

    public AdapterBrand(Context c, ArrayList<GetSetBrand> itemList) {
        this.c = c;
        this.itemList = itemList;

    }

    @NonNull
    @Override
    public HolderBrand onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params while attachToRoot false leaves adding the row to
        // RecyclerView.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false);
        HolderBrand mHolder = new HolderBrand(mView);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(final @NonNull HolderBrand holder, final int position) {


        // Recycled holders may keep the visibility of an earlier brand, so each bind resets to the
        // image-with-spinner state before choosing.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.img.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);

        // An empty image string gives a text-only row: spinner and image hidden, name shown.
        // getImage() must not be null, since equals is called on it.
        if (itemList.get(position).getImage().equals("")){
            holder.progressBar.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(itemList.get(position).getName());
        }else{

            // The callback hides the spinner on both success and failure, so the spinner goes away
            // either way.
            Picasso.get()
                    .load(itemList.get(position).getImage())
                    .into(holder.img, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e)
                        {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
            holder.title.setText(itemList.get(position).getName());

        }


        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds a row's views and forwards a tap on the whole row to the listener set during binding,
     * with the holder's current layout position.
     */
    public class HolderBrand extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener itemClickListener;
        public ImageView img;
        public ProgressBar progressBar;
        public TextView title;

        public HolderBrand(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.img);
            progressBar = itemView.findViewById(R.id.progressBar);
            title = itemView.findViewById(R.id.title);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // itemClickListener must be set before the first tap; onBindViewHolder sets it on
            // every bind.
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }
}
