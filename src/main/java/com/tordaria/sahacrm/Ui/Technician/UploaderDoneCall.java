/*
 * Sends a completed service call to the server as one multipart request made of six photo files
 * and twelve text fields. The constructor stores every value and then calls upload() itself, so
 * building the object is what sends it. addParts overrides the MultipartUploader hook that fills
 * the entity.
 */
package com.tordaria.sahacrm.Ui.Technician;

import android.content.Context;

import com.tordaria.sahacrm.UtilHelper.AndroidMultiPartEntity;
import com.tordaria.sahacrm.UtilHelper.MultipartUploader;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.io.IOException;

import org.apache.http.entity.mime.content.StringBody;

public class UploaderDoneCall extends MultipartUploader {

    /**
     * Identify the call and the technician closing it.
     */
    String call_id, tech_mob;
    String cmob, sModel, sSerial, sPurchase, sWarranty;
    /**
     * Local paths for the six photos, attached in order as file1 to file6.
     */
    String pic_path1, pic_path2, pic_path3, pic_path4, pic_path5, pic_path6, remark, brand, mtyp, sProduct, sCallType;

    public UploaderDoneCall(Context context,
                            String call_id,
                            String tech_mob,
                            String cmob,
                            String sModel,
                            String sSerial,
                            String sPurchase,
                            String sWarranty,
                            String remark,
                            String brand,
                            String mtyp,
                            String sProduct,
                            String sCallType,
                            String pic_path1,
                            String pic_path2,
                            String pic_path3,
                            String pic_path4,
                            String pic_path5,
                            String pic_path6) {
        // The superclass gets the done-call endpoint; every field below is assigned before
        // upload() runs.
        super(context, UrlConstants.URL_CALL_DONE);
        this.call_id = call_id;
        this.tech_mob = tech_mob;
        this.cmob = cmob;
        this.sModel = sModel;
        this.sSerial = sSerial;
        this.sPurchase = sPurchase;
        this.sWarranty = sWarranty;
        this.pic_path1 = pic_path1;
        this.pic_path2 = pic_path2;
        this.pic_path3 = pic_path3;
        this.pic_path4 = pic_path4;
        this.pic_path5 = pic_path5;
        this.pic_path6 = pic_path6;
        this.remark = remark;
        this.brand = brand;
        this.mtyp = mtyp;
        this.sProduct = sProduct;
        this.sCallType = sCallType;

        // The upload starts from the constructor, so callers never invoke it and must pass all
        // values at creation.
        upload();
    }

    /**
     * Suppression covers the StringBody(String) constructor, which httpmime deprecates.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void addParts(AndroidMultiPartEntity entity) throws IOException {
        // The server always receives file1 to file6.
        addFile(entity, "file1", pic_path1);
        addFile(entity, "file2", pic_path2);
        addFile(entity, "file3", pic_path3);
        addFile(entity, "file4", pic_path4);
        addFile(entity, "file5", pic_path5);
        addFile(entity, "file6", pic_path6);


        // Part names differ from parameter names: sModel becomes "model", sPurchase "pdt",
        // sWarranty "w_type", remark "remk" and sProduct "cat". The model, serial_no, pdt, w_type
        // and call_type names match keys the call list reads.
        entity.addPart("call_id", new StringBody(call_id));
        entity.addPart("tech_mob", new StringBody(tech_mob));
        entity.addPart("cmob", new StringBody(cmob));
        entity.addPart("model", new StringBody(sModel));
        entity.addPart("serial_no", new StringBody(sSerial));
        entity.addPart("pdt", new StringBody(sPurchase));
        entity.addPart("w_type", new StringBody(sWarranty));
        entity.addPart("remk", new StringBody(remark));
        entity.addPart("brand", new StringBody(brand));
        entity.addPart("mtyp", new StringBody(mtyp));
        entity.addPart("cat", new StringBody(sProduct));
        entity.addPart("call_type", new StringBody(sCallType));
    }
}
