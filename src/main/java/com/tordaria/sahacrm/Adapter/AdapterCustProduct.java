/*
 * Binds a list of customer products to RecyclerView rows. onCreateViewHolder inflates
 * item_cust_product, and the holder looks up its seven TextViews once; onBindViewHolder then fills
 * them from the item at that position, prefixing each value with its label. The adapter keeps the
 * list passed to the constructor as its only data, so getItemCount and binding both follow
 * whatever that list holds when the RecyclerView asks.
 */
package com.tordaria.sahacrm.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaria.sahacrm.GetSet.GetSetCustProduct;
import com.tordaria.sahacrm.R;

import java.util.ArrayList;

public class AdapterCustProduct extends RecyclerView.Adapter<AdapterCustProduct.HolderCustProduct> {
    Context c;
    ArrayList<GetSetCustProduct> itemList;

    public AdapterCustProduct(Context c, ArrayList<GetSetCustProduct> itemList) {
        this.c = c;
        this.itemList = itemList;
    }

    @Override
    @NonNull
    public HolderCustProduct onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the layout params declared on the row's root view are not resolved
        // against the RecyclerView parent.
        View nView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cust_product, null);
        return new HolderCustProduct(nView);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderCustProduct holder, int position) {
        GetSetCustProduct item = itemList.get(position);
        // A null field is concatenated as the text "null", for example "Brand: null".
        holder.brand.setText("Brand: " + item.getBrand_nm());
        holder.cat.setText("Category: " + item.getCat_nm());
        holder.machine_typ.setText("Machine Type: " + item.getMachine_typ());
        holder.model.setText("Model: " + item.getModel());
        holder.serial_no.setText("Serial No: " + item.getSerial_no());
        holder.warranty.setText("Warranty: " + item.getWarranty_type_nm());
        holder.remark.setText("Remark: " + item.getRemark());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the row's TextViews, so binding a recycled row does not search its layout again.
     */
    public class HolderCustProduct extends RecyclerView.ViewHolder {
        public TextView brand, cat, machine_typ, model, serial_no, warranty, remark;

        public HolderCustProduct(View itemView) {
            super(itemView);

            brand = itemView.findViewById(R.id.brand);
            cat = itemView.findViewById(R.id.cat);
            machine_typ = itemView.findViewById(R.id.machine_typ);
            model = itemView.findViewById(R.id.model);
            serial_no = itemView.findViewById(R.id.serial_no);
            warranty = itemView.findViewById(R.id.warranty);
            remark = itemView.findViewById(R.id.remark);
        }
    }
}
