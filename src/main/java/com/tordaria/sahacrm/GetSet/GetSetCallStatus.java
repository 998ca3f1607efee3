/*
 * Holds one record of twenty-one String fields, each with a getter and setter pair and no other
 * logic. There is no constructor beyond the default, so every field reads as null until its setter
 * runs. Setters store whatever reference they receive, null included, without checks, and getters
 * return it unchanged. Because Strings are immutable, a caller cannot alter a stored value through
 * the reference a getter returns.
 */
package com.tordaria.sahacrm.GetSet;

public class GetSetCallStatus {
    private String mob2;
    private String vstat;
    private String remark;
    private String techname;
    private String techmob;
    private String dtlstat;
    private String cust_nm;
    private String caddr;
    /**
     * brandsl and brand_nm share one declaration, as do catsl and catnm on the next line; each
     * still has its own accessor pair.
     */
    private String brandsl, brand_nm;
    private String catsl, catnm;
    private String w_type;
    private String model;
    private String serial_no;
    private String call_type;
    private String pdt;
    private String call_id;
    private String cnm;
    private String cmob;
    private String stat;

    /**
     * Every accessor below follows the same shape: the getter returns the field as stored, and the
     * setter overwrites it with no validation or trimming.
     */
    public String getMob2() {
        return mob2;
    }

    public void setMob2(String mob2) {
        this.mob2 = mob2;
    }

    public String getVstat() {
        return vstat;
    }

    public void setVstat(String vstat) {
        this.vstat = vstat;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getDtlstat() {
        return dtlstat;
    }

    public void setDtlstat(String dtlstat) {
        this.dtlstat = dtlstat;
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

    public String getBrandsl() {
        return brandsl;
    }

    public void setBrandsl(String brandsl) {
        this.brandsl = brandsl;
    }

    public String getBrand_nm() {
        return brand_nm;
    }

    public void setBrand_nm(String brand_nm) {
        this.brand_nm = brand_nm;
    }

    public String getCatsl() {
        return catsl;
    }

    public void setCatsl(String catsl) {
        this.catsl = catsl;
    }

    public String getCatnm() {
        return catnm;
    }

    public void setCatnm(String catnm) {
        this.catnm = catnm;
    }

    public String getW_type() {
        return w_type;
    }

    public void setW_type(String w_type) {
        this.w_type = w_type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial_no() {
        return serial_no;
    }

    public void setSerial_no(String serial_no) {
        this.serial_no = serial_no;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public String getPdt() {
        return pdt;
    }

    public void setPdt(String pdt) {
        this.pdt = pdt;
    }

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

    public String getCmob() {
        return cmob;
    }

    public void setCmob(String cmob) {
        this.cmob = cmob;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
