// Stand-in for Play services' account chooser: lists the device's accounts of the asked types; a tap returns the one picked.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain list of the matching accounts' names, without the add-account entry that Play services'
 * chooser offers.
 */
public class AccountChooserActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager accountManager = AccountManager.get(this);
        String[] types = getIntent().getStringArrayExtra(AccountPicker.EXTRA_ACCOUNT_TYPES);
        final List<Account> accounts = new ArrayList<>();
        if (types == null) {
            accounts.addAll(Arrays.asList(accountManager.getAccounts()));
        } else {
            for (String type : types) {
                accounts.addAll(Arrays.asList(accountManager.getAccountsByType(type)));
            }
        }
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts.get(position).name)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts.get(position).type));
                finish();
            }
        });
        setContentView(list);
    }
}
