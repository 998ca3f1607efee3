/*
 * Holds one service call: customer and contact fields, status fields, technician details and the
 * call's product list. It implements Parcelable so it can ride in an Intent, as AdapterProduct
 * does with the "data" extra. The parcel carries the thirteen string fields in one fixed order.
 * product_details is not part of the parcel, so an instance rebuilt through CREATOR has a null
 * product list. ActivityNewDone builds instances with the no-argument constructor and the setters,
 * one per JSON key.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GetSetAllocatedCall implements Parcelable {

    private String call_id;
    private String cnm;
    private String cust_nm;
    private String caddr;
    private String cmob;
    private String mob2;
    private String stat;
    private String dtlstat;
    /**
     * ActivityNewDone fills techname from the JSON key "technm" and techmob from "techcnt", so
     * these names differ from the server's.
     */
    private String techname;
    private String techmob;
    private String remark;
    private String vstat;
    /**
     * Set after the product list has been parsed, from the "done_stat" key.
     */
    private String done_stat;
    /**
     * Only this field is left out of writeToParcel and the Parcel constructor.
     */
    private ArrayList<AllocatedCallProducts> product_details;


    /**
     * Used when building from JSON; all fields stay null until their setters run.
     */
    public GetSetAllocatedCall() {
    }

    /**
     * Reads must match writeToParcel one for one and in the same order, because a Parcel has no
     * field names. A field added to one side but not the other shifts every value after it.
     */
    protected GetSetAllocatedCall(Parcel in) {
        call_id = in.readString();
        cnm = in.readString();
        cust_nm = in.readString();
        caddr = in.readString();
        cmob = in.readString();
        mob2 = in.readString();
        stat = in.readString();
        dtlstat = in.readString();
        techname = in.readString();
        techmob = in.readString();
        remark = in.readString();
        vstat = in.readString();
        done_stat = in.readString();
    }

    /**
     * Write order is the contract that the Parcel constructor reads back: call_id first, done_stat
     * last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(call_id);
        dest.writeString(cnm);
        dest.writeString(cust_nm);
        dest.writeString(caddr);
        dest.writeString(cmob);
        dest.writeString(mob2);
        dest.writeString(stat);
        dest.writeString(dtlstat);
        dest.writeString(techname);
        dest.writeString(techmob);
        dest.writeString(remark);
        dest.writeString(vstat);
        dest.writeString(done_stat);
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from a parcel. newArray
     * supplies typed arrays for parcelled arrays.
     */
    public static final Creator<GetSetAllocatedCall> CREATOR = new Creator<GetSetAllocatedCall>() {
        @Override
        public GetSetAllocatedCall createFromParcel(Parcel in) {
            return new GetSetAllocatedCall(in);
        }

        @Override
        public GetSetAllocatedCall[] newArray(int size) {
            return new GetSetAllocatedCall[size];
        }
    };

    public String getCall_id() {
        return call_id;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public String getCnm() {
        return cnm;
    }

    public void setCnm(String cnm) {
        this.cnm = cnm;
    }

    public String getCust_nm() {
        return cust_nm;
    }

    public void setCust_nm(String cust_nm) {
        this.cust_nm = cust_nm;
    }

    public String getCaddr() {
        return caddr;
    }

    public void setCaddr(String caddr) {
        this.caddr = caddr;
    }

    public String getCmob() {
        return cmob;
    }

    public void setCmob(String cmob) {
        this.cmob = cmob;
    }

    public String getMob2() {
        return mob2;
    }

    public void setMob2(String mob2) {
        this.mob2 = mob2;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getDtlstat() {
        return dtlstat;
    }

    public void setDtlstat(String dtlstat) {
        this.dtlstat = dtlstat;
    }

    public String getTechname() {
        return techname;
    }

    public void setTechname(String techname) {
        this.techname = techname;
    }

    public String getTechmob() {
        return techmob;
    }

    public void setTechmob(String techmob) {
        this.techmob = techmob;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVstat() {
        return vstat;
    }

    public void setVstat(String vstat) {
        this.vstat = vstat;
    }

    public String getDone_stat() {
        return done_stat;
    }

    public void setDone_stat(String done_stat) {
        this.done_stat = done_stat;
    }

    public ArrayList<AllocatedCallProducts> getProduct_details() {
        return product_details;
    }

    public void setProduct_details(ArrayList<AllocatedCallProducts> product_details) {
        this.product_details = product_details;
    }
}
