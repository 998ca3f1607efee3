/*
 * Carries the fields of a customer's new docket call and hands them to MultipartUploader, which
 * posts them to the docket submit URL. The constructor stores every argument before it calls
 * upload, because addParts reads these fields later on the background thread.
 */
package com.tordaria.sahacrm.Ui.Customer;

import android.content.Context;

import com.tordaria.sahacrm.UtilHelper.AndroidMultiPartEntity;
import com.tordaria.sahacrm.UtilHelper.MultipartUploader;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.io.IOException;

import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a customer's new call docket and its photo as one multipart POST; the upload starts from
 * the constructor.
 */
public class UploaderDocketCall extends MultipartUploader {

    /**
     * sPic is a picture URI string, or empty for no photo; the other fields become the text parts
     * named in addParts.
     */
    String sCategory, sBrand, sModel, sMachine, sSerial, sCall, sPurchase, sWarranty, sPic, sremark;

    public UploaderDocketCall(Context context, String sCategory, String sBrand, String sModel, String sMachine,
                              String sSerial, String sCall, String sPurchase, String sWarranty, String sPic,
                              String sremark) {
        super(context, UrlConstants.URL_SUBMIT_DOCKET_CALL);
        this.sCategory = sCategory;
        this.sBrand = sBrand;
        this.sModel = sModel;
        this.sMachine = sMachine;
        this.sSerial = sSerial;
        this.sCall = sCall;
        this.sPurchase = sPurchase;
        this.sWarranty = sWarranty;
        this.sPic = sPic;
        this.sremark = sremark;
        // Called last so that addParts, running on the background thread, sees every field
        // assigned; moving it above the assignments would make addParts read unset fields.
        upload();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void addParts(AndroidMultiPartEntity entity) throws IOException {
        addFile(entity, "file", sPic);
        // The user name and customer serial come from the local personal row at upload time, not
        // from the caller; with no row, both are sent as empty strings.
        entity.addPart("unm", new StringBody(controller.getPersonUsername()));
        entity.addPart("csl", new StringBody(controller.getPersonCustSl()));
        entity.addPart("cat", new StringBody(sCategory));
        entity.addPart("brand", new StringBody(sBrand));
        entity.addPart("model", new StringBody(sModel));
        entity.addPart("mtyp", new StringBody(sMachine));
        entity.addPart("serial_no", new StringBody(sSerial));
        entity.addPart("call_type", new StringBody(sCall));
        entity.addPart("pdt", new StringBody(sPurchase));
        entity.addPart("w_type", new StringBody(sWarranty));
        entity.addPart("remk", new StringBody(sremark));
    }
}
