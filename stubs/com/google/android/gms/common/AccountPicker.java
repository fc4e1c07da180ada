// Stand-in for Play services' AccountPicker: its intent opens AccountChooserActivity (action below, declared in the manifest).
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    static final String EXTRA_ACCOUNT_TYPES = "allowableAccountTypes";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptionsBundle) {
        // Only allowableAccountTypes is passed on; every other argument is ignored, unlike Play
        // services.
        return new Intent(ACTION_CHOOSE_ACCOUNT).putExtra(EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
    }
}
