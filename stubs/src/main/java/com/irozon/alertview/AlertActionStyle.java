// Stand-in for com.irozon.alertview.AlertActionStyle: the kind of an AlertView action.
package com.irozon.alertview;

public enum AlertActionStyle { POSITIVE, NEGATIVE, DEFAULT }
