// Stand-in for com.irozon.alertview.AlertStyle: how an AlertView is shown (only as a dialog here).
package com.irozon.alertview;

public enum AlertStyle { DIALOG }
