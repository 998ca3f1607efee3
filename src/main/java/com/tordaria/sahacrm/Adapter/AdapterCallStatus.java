/*
 * Lists service calls for a technician screen and lets the user inspect and act on each one.
 * Binding fills a short row and colours it by the viewed flag. Tapping a row posts the call id to
 * mark it viewed and opens a detail dialog, whose done and pending actions depend on the stored
 * person level and the call's detail status. Done hands the call to ActivityDoneCall. Pending
 * opens a second form that posts to the server and, on success, removes the row through removeAt.
 * The Context must be an Activity, removeAt further needs it to be ActivityTechnicianCallStatus,
 * and one progress HUD is shared by all requests.
 */
package com.tordaria.sahacrm.Adapter;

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
import android.widget.RelativeLayout;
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
import com.tordaria.sahacrm.Ui.Technician.ActivityTechnicianCallStatus;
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

public class AdapterCallStatus extends RecyclerView.Adapter<AdapterCallStatus.HolderCallStatus> {

    Context c;
    ArrayList<GetSetCallStatus> itemList;
    /**
     * Local store read for the signed-in person's level and username, built from the same Context
     * in the constructor.
     */
    DBController controller;
    /**
     * Built once and shared by updateViewStat and the pending submit; it can't be cancelled and
     * dims the screen by half, so the user waits for the request.
     */
    private KProgressHUD hud;

    public AdapterCallStatus(Context c, ArrayList<GetSetCallStatus> itemList) {
        this.c = c;
        this.itemList = itemList;
        controller = new DBController(c);

        hud = KProgressHUD.create(c)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
    }

    @NonNull
    @Override
    public HolderCallStatus onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_status, null);
        HolderCallStatus mHolder = new HolderCallStatus(mView);
        return mHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final @NonNull HolderCallStatus holder, final int position) {


        holder.callno.setText("# " + itemList.get(position).getCall_id());
        holder.brandcat.setText(itemList.get(position).getBrand_nm() + " - " + itemList.get(position).getCatnm() +
                " - " + "(" + itemList.get(position).getCall_type() + ")");
        holder.stat.setText(itemList.get(position).getStat());

        // Only a vstat of exactly "1" gets the viewed colour; any other value, including empty,
        // gets notviewed. getVstat() must not be null.
        if (itemList.get(position).getVstat().equals("1")){
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.viewed));
        }else{
            holder.content.setBackgroundColor(c.getResources().getColor(R.color.notviewed));
        }





        // The listener is recreated on each bind and captures position from that bind, while pos
        // is the layout position passed at tap time; the dialog reads item fields through both.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                final LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View mView = li.inflate(R.layout.layout_call_status, null);

                TextView closeBtn= mView.findViewById(R.id.closeBtn);
                TextView doneBtn= mView.findViewById(R.id.doneBtn);
                TextView pendingBtn= mView.findViewById(R.id.pendingBtn);
                TextView title= mView.findViewById(R.id.title);
                TextView brandnm= mView.findViewById(R.id.brandnm);
                TextView catnm= mView.findViewById(R.id.catnm);
                TextView model= mView.findViewById(R.id.model);
                TextView serial= mView.findViewById(R.id.serial);
                TextView calltype= mView.findViewById(R.id.calltype);
                TextView pdt= mView.findViewById(R.id.pdt);
                TextView wtype= mView.findViewById(R.id.wtype);
                TextView cnm= mView.findViewById(R.id.cnm);
                TextView cmob= mView.findViewById(R.id.cmob);
                TextView mob2= mView.findViewById(R.id.mob2);
                TextView caddr= mView.findViewById(R.id.caddr);
                TextView stat= mView.findViewById(R.id.stat);
                TextView techname= mView.findViewById(R.id.techname);
                TextView techmob= mView.findViewById(R.id.techmob);
                TextView remark= mView.findViewById(R.id.remark);

                LinearLayout pendingLayout = mView.findViewById(R.id.pendingLayout);
                LinearLayout doneLayout = mView.findViewById(R.id.doneLayout);


                // Starts the server request and HUD as soon as the row is tapped, before the
                // dialog is built; the row only turns the viewed colour once the request succeeds.
                updateViewStat(itemList.get(position).getCall_id(),holder.content);

                final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(c,R.style.CustomDialog);
                alertDialogBuilderUserInput.setView(mView);
                alertDialogBuilderUserInput.setCancelable(true);
                // setCancelable(true) lets Back close the dialog, while
                // setCanceledOnTouchOutside(false) keeps outside taps from dismissing it.
                final AlertDialog mAlertDialog = alertDialogBuilderUserInput.create();
                mAlertDialog.setCanceledOnTouchOutside(false);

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

                // Actions appear only for level "15". Traced: dtlstat "4" hides pending but shows
                // done; "3" or "12" hide both; any other value shows both. Every other level sees
                // neither.
                if (controller.getPersonLvl().equals("15")) {
                    if (!itemList.get(pos).getDtlstat().equals("4")) {
                        pendingLayout.setVisibility(View.VISIBLE);
                    } else {
                        pendingLayout.setVisibility(View.GONE);
                    }
                    if (!itemList.get(pos).getDtlstat().equals("12") &&
                            !itemList.get(pos).getDtlstat().equals("3")) {
                        doneLayout.setVisibility(View.VISIBLE);
                    } else {
                        doneLayout.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.GONE);
                    }

                } else {
                    doneLayout.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                }

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });

                // Each number works as a dial link; an empty string shows a toast instead of
                // opening the dialer.
                cmob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getCmob().equals("")){
                            callMobile(itemList.get(pos).getCmob());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                mob2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getMob2().equals("")){
                            callMobile(itemList.get(pos).getMob2());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                techmob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getTechmob().equals("")){
                            callMobile(itemList.get(pos).getTechmob());
                        }else{
                            Toast.makeText(c, "No Number Found", Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // Passes the call id and customer mobile as extras to the done screen, then closes
                // this dialog; the row stays in the list.
                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(c, ActivityDoneCall.class);
                        intent.putExtra("call_id", itemList.get(position).getCall_id());
                        intent.putExtra("cmob", itemList.get(position).getCmob());
                        c.startActivity(intent);
                        mAlertDialog.dismiss();
                    }
                });

                // This dialog closes before the pending form opens, so only one dialog is on
                // screen; position is passed on so a successful submit can remove this row.
                pendingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                        openPendingDialog(itemList.get(pos).getCall_id(),controller.getPersonUsername(),
                                itemList.get(position).getCmob(), position);
                    }
                });

                mAlertDialog.show();

                // After show, the window is resized to 90% of display width and 80% of display
                // height: a 1080x1920 display gives 972x1536. The cast requires c to be an
                // Activity.
                final DisplayMetrics dm = new DisplayMetrics();
                ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int displayWidth = dm.widthPixels;
                int displayHeight = dm.heightPixels;
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(mAlertDialog.getWindow().getAttributes());
                int dialogWindowWidth = (int) (displayWidth * 0.90f);
                int dialogWindowHeight = (int) (displayHeight * 0.8f);
                layoutParams.width = dialogWindowWidth;
                layoutParams.height = dialogWindowHeight;
                mAlertDialog.getWindow().setAttributes(layoutParams);


            }
        });
    }

    /**
     * Posts the call id to the view-status URL. On any successful HTTP response it paints the
     * given row the viewed colour without reading the body. On a network error it only hides the
     * HUD, so the colour stays as it was.
     */
    private void updateViewStat(final String call_id, final RelativeLayout content) {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_UPDATE_VIEW_STAT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        //hiding the progressbar after completion
                        Log.d("Response",response);
                        hud.dismiss();
                        content.setBackgroundColor(c.getResources().getColor(R.color.viewed));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //dismiss the progressbar
                        hud.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("call_id",call_id);
                return params;
            }
        };

        //adding our stringrequest to queue
        RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the pending form for one call and submits it. The server reply must be JSON with a
     * boolean "error": false closes the form, shows success and removes the row at position; true
     * shows the reply's "message" and keeps the form open.
     */
    private void openPendingDialog(final String callid, final String uid, final String cmob, final int position) {
        final LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = li.inflate(R.layout.layout_pending, null);

        TextView closeBtn = mView.findViewById(R.id.closeBtn);
        TextView submitBtn = mView.findViewById(R.id.submitBtn);
        final EditText remark = mView.findViewById(R.id.remark);

        final EditText model = mView.findViewById(R.id.model);
        final EditText serial = mView.findViewById(R.id.serial);


        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(c,R.style.CustomDialog);
        alertDialogBuilderUserInput.setView(mView);
        alertDialogBuilderUserInput.setCancelable(true);
        final AlertDialog mAlertDialog = alertDialogBuilderUserInput.create();
        mAlertDialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input made only of spaces counts as empty.
                final String sremark = remark.getText().toString().trim();
                final String smodel = model.getText().toString().trim();
                final String sserial = serial.getText().toString().trim();


                // Remark is checked before model, so only the first missing one gets an error per
                // tap; serial may be left empty.
                if (sremark.equals("")){
                    remark.setError("Please enter remark");
                }else if (smodel.equals("")){
                    model.setError("Please enter model");
                }else {
                    // Shown before queueing, and both listeners dismiss it, so it covers the whole
                    // round trip.
                    hud.show();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PENDING,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    //hiding the progressbar after completion
                                    Log.d("Response", response);

                                    hud.dismiss();

                                    try {
                                        JSONObject jsonResponse = new JSONObject(response);
                                        boolean error = jsonResponse.getBoolean("error");

                                        if (!error){
                                            mAlertDialog.dismiss();
                                            ShowErrorDialog.showSuccess(c,"Success","This call has been successfully moved to pending");
                                            removeAt(position);
                                        }else {
                                            ShowErrorDialog.showError(c,"Oops...",jsonResponse.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(c,"Oops...",e.getMessage());
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    //dismiss the progressbar
                                    hud.dismiss();
                                    ShowErrorDialog.showError(c,"Oops...",error.getMessage());
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();

                            params.put("remark", sremark);
                            params.put("call_id", callid);
                            // tech_mob carries the uid argument, which the detail dialog takes
                            // from the stored person username.
                            params.put("tech_mob", uid);
                            params.put("cmob", cmob);
                            params.put("model", smodel);
                            params.put("serial", sserial);

                            return params;
                        }
                    };

                    //adding our stringrequest to queue
                    RequestHandler.getInstance(c).addToRequestQueue(stringRequest);
                }
            }
        });

        // Sized the same way as the detail dialog, 90% by 80% of the display, and again needs c to
        // be an Activity.
        mAlertDialog.show();
        final DisplayMetrics dm = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mAlertDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.90f);
        int dialogWindowHeight = (int) (displayHeight * 0.8f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        mAlertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Removes the row and notifies RecyclerView; the range change makes the following rows rebind
     * so their positions match. For example, removing index 1 from 3 items leaves 2 and notifies a
     * change from index 1 for 2 items. When the list becomes empty, the host's recycler is hidden
     * and its no-data view shown, which requires c to be ActivityTechnicianCallStatus.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemList.size());
        if (itemList.size() < 1){
            ((ActivityTechnicianCallStatus) c).recyclerProject.setVisibility(View.GONE);
            ((ActivityTechnicianCallStatus) c).noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds one row's number, brand-category line, status and background container, and forwards a
     * tap on the row to the listener set during binding, with the current layout position.
     */
    public class HolderCallStatus extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemClickListener itemClickListener;

        public TextView callno, brandcat, stat;
        public RelativeLayout content;

        public HolderCallStatus(View itemView) {
            super(itemView);

            callno = itemView.findViewById(R.id.callno);
            brandcat = itemView.findViewById(R.id.brandcat);
            stat = itemView.findViewById(R.id.stat);
            content = itemView.findViewById(R.id.content);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic) {
            this.itemClickListener = ic;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    public void callMobile(String phone) {
        Intent myIntent= new Intent(Intent.ACTION_DIAL);
        myIntent.setData(Uri.parse("tel:"+phone));
        c.startActivity(myIntent);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position returns its own view type, so a holder built for one position is only reused
     * for that same position, and each distinct position gets a newly inflated holder.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }
}
