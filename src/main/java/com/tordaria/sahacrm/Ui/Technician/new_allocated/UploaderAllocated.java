/*
 * Carries a technician's update of one product on an allocated call and hands it to
 * MultipartUploader, which posts it to the product details update URL. Two photos travel as file1
 * and file2; either may be an empty string, and that part is then sent as empty text. Every field
 * is assigned before upload runs, because addParts reads them on the background thread.
 */
package com.tordaria.sahacrm.Ui.Technician.new_allocated;

import android.content.Context;

import com.tordaria.sahacrm.UtilHelper.AndroidMultiPartEntity;
import com.tordaria.sahacrm.UtilHelper.MultipartUploader;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.io.IOException;

import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a technician's update of one product of an allocated call, with up to two photos, as one
 * multipart POST; the upload starts from the constructor.
 */
public class UploaderAllocated extends MultipartUploader {

    String call_id, tech_mob, cmob, sModel, sSerial, sPurchase, sWarranty, brand, mtyp, sProduct, sCallType;
    /**
     * Nothing in these parts comes from the local database; the technician's mobile arrives from
     * the caller as tech_mob.
     */
    String pic_path1, pic_path2, sl;

    public UploaderAllocated(Context context, String call_id, String tech_mob, String cmob, String sModel,
                             String sSerial, String sPurchase, String sWarranty, String brand, String mtyp,
                             String sProduct, String sCallType, String pic_path1, String pic_path2, String sl) {
        super(context, UrlConstants.URL_PRODUCT_DETAILS_UPDATE);
        this.call_id = call_id;
        this.tech_mob = tech_mob;
        this.cmob = cmob;
        this.sModel = sModel;
        this.sSerial = sSerial;
        this.sPurchase = sPurchase;
        this.sWarranty = sWarranty;
        this.brand = brand;
        this.mtyp = mtyp;
        this.sProduct = sProduct;
        this.sCallType = sCallType;
        this.pic_path1 = pic_path1;
        this.pic_path2 = pic_path2;
        this.sl = sl;
        // Runs last, so all fourteen fields are assigned before the background task reads them.
        upload();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void addParts(AndroidMultiPartEntity entity) throws IOException {
        addFile(entity, "file1", pic_path1);
        addFile(entity, "file2", pic_path2);
        entity.addPart("call_id", new StringBody(call_id));
        entity.addPart("sl", new StringBody(sl));
        entity.addPart("tech_mob", new StringBody(tech_mob));
        entity.addPart("cmob", new StringBody(cmob));
        entity.addPart("model", new StringBody(sModel));
        entity.addPart("serial_no", new StringBody(sSerial));
        entity.addPart("pdt", new StringBody(sPurchase));
        entity.addPart("w_type", new StringBody(sWarranty));
        entity.addPart("brand", new StringBody(brand));
        entity.addPart("mtyp", new StringBody(mtyp));
        // The product argument is sent under the name "cat", the same part name the docket
        // uploaders use for the category.
        entity.addPart("cat", new StringBody(sProduct));
        entity.addPart("call_type", new StringBody(sCallType));
    }
}
