/*
 * Lists allocated service calls and drives each call's workflow from its row. A bound row shows
 * the call number, the customer name and mobile, the status, and a viewed or not-viewed
 * background. Tapping a row posts a view-status update and opens a details dialog whose product
 * list comes from AdapterProduct. Done and Pending buttons, shown by person level and the
 * adapter's type string, open a remark dialog that posts to the done or pending endpoint and
 * removes the row on a success reply. One progress overlay serves every request, the item list is
 * the caller's own list, and the context must be an Activity.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated.adapter;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tordaria.sahacrm.R;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.ActivityNewAllocatedList;
import com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo.GetSetAllocatedCall;
import com.tordaria.sahacrm.UtilHelper.DBController;
import com.tordaria.sahacrm.UtilHelper.ItemClickListener;
import com.tordaria.sahacrm.UtilHelper.RequestHandler;
import com.tordaria.sahacrm.UtilHelper.ShowErrorDialog;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over the caller's list of GetSetAllocatedCall items; within this class, removeAt is the
 * only method that changes that list.
 */
public class AdapterAllocatedCall extends RecyclerView.Adapter<AdapterAllocatedCall.HolderCallStatus> {

    /**
     * Row holder that caches the row's views and forwards a tap on the row to the
     * ItemClickListener set during the latest bind, passing the current layout position.
     */
    public class HolderCallStatus extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView callno, brandcat,stat;
        public RelativeLayout content;

        /**
         * Replaced on every bind, so a reused holder reports to the listener for the call it
         * currently shows; it is set before the row can be tapped.
         */
        public ItemClickListener itemClickListener;

        public HolderCallStatus(View v) {
            super(v);

            callno = v.findViewById(R.id.callno);
            brandcat = v.findViewById(R.id.brandcat);
            stat = v.findViewById(R.id.stat);
            content = v.findViewById(R.id.content);

            // Listens on the whole row view rather than on one child, so a tap anywhere on the row
            // counts.
            v.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's position in the latest layout pass, which can
            // differ from the position captured at bind time while item changes are pending.
            itemClickListener.onItemClick(view,getLayoutPosition());
        }
    }

    Context context;
    ArrayList<GetSetAllocatedCall> itemList;
    /**
     * Local store queried for the person level, which decides whether Done and Pending are
     * offered, and for the username that is sent as tech_mob.
     */
    DBController controller;
    /**
     * Mode string supplied by the creator: "3" hides both action buttons, "2" shows only Done, and
     * it is also handed to each AdapterProduct.
     */
    String type;
    /**
     * One non-cancellable spinner shared by the view-status, pending and done requests; each
     * request shows it and dismisses it in both its success listener and its error listener.
     */
    private KProgressHUD hud;

    /**
     * Keeps the given list by reference, so removals made by removeAt are seen by whoever passed
     * it in. The overlay is built once here with a half-dim backdrop.
     */
    public AdapterAllocatedCall(Context context, ArrayList<GetSetAllocatedCall> itemList, String type){
        this.context = context;
        this.itemList=itemList;
        controller = new DBController(context);
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setDimAmount(0.5f);
        this.type = type;
    }

    @NonNull
    @Override
    public HolderCallStatus onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used: every row inflates the same layout. Because no parent is passed,
        // the layout manager supplies the row's layout parameters.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_status, null);

        HolderCallStatus rcv = new HolderCallStatus(itemLayoutView);
        return rcv;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final HolderCallStatus holder, final int position) {

        holder.callno.setText("# "+itemList.get(position).getCall_id());
        holder.brandcat.setText(itemList.get(position).getCust_nm()+" - ("+itemList.get(position).getCmob()+")");
        holder.stat.setText(itemList.get(position).getStat());

        // Only the exact string "1" counts as viewed; any other value, including an empty one,
        // gets the not-viewed colour. Both branches set a colour so that a reused holder never
        // keeps an earlier background.
        if (itemList.get(position).getVstat().equals("1")){
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.viewed));
        }else {
            holder.content.setBackgroundColor(context.getResources().getColor(R.color.notviewed));
        }

        // A fresh listener is attached on every bind. It captures this bind's position, and it
        // also receives pos, the row's layout position at tap time; the code below reads from
        // both.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.item_new_allocated_details, null);

                final TextView closeBtn = dialogLayout.findViewById(R.id.closeBtn);
                TextView doneBtn= dialogLayout.findViewById(R.id.doneBtn);
                TextView pendingBtn = dialogLayout.findViewById(R.id.pendingBtn);

                TextView title = dialogLayout.findViewById(R.id.title);

                TextView cnm = dialogLayout.findViewById(R.id.cnm);
                TextView cmob = dialogLayout.findViewById(R.id.cmob);
                TextView mob2 = dialogLayout.findViewById(R.id.mob2);
                TextView caddr = dialogLayout.findViewById(R.id.caddr);
                TextView stat = dialogLayout.findViewById(R.id.stat);
                TextView techname = dialogLayout.findViewById(R.id.techname);
                TextView techmob = dialogLayout.findViewById(R.id.techmob);
                TextView remark = dialogLayout.findViewById(R.id.remark);

                RecyclerView recyclerView = dialogLayout.findViewById(R.id.recyclerView);
                LinearLayout pendingLayout = dialogLayout.findViewById(R.id.pendingLayout);
                LinearLayout doneLayout = dialogLayout.findViewById(R.id.doneLayout);

                // Nested scrolling is turned off so this list does not take part in nested
                // scrolling with a scrolling parent in the dialog layout; it shows as a vertical
                // list with dividers.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

                // Opening the details also posts the view update for the call at the bind-time
                // position. Its success handler recolours this holder's row, whether or not the
                // dialog is still open.
                updateViewStat(itemList.get(position).getCall_id(), holder.content);

                // Back may close the dialog, but taps outside it are ignored; the close button
                // dismisses it explicitly.
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog);
                builder.setView(dialogLayout);
                builder.setCancelable(true);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // The product adapter receives the dialog itself and the type string, along with
                // the selected call and that call's product details.
                recyclerView.setAdapter(new AdapterProduct(context,itemList.get(pos).getProduct_details(), itemList.get(pos),dialog,type));

                title.setText(itemList.get(pos).getCall_id());
                cnm.setText(itemList.get(pos).getCust_nm());
                cmob.setText(itemList.get(pos).getCmob());
                mob2.setText(itemList.get(pos).getMob2());
                caddr.setText(itemList.get(pos).getCaddr());
                stat.setText(itemList.get(pos).getStat());
                techname.setText(itemList.get(pos).getTechname());
                techmob.setText(itemList.get(pos).getTechmob());
                remark.setText(itemList.get(pos).getRemark());

                // Visibility is set in three passes, and each pass can override the last: person
                // level first, then type "3", then type "2". At level "15", detail status "4"
                // shows only Done, "12" or "3" hides both, and any other status shows both; any
                // other level hides both. Example: level "15", status "12" and type "2" end with
                // Done visible and Pending hidden, because the last pass wins.
                if (controller.getPersonLvl().equals("15")){
                    if (itemList.get(pos).getDtlstat().equals("4")){
                        pendingLayout.setVisibility(View.GONE);
                    }else {
                        pendingLayout.setVisibility(View.VISIBLE);
                    }

                    if (itemList.get(pos).getDtlstat().equals("12")||itemList.get(pos).getDtlstat().equals("3")){
                        doneLayout.setVisibility(View.GONE);
                        pendingLayout.setVisibility(View.GONE);
                    }else {
                        doneLayout.setVisibility(View.VISIBLE);
                    }

                }else {
                    doneLayout.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                }

                if (type.equals("3")){
                    doneLayout.setVisibility(View.GONE);
                    pendingLayout.setVisibility(View.GONE);
                }


                // Type "2" is applied last, so it shows Done even where the person level or the
                // detail status hid it above.
                if (type.equals("2")){
                    doneLayout.setVisibility(View.VISIBLE);
                    pendingLayout.setVisibility(View.GONE);
                }

                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // A tapped number opens the dialler only when the stored value is non-empty; an
                // empty string shows a toast instead. The number is read from the list at tap
                // time, using the layout position.
                cmob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getCmob().equals("")) {
                            callMobile(itemList.get(pos).getCmob());
                        }else {
                            Toast.makeText(context, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                mob2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getMob2().equals("")) {
                            callMobile(itemList.get(pos).getMob2());
                        }else {
                            Toast.makeText(context, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The technician's number follows the same empty-string rule as the two customer
                // numbers.
                techmob.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemList.get(pos).getTechmob().equals("")) {
                            callMobile(itemList.get(pos).getTechmob());
                        }else {
                            Toast.makeText(context, "No Number Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                doneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The details dialog is closed before the remark dialog opens. Flow 1
                        // selects done. The call id comes from the tap-time position, while the
                        // customer mobile and the position later passed to removeAt come from the
                        // bind-time position.
                        dialog.dismiss();
                        openNewDonePendingDialog(1, itemList.get(pos).getCall_id(), controller.getPersonUsername(), itemList.get(position).getCmob(), position);
                    }
                });

                pendingBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Same as Done but with flow 2, which posts to the pending endpoint on
                        // submit.
                        openNewDonePendingDialog(2, itemList.get(pos).getCall_id(), controller.getPersonUsername(), itemList.get(position).getCmob(), position);
                    }
                });

                // The window is resized after show() rather than through the builder. The cast
                // below needs the adapter's context to be an Activity.
                dialog.show();


                // Size the dialog to 90% of the screen width and 80% of its height
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                // Copying the current attributes first keeps every other window attribute the
                // dialog already has; only width and height are replaced.
                wlp.copyFrom(dialog.getWindow().getAttributes());
                // The float product is truncated toward zero: a 1081 x 2341 pixel display gives
                // 972 x 1872.
                wlp.width = (int) (width * 0.9f);
                wlp.height = (int) (height * 0.8f);

                dialog.getWindow().setAttributes(wlp);

            }
        });

    }

    // Marks the call as viewed on the server and recolours the row
    private void updateViewStat(final String call_id, final RelativeLayout content) {

        // The overlay blocks input until the request answers. On success the row turns the viewed
        // colour whatever the response body says. On a network error or an error status, only the
        // overlay is dismissed and the row keeps its colour.
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_UPDATE_VIEW_STAT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Response", response);
                        hud.dismiss();

                        content.setBackgroundColor(context.getResources().getColor(R.color.viewed));

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the call id is sent, as a form parameter of the POST body.
                params.put("call_id", call_id);

                return params;
            }
        };
        RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Remark dialog for the pending flow that also asks for model and serial. callid, uid and cmob
     * go into the request unchanged, and position is the row removed on success.
     */
    private void openPendingDialog(final String callid, final String uid, final String cmob, final int position) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.layout_pending, null);
        final TextView closeBtn = dialogLayout.findViewById(R.id.closeBtn);
        final TextView submitBtn = dialogLayout.findViewById(R.id.submitBtn);
        final EditText remark =dialogLayout.findViewById(R.id.remark);
        final EditText model =dialogLayout.findViewById(R.id.model);
        final EditText serial =dialogLayout.findViewById(R.id.serial);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog);
        builder.setView(dialogLayout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String sremark = remark.getText().toString().trim();
                final String smodel = model.getText().toString().trim();
                final String sserial = serial.getText().toString().trim();

                // The remark is checked before the model, so when both are empty only the remark
                // field shows an error. The serial may be left empty and is then sent as an empty
                // string.
                if (sremark.equals("")){
                    remark.setError("Please enter remark");
                }else if (smodel.equals("")){
                    model.setError("Please enter model");
                }else {

                    // Submitting does not close the dialog. It stays open until a success reply,
                    // so the user can correct the input and submit again after an error.
                    hud.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PENDING,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.d("Response", response);
                                    hud.dismiss();

                                    try {
                                        JSONObject object = new JSONObject(response);

                                        // The body must be a JSON object with a boolean error
                                        // field, and false means success. A missing field or a
                                        // non-JSON body throws JSONException, and its message is
                                        // shown instead.
                                        if (!object.getBoolean("error")) {

                                            dialog.dismiss();

                                            ShowErrorDialog.showSuccess(context,"Success","This call has been successfully moved to pending");

                                            // Removal happens after the success dialog is shown
                                            // and uses the position fixed when the row was bound,
                                            // so it assumes the list has not shifted since then.
                                            removeAt(position);

                                        } else {

                                            ShowErrorDialog.showError(context,"Oops...",object.getString("message"));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(context,"Oops...",e.getMessage());
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hud.dismiss();
                                    // Network failures and error HTTP statuses land here, and the
                                    // dialog stays open for another attempt.
                                    ShowErrorDialog.showError(context,"Oops...",error.getMessage());
                                }
                            })
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("remark", sremark);
                            params.put("call_id", callid);
                            // uid is sent under the tech_mob key.
                            params.put("tech_mob", uid);
                            params.put("cmob", cmob);
                            params.put("model", smodel);
                            params.put("serial", sserial);

                            return params;
                        }
                    };
                    RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
                }
            }
        });

        dialog.show();


        // Size the dialog to 90% of the screen width and 80% of its height
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(dialog.getWindow().getAttributes());
        wlp.width = (int) (width * 0.9f);
        wlp.height = (int) (height * 0.8f);

        dialog.getWindow().setAttributes(wlp);

    }

    /**
     * The int type parameter hides the adapter's String type field inside this method. Callers in
     * this adapter pass only 1, meaning done, and 2, meaning pending. The title reads DONE only
     * for 1, while submission takes the pending path only for 2; every other value takes the done
     * path.
     */
    private void openNewDonePendingDialog(final int type, final String callid, final String uid, final String cmob, final int position) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.layout_new_done_pending, null);
        final TextView closeBtn = dialogLayout.findViewById(R.id.closeBtn);
        final TextView submitBtn = dialogLayout.findViewById(R.id.submitBtn);
        TextView title = dialogLayout.findViewById(R.id.title);
        if (type == 1){
            title.setText("DONE");
        }else {
            title.setText("PENDING");
        }
        final EditText remark =dialogLayout.findViewById(R.id.remark);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialog);
        builder.setView(dialogLayout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String sremark = remark.getText().toString().trim();

                // An empty trimmed remark blocks submission in both flows, so a remark of only
                // whitespace counts as empty.
                if (sremark.equals("")){
                    remark.setError("Please enter remark");
                }else if (type == 2){
                    hud.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_PENDING,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.d("Response", response);
                                    hud.dismiss();

                                    try {
                                        JSONObject object = new JSONObject(response);

                                        if (!object.getBoolean("error")) {

                                            dialog.dismiss();

                                            ShowErrorDialog.showSuccess(context,"Success","This call has been successfully moved to pending");

                                            removeAt(position);

                                        } else {

                                            ShowErrorDialog.showError(context,"Oops...",object.getString("message"));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(context,"Oops...",e.getMessage());
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hud.dismiss();
                                    ShowErrorDialog.showError(context,"Oops...",error.getMessage());
                                }
                            })
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("remark", sremark);
                            params.put("call_id", callid);
                            params.put("tech_mob", uid);
                            params.put("cmob", cmob);

                            return params;
                        }
                    };
                    RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
                }else {
                    // Done flow: sends the same fields as the pending flow, but to the done
                    // endpoint and with the remark under the remk key instead of remark.
                    hud.show();

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlConstants.URL_CALL_DONE,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.d("Response", response);
                                    hud.dismiss();

                                    try {
                                        JSONObject object = new JSONObject(response);

                                        if (!object.getBoolean("error")) {

                                            dialog.dismiss();

                                            ShowErrorDialog.showSuccess(context,"Success","Call done successfully");

                                            // A successful done reply removes the row in the same
                                            // way as the pending path, at the position captured
                                            // when the row was bound.
                                            removeAt(position);

                                        } else {

                                            ShowErrorDialog.showError(context,"Oops...",object.getString("message"));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ShowErrorDialog.showError(context,"Oops...",e.getMessage());
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hud.dismiss();
                                    ShowErrorDialog.showError(context,"Oops...",error.getMessage());
                                }
                            })
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("remk", sremark);
                            params.put("call_id", callid);
                            params.put("tech_mob", uid);
                            params.put("cmob", cmob);

                            return params;
                        }
                    };
                    RequestHandler.getInstance(context).addToRequestQueue(stringRequest);
                }
            }
        });

        dialog.show();


        // Size the dialog to 90% of the screen width and 80% of its height
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // requireNonNull turns a missing dialog window into an immediate NullPointerException here
        // rather than at the later setAttributes call.
        wlp.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        wlp.width = (int) (width * 0.9f);
        wlp.height = (int) (height * 0.8f);

        dialog.getWindow().setAttributes(wlp);

    }

    /**
     * Drops the item from the shared list and notifies the RecyclerView. The range change rebinds
     * rows from position onward, which matters because each row's listener captured its bind-time
     * position. Removing index 1 of 5 moves the old rows 2 to 4 to indices 1 to 3, and rebinding
     * gives their listeners the new indices. position must be within the list, or remove throws
     * IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemList.size());

        // When the last call is removed, the host's list is hidden and its no-data view is shown.
        // This cast needs the context to be an ActivityNewAllocatedList.
        if (itemList.size() < 1) {
            ((ActivityNewAllocatedList) context).recyclerProject.setVisibility(View.GONE);
            ((ActivityNewAllocatedList) context).noData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts straight from the shared list, so removals made by removeAt are reflected at
        // once.
        return itemList.size();
    }

    public void callMobile(String mob) {
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call, so
        // no call permission is needed. The number is used as given after the tel: prefix.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        Uri uri = Uri.parse("tel:" + mob);
        callIntent.setData(uri);
        context.startActivity(callIntent);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when a row above it is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and RecyclerView reuses a holder only for an item
        // of the same type, so a holder is not shared between positions. onCreateViewHolder still
        // inflates the same layout for every type.
        return position;
    }

}
