/*
 * Holds one banner's image location, which ImageHolderView hands to Picasso.
 */
package com.tordaria.sahacrm.GetSet;

public class GetSetBannerData {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
