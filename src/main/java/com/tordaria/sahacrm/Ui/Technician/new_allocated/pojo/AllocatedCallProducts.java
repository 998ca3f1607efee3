/*
 * Plain holder for one product line of a service call. ActivityNewDone fills it from a
 * "product_details" JSON entry, one setter per key, and AdapterProduct reads it to build a row.
 * Every field is a String, including the ones that look numeric.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated.pojo;

public class AllocatedCallProducts {

    /**
     * AdapterProduct sends this as the "sl" extra to select the product on the update screen.
     */
    private String call_det_sl;
    private String brandsl;
    /**
     * AdapterProduct joins brand_nm and catnm as "brand - category" for the row title.
     */
    private String brand_nm;
    private String catsl;
    private String catnm;
    private String w_type;
    /**
     * The adapter shows model and serial_no only when both are non-empty, so an empty value in
     * either hides both.
     */
    private String model;
    private String serial_no;
    /**
     * Displayed together with w_type after "TYPE: ".
     */
    private String call_type;
    private String pdt;

    public String getCall_det_sl() {
        return call_det_sl;
    }

    public void setCall_det_sl(String call_det_sl) {
        this.call_det_sl = call_det_sl;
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
}
