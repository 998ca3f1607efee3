/*
 * Shows the products of one allocated call as list rows, each with brand and category, model and
 * serial, and call and warranty type. Each row's update button closes the hosting dialog and opens
 * ActivityUpdateProduct. It passes the whole call as the "data" extra and that product's
 * call_det_sl as the "sl" extra. The adapter reads the list it was given directly and does not
 * copy it.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityUpdateProduct;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.AllocatedCallProducts;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.GetSetAllocatedCall;

import java.util.ArrayList;

public class AdapterProduct extends RecyclerView.Adapter<AdapterProduct.HolderProducts> {

    Context c;
    ArrayList<AllocatedCallProducts> itemList;
    GetSetAllocatedCall data;
    AlertDialog dialog;
    /**
     * Compared with "1" in onBindViewHolder: any other value makes each row's update button
     * visible.
     */
    String type;

    public AdapterProduct(Context c, ArrayList<AllocatedCallProducts> itemList, GetSetAllocatedCall data, AlertDialog dialog, String type) {
        this.c = c;
        this.itemList = itemList;
        this.data = data;
        this.dialog = dialog;
        this.type = type;
    }

    @NonNull
    @Override
    public HolderProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_allocated_products, parent, false);
        return new HolderProducts(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull HolderProducts holder, int position) {
        final AllocatedCallProducts item = itemList.get(position);
        holder.val.setText(item.getBrand_nm() + " - " + item.getCatnm());
        // Model and serial are shown only when both are non-empty; if either is an empty string
        // the row reads "NA" instead.
        if (item.getModel().equals("") || item.getSerial_no().equals("")) {
            holder.info.setText("NA");
        } else {
            holder.info.setText("Model: " + item.getModel() + " | Serial:" + item.getSerial_no());
        }
        holder.type.setText("TYPE: " + item.getCall_type() + " | " + item.getW_type());

        // This branch only ever shows the button. Its hidden state, if any, comes from the item
        // layout.
        if (!type.equals("1")) {
            holder.updateBtn.setVisibility(View.VISIBLE);
        }

        holder.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the new screen starts. The dialog passed in must
                // therefore be the one that hosts this list.
                dialog.dismiss();
                Intent i = new Intent(c, ActivityUpdateProduct.class);
                i.putExtra("data", data);
                // call_det_sl identifies which of the call's products the update screen works on.
                i.putExtra("sl", item.getCall_det_sl());
                c.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Looks up the four text views once per inflated row so that binding does not search the view
     * tree again.
     */
    public class HolderProducts extends RecyclerView.ViewHolder {
        public TextView val, info, type, updateBtn;

        public HolderProducts(View view) {
            super(view);
            val = view.findViewById(R.id.val);
            updateBtn = view.findViewById(R.id.updateBtn);
            info = view.findViewById(R.id.info);
            type = view.findViewById(R.id.type);
        }
    }

}
