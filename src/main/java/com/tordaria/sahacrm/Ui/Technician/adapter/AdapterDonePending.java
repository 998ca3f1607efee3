/*
 * Lists service calls for a technician screen and lets the user act on them. Each row shows the
 * call number, a brand, category and call type line, and a status, and tapping a row opens a
 * details dialog filled from the same item. For the user level read from the local DBController,
 * that dialog can open the done-call screen or a second pending dialog. The pending dialog posts a
 * form with Volley and, on success, removes the row through removeAt. The Context must be an
 * Activity, and for removeAt an ActivityDonePendingList, because both are cast from it.
 */
package com.tordaria.sahacrm.Ui.Technician.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.GetSet.GetSetCallStatus;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Technician.ActivityDoneCall;
import com.tordaria.sahacrm.Ui.Technician.ActivityDonePendingList;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.ItemClickListener;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's list rather than a copy, so removeAt changes the list the hosting activity
 * passed in.
 */
public class AdapterDonePending extends RecyclerView.Adapter<AdapterDonePending.HolderCallStatus> {
    Context c;
    ArrayList<GetSetCallStatus> itemList;
    DBController controller;
    /**
     * One progress spinner shared by every pending request; it cannot be cancelled by the user and
     * dims the screen behind it to half.
     */
    private KProgressHUD hud;

    public AdapterDonePending(Context c, ArrayList<GetSetCallStatus> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);
        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    /**
     * The row id is its index, so ids move when a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so the RecyclerView never reuses a row view from one
     * position for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    @NonNull
    public HolderCallStatus onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_status, null);
        HolderCallStatus vh = new HolderCallStatus(v);
        return vh;
    }

    /**
     * Called again for rows shifted by removeAt, which replaces the click listener so it reads
     * from the current list index.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HolderCallStatus holder, final int position) {
        holder.callno.setText("# " + itemList.get(position).getCall_id());
        holder.brandcat.setText(itemList.get(position).getBrand_nm() + " - " + itemList.get(position).getCatnm() + " - (" + itemList.get(position).getCall_type() + ")");
        holder.stat.setText(itemList.get(position).getStat());

        // The click position comes from the holder's getLayoutPosition at tap time, while the
        // position captured here is the one at bind time; the dialog fields are filled from the
        // tap-time index.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, final int pos) {
                LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.layout_call_status, null);
                TextView closeBtn= layout.findViewById(R.id.closeBtn);
                final TextView doneBtn = layout.findViewById(R.id.doneBtn);
                final TextView pendingBtn = layout.findViewById(R.id.pendingBtn);
                final TextView title = layout.findViewById(R.id.title);
                final TextView brandnm = layout.findViewById(R.id.brandnm);
                final TextView catnm = layout.findViewById(R.id.catnm);
                final TextView model = layout.findViewById(R.id.model);
                final TextView serial = layout.findViewById(R.id.serial);
                final TextView calltype = layout.findViewById(R.id.calltype);
                final TextView pdt = layout.findViewById(R.id.pdt);
                final TextView wtype = layout.findViewById(R.id.wtype);
                final TextView cnm = layout.findViewById(R.id.cnm);
                final TextView cmob = layout.findViewById(R.id.cmob);
                final TextView mob2 = layout.findViewById(R.id.mob2);
                final TextView caddr = layout.findViewById(R.id.caddr);
                final TextView stat = layout.findViewById(R.id.stat);
                final TextView techname = layout.findViewById(R.id.techname);
                final TextView techmob = layout.findViewById(R.id.techmob);
                final TextView remark = layout.findViewById(R.id.remark);
                final LinearLayout pendingLayout = layout.findViewById(R.id.pendingLayout);
                final LinearLayout doneLayout = layout.findViewById(R.id.doneLayout);
                AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.CustomDialog);
                builder.setView(layout);

                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);

                title.setText(itemList.get(pos).getCall_id());
                brandnm.setText(itemList.get(pos).getBrand_nm());
                catnm.setText(itemList.get(pos).getCatnm());
                model.setText(itemList.get(pos).getModel());
                serial.setText(itemList.get(pos).getSerial_no());
                calltype.setText(itemList.get(pos).getCall_type());
                pdt.setText(itemList.get(pos).getPdt());
                wtype.setText(itemList.get(pos).getW_type());
                cnm.setText(itemList.get(pos).getCust_nm());
                cmob.setText(itemList.get(pos).getCmob());
                mob2.setText(itemList.get(pos).getMob2());
                caddr.setText(itemList.get(pos).getCaddr());
                stat.setText(itemList.get(pos).getStat());
                techname.setText(itemList.get(pos).getTechname());
                techmob.setText(itemList.get(pos).getTechmob());
                remark.setText(itemList.get(pos).getRemark());

                // Only level "15" sees action buttons. Pending shows unless dtlstat is "4", and
                // dtlstat "12" or "3" then hides both. For example dtlstat "4" gives done only,
                // "7" gives both, "3" gives neither; any other level also gives neither.
                if (controller.getPersonLvl().equals("15")) {
                    if(!itemList.get(pos).getDtlstat().equals("4")){
                        pendingLayout.setVisibility(View.VISIBLE);
                    }else{
                        pendingLayout.setVisibility(View.GONE);
                    }
                    // Runs after the pending check so it can override it; dtlstat "12" or "3" ends
                    // with both layouts hidden whatever the first check set.
                    if(itemList.get(pos).getDtlstat().equals("12") || itemList.get(pos).getDtlstat().equals("3")){
                        doneLayout.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.GONE);
                    }else{
                        doneLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    doneLayout.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                }
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                cmob.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // An empty number shows a toast instead of opening the dialer.
                        if(!itemList.get(pos).getCmob().equals("")){
                            callMobile(itemList.get(pos).getCmob());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mob2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if(!itemList.get(pos).getMob2().equals("")){
                            callMobile(itemList.get(pos).getMob2());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                techmob.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if(!itemList.get(pos).getTechmob().equals("")){
                            callMobile(itemList.get(pos).getTechmob());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Starts ActivityDoneCall with the call id and customer mobile under the extra
                // keys "call_id" and "cmob", then closes the details dialog.
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(c, ActivityDoneCall.class);
                        intent.putExtra("call_id", itemList.get(position).getCall_id());
                        intent.putExtra("cmob", itemList.get(position).getCmob());
                        c.startActivity(intent);
                        dialog.dismiss();
                    }
                });

                // The details dialog is closed first, so only the pending dialog stays on screen;
                // the logged-in username is passed on as the uid.
                pendingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        openPendingDialog(itemList.get(pos).getCall_id(), controller.getPersonUsername(), itemList.get(position).getCmob(), position);
                    }
                });

                // Sizing is applied once the dialog is showing, using the attributes its window
                // already has.
                dialog.show();

                // The cast needs the Context to be an Activity. The dialog takes 90% of the screen
                // width and 80% of the height; on a 1080 by 2340 screen that is 972 by 1872
                // pixels.
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = (int) (screenWidth * 0.90f);
                lp.height = (int) (screenHeight * 0.80f);
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Shows a form asking for remark, model and serial, and sends it as a pending update for the
     * given call. On server success the row at the given position is removed from this list.
     */
    private void openPendingDialog(final String callid, final String uid, final String cmob, final int position) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_pending, null);
        TextView closeBtn = layout.findViewById(R.id.closeBtn);
        TextView submitBtn = layout.findViewById(R.id.submitBtn);
        final EditText remark = layout.findViewById(R.id.remark);
        final EditText model = layout.findViewById(R.id.model);
        final EditText serial = layout.findViewById(R.id.serial);
        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.CustomDialog);
        builder.setView(layout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Remark is checked before model, so only the first empty field gets an error mark; serial
        // may be empty and is sent as "".
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                final String sremark = remark.getText().toString().trim();
                final String smodel = model.getText().toString().trim();
                final String sserial = serial.getText().toString().trim();

                if (sremark.equals("")) {
                    remark.setError("Please enter remark");
                } else if (smodel.equals("")) {
                    model.setError("Please enter model");
                } else {
                    // The spinner is dismissed in both the response and error callbacks, so every
                    // request that is sent ends by hiding it.
                    hud.show();
                    // Posts form fields to the pending endpoint; the body is built by getParams
                    // below when Volley sends the request.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PENDING,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("Response", response);
                                    hud.dismiss();
                                    // The reply must be a JSON object with a boolean "error".
                                    // False closes the form, shows success and removes the row,
                                    // and true shows the server's "message". A reply that is not
                                    // valid JSON, or lacks these keys, goes to the JSONException
                                    // branch and shows the parse message.
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        if (!obj.getBoolean("error")) {
                                            dialog.dismiss();
                                            ShowErrorDialog.showSuccess(c, "Success", "This call has been successfully moved to pending");

                                            removeAt(position);
                                        } else {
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
                                public void onErrorResponse(VolleyError volleyError) {
                                    hud.dismiss();
                                    ShowErrorDialog.showError(c, "Oops...", volleyError.getMessage());
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("remark", sremark);
                            params.put("call_id", callid);
                            params.put("tech_mob", uid);
                            params.put("cmob", cmob);
                            params.put("model", smodel);
                            params.put("serial", sserial);
                            return params;
                        }
                    };
                    // Queued on the app-wide Volley queue from RequestHandler, so the callbacks
                    // run later on the main thread, after this click handler has returned.
                    RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
                }
            }
        });
        dialog.show();

        // Same 90% by 80% sizing as the details dialog, also needing the Context to be an
        // Activity.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (screenWidth * 0.90f);
        lp.height = (int) (screenHeight * 0.80f);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Removes one row and keeps the shown list in sync with itemList. The position must still be
     * valid for the current list, or remove throws.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed index to the end so their stored positions and click
        // listeners match the shifted list. For example, with 3 items and position 1 removed, the
        // size becomes 2 and the range starts at 1 with count 2.
        notifyItemRangeChanged(position, itemList.size());

        // When the last row goes, the hosting ActivityDonePendingList hides its list and shows its
        // empty view; this cast fails if the adapter was built with another Context.
        if (itemList.size() < 1) {
            ((ActivityDonePendingList) c).recyclerProject.setVisibility(View.GONE);
            ((ActivityDonePendingList) c).noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds the three row text views and sends a tap on the whole row to the listener set during
     * bind.
     */
    public class HolderCallStatus extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView callno, brandcat, stat;
        public ItemClickListener itemClickListener;

        public HolderCallStatus(View v) {
            super(v);

            callno = v.findViewById(R.id.callno);
            brandcat = v.findViewById(R.id.brandcat);
            stat = v.findViewById(R.id.stat);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout, so a tap reads the
            // item now shown there, not the one at first bind.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call, so no call permission is used.
     */
    public void callMobile(String num) {
        Intent it = new Intent(Intent.ACTION_DIAL);
        it.setData(Uri.parse("tel:" + num));
        c.startActivity(it);
    }
}
