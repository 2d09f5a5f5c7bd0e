/*
 * Builds a plain ListView in code and refreshes it from the user service each time the fragment
 * resumes, replacing every line with the downloaded wallet's transactions. The adapter is created
 * in onCreateView, which runs before onResume, so it exists when the download answers.
 */
package com.misarel.shop.core.engine.ui.transactions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.user.api.UserService;
import com.misarel.user.api.wallet.UserTransaction;
import com.misarel.user.api.wallet.UserWallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's wallet transactions, one line each: description and amount.
 */
public class TransactionsFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        // Starts empty; lines appear only after the first download succeeds.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the whole list.
        MisarelSdk.get(UserService.class).downloadUserTransactions(new LifecycleServiceCallback<UserWallet>() {
            @Override
            public void onSuccess(UserWallet wallet) {
                super.onSuccess(wallet);
                List<String> lines = new ArrayList<>();
                for (UserTransaction transaction : wallet.getTransactions()) {
                    VirtualCurrency currency = transaction.getVirtualCurrency();
                    // With no currency, the amount's plain string form is shown, so 250 shows as
                    // "250".
                    String amount = currency == null ? String.valueOf(transaction.getVirtualAmount())
                            : currency.valueToString(transaction.getVirtualAmount(), VirtualCurrency.DisplayMode.NORMAL);
                    // Two spaces separate the description from the amount; a null description
                    // prints as "null".
                    lines.add(transaction.getDescription() + "  " + amount);
                }
                // Clear followed by addAll replaces the whole list, and each call notifies the
                // ListView.
                adapter.clear();
                adapter.addAll(lines);
            }
        });
    }
}
