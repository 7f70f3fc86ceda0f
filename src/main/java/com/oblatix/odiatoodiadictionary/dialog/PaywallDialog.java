/*
 * Inflates the paywall layout and binds its three plan views so that a tap on one starts a
 * purchase for that plan's base-plan id through the SubscriptionManager singleton, then closes the
 * dialog.
 */
package com.oblatix.odiatoodiadictionary.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.oblatix.odiatoodiadictionary.R;
import com.oblatix.odiatoodiadictionary.utils.SubscriptionManager;

/**
 * Shown when a free user reaches the daily search limit. Each plan starts the billing flow for
 * its base plan.
 */
public class PaywallDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_paywall, container, false);
        view.findViewById(R.id.plan_monthly).setOnClickListener(v -> subscribe(SubscriptionManager.BASE_PLAN_MONTHLY));
        view.findViewById(R.id.plan_six_months).setOnClickListener(v -> subscribe(SubscriptionManager.BASE_PLAN_SIX_MONTHS));
        view.findViewById(R.id.plan_yearly).setOnClickListener(v -> subscribe(SubscriptionManager.BASE_PLAN_YEARLY));
        return view;
    }

    private void subscribe(String basePlanId) {
        // requireContext and requireActivity throw IllegalStateException once the fragment is
        // detached, and dismiss follows the launch call directly, so the dialog never waits here
        // for a purchase result.
        SubscriptionManager.getInstance(requireContext()).launchBillingFlow(requireActivity(), basePlanId);
        dismiss();
    }
}
