/*
 * Plain holder for one brand's sl, name and image strings; each field stays null until its setter
 * runs.
 */
package com.tordaria.sahacrm.GetSet;

public class GetSetBrand {
    private String sl, name, image;

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
