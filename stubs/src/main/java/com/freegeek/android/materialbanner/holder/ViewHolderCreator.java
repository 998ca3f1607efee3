// Stand-in for com.freegeek.android.materialbanner.holder.ViewHolderCreator: makes a Holder per banner page.
package com.freegeek.android.materialbanner.holder;

public interface ViewHolderCreator {
    Holder createHolder();
}
