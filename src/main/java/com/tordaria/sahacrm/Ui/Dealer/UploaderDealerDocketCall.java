/*
 * Carries a dealer's docket call for a named customer and hands it to MultipartUploader for
 * posting to the dealer docket URL. The parts match the customer uploader except that the customer
 * goes as cname instead of the stored customer serial. The dealer is identified by the stored user
 * name.
 */
package com.tordaria.sahacrm.Ui.Dealer;

import android.content.Context;

import com.tordaria.sahacrm.UtilHelper.AndroidMultiPartEntity;
import com.tordaria.sahacrm.UtilHelper.MultipartUploader;
import com.tordaria.sahacrm.UtilHelper.UrlConstants;

import java.io.IOException;

import org.apache.http.entity.mime.content.StringBody;

/**
 * Sends a call a dealer dockets for one of its customers, with its photo, as one multipart POST;
 * the upload starts from the constructor.
 */
public class UploaderDealerDocketCall extends MultipartUploader {

    String sCategory, sBrand, sModel, sMachine, sSerial, sCall, sPurchase, sWarranty, sPic, sCustomer, sRemark;

    public UploaderDealerDocketCall(Context context, String sCategory, String sBrand, String sModel, String sMachine,
                                    String sSerial, String sCall, String sPurchase, String sWarranty, String sPic,
                                    String sCustomer, String sRemark) {
        super(context, UrlConstants.URL_DEALER_CALL_DOCKET);
        this.sCategory = sCategory;
        this.sBrand = sBrand;
        this.sModel = sModel;
        this.sMachine = sMachine;
        this.sSerial = sSerial;
        this.sCall = sCall;
        this.sPurchase = sPurchase;
        this.sWarranty = sWarranty;
        this.sPic = sPic;
        this.sCustomer = sCustomer;
        this.sRemark = sRemark;
        // Called after every field is set, since the background task reads them through addParts.
        upload();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void addParts(AndroidMultiPartEntity entity) throws IOException {
        // The photo is added first under "file"; an empty sPic sends an empty text part in its
        // place.
        addFile(entity, "file", sPic);
        entity.addPart("unm", new StringBody(controller.getPersonUsername()));
        // sCustomer is sent as the caller gave it; no csl part is added here.
        entity.addPart("cname", new StringBody(sCustomer));
        entity.addPart("cat", new StringBody(sCategory));
        entity.addPart("brand", new StringBody(sBrand));
        entity.addPart("model", new StringBody(sModel));
        entity.addPart("mtyp", new StringBody(sMachine));
        entity.addPart("serial_no", new StringBody(sSerial));
        entity.addPart("call_type", new StringBody(sCall));
        entity.addPart("pdt", new StringBody(sPurchase));
        entity.addPart("w_type", new StringBody(sWarranty));
        entity.addPart("remk", new StringBody(sRemark));
    }
}
