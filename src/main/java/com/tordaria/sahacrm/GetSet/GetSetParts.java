/*
 * Holds one part row for AdapterParts, which shows seven of these values as labelled text and
 * sends sl as the "sl" POST parameter when the part is received.
 */
package com.tordaria.sahacrm.GetSet;

public class GetSetParts {
    /**
     * All eight fields are Strings, quantity included, so AdapterParts shows the text as set
     * without number formatting; each field is null until its setter runs.
     */
    private String cat, brand_nm, pnm, mdlno, part_code, quantity, sl, date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getBrand_nm() {
        return brand_nm;
    }

    public void setBrand_nm(String brand_nm) {
        this.brand_nm = brand_nm;
    }

    public String getPnm() {
        return pnm;
    }

    public void setPnm(String pnm) {
        this.pnm = pnm;
    }

    public String getMdlno() {
        return mdlno;
    }

    public void setMdlno(String mdlno) {
        this.mdlno = mdlno;
    }

    public String getPart_code() {
        return part_code;
    }

    public void setPart_code(String part_code) {
        this.part_code = part_code;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
