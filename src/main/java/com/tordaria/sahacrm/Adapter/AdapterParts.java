/*
 * Shows a list of parts in a RecyclerView, one row per GetSetParts entry, with labelled category,
 * brand, product, model, part code, quantity and date text. Each row has a receive button that
 * opens a Yes/No dialog. Choosing Yes shows a shared, blocking progress indicator and posts the
 * DBController username and the row's sl value to the parts-receive URL through the RequestHandler
 * queue. The server's JSON reply then decides between a success toast that hides the button and an
 * error dialog. The list passed in is kept by reference and never changed here, so getItemCount
 * follows whatever the caller puts into it.
 */
package com.tordaria.sahacrm.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.GetSet.GetSetParts;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterParts extends RecyclerView.Adapter<AdapterParts.HolderParts> {
    /**
     * Used for the database helper, progress indicator, toasts, error dialogs and request queue;
     * it is also cast to AppCompatActivity to show the confirm dialog, so it must be one or a
     * receive click throws ClassCastException.
     */
    Context c;
    ArrayList<GetSetParts> itemList;
    DBController controller;

    /**
     * One indicator is shared by every row and cannot be cancelled by the user, so it stays up
     * until the request's success or error listener dismisses it.
     */
    private KProgressHUD hud;

    public AdapterParts(Context ctx, ArrayList<GetSetParts> itemList) {
        this.c = ctx;
        this.itemList = itemList;
        controller = new DBController(c);

        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @Override
    @NonNull
    public AdapterParts.HolderParts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View nView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parts, null);
        HolderParts nHolder = new HolderParts(nView);
        return nHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final HolderParts holder, final int position) {
        // Each value gets a fixed label prefix; a null field prints as the text null, for example
        // "Qty: null", because string concatenation converts null that way.
        holder.cat.setText("Category: " + itemList.get(position).getCat());
        holder.brand_nm.setText("Brand: " + itemList.get(position).getBrand_nm());
        holder.pnm.setText("Product: " + itemList.get(position).getPnm());
        holder.mdlno.setText("Model: " + itemList.get(position).getMdlno());
        holder.part_code.setText("Part Code: " + itemList.get(position).getPart_code());
        holder.quantity.setText("Qty: " + itemList.get(position).getQuantity());
        holder.date.setText("Date: " + itemList.get(position).getDate());

        // The listener captures this bind's holder and position, and a new confirm dialog is built
        // on every click.
        holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertView alertView = new AlertView("Receive Part?", "Do you want to receive this part?", AlertStyle.DIALOG);
                alertView.addAction(new AlertAction("Yes", AlertActionStyle.POSITIVE, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                        hud.show();
                        // The anonymous subclass below exists only to supply the POST form
                        // parameters through getParams.
                        StringRequest req = new StringRequest(Request.Method.POST,
                                UrlConstants.URL_PARTS_RECEIVE,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("Response", response);
                                        hud.dismiss();
                                        // The reply must be a JSON object with an "error" key. A
                                        // non-JSON body, a missing "error" key, or a missing
                                        // "message" on failure all throw JSONException and land in
                                        // the catch, which shows the exception text instead.
                                        try {
                                            //Creating a json object of the response string
                                            JSONObject obj = new JSONObject(response);

                                            //if no error in response
                                            if (!obj.getBoolean("error")) {
                                                Toast.makeText(c, "Product Received Successfully", Toast.LENGTH_SHORT).show();
                                                // onBindViewHolder never sets this button's
                                                // visibility, so this is the only place it changes;
                                                // itemList itself is not updated.
                                                holder.receiveBtn.setVisibility(View.GONE);
                                            } else {
                                                //if there is some error
                                                //displaying the error message
                                                ShowErrorDialog.showError(c, "Oops...", obj.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ShowErrorDialog.showError(c, "Oops...", e.getMessage());
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Dismissed here as well as in onResponse, so the
                                        // non-cancellable indicator closes whichever way the
                                        // request ends.
                                        hud.dismiss();
                                        ShowErrorDialog.showError(c, "Oops...", error.getMessage());
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                //Adding parameters to the post request as a key value pair
                                Map<String, String> params = new HashMap<>();
                                // Volley calls getParams when it builds the request body, so both
                                // values are read at send time. "mob" carries the username stored
                                // in DBController, and "sl" is the value from itemList at the
                                // captured position.
                                params.put("mob", controller.getPersonUsername());
                                params.put("sl", itemList.get(position).getSl());
                                return params;
                            }
                        };

                        //Adding the string request to the queue
                        RequestHandler.getInstance(c).addToRequestQueue(req);
                    }
                }));
                // Choosing No runs an empty listener, so no request is made and the progress
                // indicator is never shown.
                alertView.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener() {
                    @Override
                    public void onActionClick(AlertAction action) {
                    }
                }));
                alertView.show((AppCompatActivity) c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Ids equal positions, so they change whenever rows shift; RecyclerView only uses them when
     * stable ids are enabled, which nothing here does.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position. onCreateViewHolder receives a viewType equal to the position but ignores it.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the eight views of an item_parts row, looked up once when the holder is created so
     * that binding only sets text and the click listener.
     */
    public class HolderParts extends RecyclerView.ViewHolder {
        public TextView cat, brand_nm, pnm, mdlno, part_code, quantity, date;
        public Button receiveBtn;

        public HolderParts(View itemView) {
            super(itemView);

            cat = itemView.findViewById(R.id.cat);
            brand_nm = itemView.findViewById(R.id.brand_nm);
            pnm = itemView.findViewById(R.id.pnm);
            mdlno = itemView.findViewById(R.id.mdlno);
            part_code = itemView.findViewById(R.id.part_code);
            quantity = itemView.findViewById(R.id.quantity);
            receiveBtn = itemView.findViewById(R.id.receiveBtn);
            date = itemView.findViewById(R.id.date);
        }

    }
}
