package com.tordaria.sahacrm.Ui;

import com.tordaria.sahacrm.UtilHelper.UrlConstants;

/** Dealer sign-up: the customer sign-up form, registered through dlrs.php. */
public class ActivitySignupDealer extends ActivitySignup {

    {
        // Instance initializer; it runs after ActivitySignup's constructor, so only later code
        // sees the dealer URL.
        registrationUrl = UrlConstants.URL_DEALER_REGISTRATION;
    }
}
