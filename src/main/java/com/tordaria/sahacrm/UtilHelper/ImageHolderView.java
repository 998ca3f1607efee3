/*
 * The banner widget calls createView and then updateUI for a position; updateUI loads into the
 * ImageView that createView stored, so that call must come first.
 */
package com.tordaria.sahacrm.UtilHelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.freegeek.android.materialbanner.holder.Holder;
import com.squareup.picasso.Picasso;
import com.tordaria.sahacrm.GetSet.GetSetBannerData;

//one banner page: an image loaded from the banner's url
public class ImageHolderView implements Holder<GetSetBannerData> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, GetSetBannerData data) {
        Picasso.get().load(data.getImg()).into(imageView);
    }
}
