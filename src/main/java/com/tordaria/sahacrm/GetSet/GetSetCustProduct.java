/*
 * Holds one record of thirteen String fields, each exposed only through a getter and setter pair
 * with no checks or conversion. The default constructor leaves every field null until its setter
 * is called. The accessors appear in a different order from the fields, but each one reads or
 * writes only its own field.
 */
package com.tordaria.sahacrm.GetSet;

public class GetSetCustProduct {
    private String branch_nm;
    private String brand;
    private String brand_nm;
    private String brncd;
    private String cat;
    private String cat_nm;
    private String machine_typ;
    private String model;
    private String product_sl;
    private String remark;
    private String serial_no;
    private String warranty_type_nm;
    private String warranty_type_val;

    public String getBrncd() {
        return brncd;
    }

    public void setBrncd(String brncd) {
        this.brncd = brncd;
    }

    public String getProduct_sl() {
        return product_sl;
    }

    public void setProduct_sl(String product_sl) {
        this.product_sl = product_sl;
    }

    public String getBranch_nm() {
        return branch_nm;
    }

    public void setBranch_nm(String branch_nm) {
        this.branch_nm = branch_nm;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getCat_nm() {
        return cat_nm;
    }

    public void setCat_nm(String cat_nm) {
        this.cat_nm = cat_nm;
    }

    public String getMachine_typ() {
        return machine_typ;
    }

    public void setMachine_typ(String machine_typ) {
        this.machine_typ = machine_typ;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand_nm() {
        return brand_nm;
    }

    public void setBrand_nm(String brand_nm) {
        this.brand_nm = brand_nm;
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

    /**
     * warranty_type_val and warranty_type_nm are two independent fields; nothing here keeps them
     * consistent with each other.
     */
    public String getWarranty_type_val() {
        return warranty_type_val;
    }

    public void setWarranty_type_val(String warranty_type_val) {
        this.warranty_type_val = warranty_type_val;
    }

    public String getWarranty_type_nm() {
        return warranty_type_nm;
    }

    public void setWarranty_type_nm(String warranty_type_nm) {
        this.warranty_type_nm = warranty_type_nm;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
