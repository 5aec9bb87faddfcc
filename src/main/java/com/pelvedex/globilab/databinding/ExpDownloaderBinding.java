/*
 * Binds the exp_downloader layout, a LinearLayout root holding sixteen required child views: four
 * LinearLayouts, four Buttons, seven TextViews and one ProgressBar. inflate builds the tree and
 * hands its root to bind. bind checks each id in a fixed order and either passes all sixteen views
 * to the private constructor or throws, naming the first missing one. Once construction succeeds,
 * no field is null.
 */
package com.pelvedex.globilab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelvedex.globilab.R;

/**
 * A {@link ViewBinding} implementation, of the {@link R.layout#exp_downloader} layout file.
 */
public final class ExpDownloaderBinding implements ViewBinding {
    /** This view's root. */
    @NonNull
    private final LinearLayout rootView;

    /** {@link LinearLayout} for {@code approveCellular}. */
    @NonNull
    public final LinearLayout approveCellular;

    /** {@link LinearLayout} for {@code buttonRow}. */
    @NonNull
    public final LinearLayout buttonRow;

    /** {@link Button} for {@code cancelButton}. */
    @NonNull
    public final Button cancelButton;

    /** {@link LinearLayout} for {@code downloaderDashboard}. */
    @NonNull
    public final LinearLayout downloaderDashboard;

    /** {@link LinearLayout} for {@code downloaderDashboard1}. */
    @NonNull
    public final LinearLayout downloaderDashboard1;

    /** {@link Button} for {@code pauseButton}. */
    @NonNull
    public final Button pauseButton;

    /** {@link TextView} for {@code progressAsFraction}. */
    @NonNull
    public final TextView progressAsFraction;

    /** {@link TextView} for {@code progressAsPercentage}. */
    @NonNull
    public final TextView progressAsPercentage;

    /** {@link TextView} for {@code progressAverageSpeed}. */
    @NonNull
    public final TextView progressAverageSpeed;

    /** {@link ProgressBar} for {@code progressBar}. */
    @NonNull
    public final ProgressBar progressBar;

    /** {@link TextView} for {@code progressTimeRemaining}. */
    @NonNull
    public final TextView progressTimeRemaining;

    /** {@link Button} for {@code resumeOverCellular}. */
    @NonNull
    public final Button resumeOverCellular;

    /** {@link TextView} for {@code statusText}. */
    @NonNull
    public final TextView statusText;

    /** {@link TextView} for {@code textPausedParagraph1}. */
    @NonNull
    public final TextView textPausedParagraph1;

    /** {@link TextView} for {@code textPausedParagraph2}. */
    @NonNull
    public final TextView textPausedParagraph2;

    /** {@link Button} for {@code wifiSettingsButton}. */
    @NonNull
    public final Button wifiSettingsButton;

    /**
     * Parameters follow the ids in alphabetical order. Many share a type, so a reordered argument
     * list would still compile and silently swap views; the call in bind must keep this exact
     * order.
     */
    private ExpDownloaderBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout approveCellular, @NonNull LinearLayout buttonRow,
            @NonNull Button cancelButton, @NonNull LinearLayout downloaderDashboard,
            @NonNull LinearLayout downloaderDashboard1, @NonNull Button pauseButton,
            @NonNull TextView progressAsFraction, @NonNull TextView progressAsPercentage,
            @NonNull TextView progressAverageSpeed, @NonNull ProgressBar progressBar,
            @NonNull TextView progressTimeRemaining, @NonNull Button resumeOverCellular,
            @NonNull TextView statusText, @NonNull TextView textPausedParagraph1,
            @NonNull TextView textPausedParagraph2, @NonNull Button wifiSettingsButton) {
        this.rootView = rootView;
        this.approveCellular = approveCellular;
        this.buttonRow = buttonRow;
        this.cancelButton = cancelButton;
        this.downloaderDashboard = downloaderDashboard;
        this.downloaderDashboard1 = downloaderDashboard1;
        this.pauseButton = pauseButton;
        this.progressAsFraction = progressAsFraction;
        this.progressAsPercentage = progressAsPercentage;
        this.progressAverageSpeed = progressAverageSpeed;
        this.progressBar = progressBar;
        this.progressTimeRemaining = progressTimeRemaining;
        this.resumeOverCellular = resumeOverCellular;
        this.statusText = statusText;
        this.textPausedParagraph1 = textPausedParagraph1;
        this.textPausedParagraph2 = textPausedParagraph2;
        this.wifiSettingsButton = wifiSettingsButton;
    }

    /**
     * Returns the LinearLayout root itself, the view a caller adds to a hierarchy.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent and no attaching, the returned root sits outside any hierarchy until the
     * caller places getRoot() somewhere.
     */
    @NonNull
    public static ExpDownloaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpDownloaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here; only the addView below does, so passing true for
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.exp_downloader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching, so if a required view is missing, the exception is thrown
        // with the root already added to parent.
        return bind(root);
    }

    @NonNull
    public static ExpDownloaderBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. When any check breaks out, it still holds that view's
        // id for the message.
        int id;
        // The sixteen lookups run in constructor-parameter order, and each one ends the block on
        // null. For example, with approveCellular, buttonRow and cancelButton present but
        // downloaderDashboard absent, the break leaves id at R.id.downloaderDashboard and the
        // remaining twelve ids are never searched.
        missingId: {
            id = R.id.approveCellular;
            LinearLayout approveCellular = ViewBindings.findChildViewById(rootView, id);
            if (approveCellular == null) {
                break missingId;
            }

            id = R.id.buttonRow;
            LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
            if (buttonRow == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.downloaderDashboard;
            LinearLayout downloaderDashboard = ViewBindings.findChildViewById(rootView, id);
            if (downloaderDashboard == null) {
                break missingId;
            }

            // downloaderDashboard1 is a separate id from downloaderDashboard and is checked on its
            // own; both must exist.
            id = R.id.downloaderDashboard1;
            LinearLayout downloaderDashboard1 = ViewBindings.findChildViewById(rootView, id);
            if (downloaderDashboard1 == null) {
                break missingId;
            }

            id = R.id.pauseButton;
            Button pauseButton = ViewBindings.findChildViewById(rootView, id);
            if (pauseButton == null) {
                break missingId;
            }

            id = R.id.progressAsFraction;
            TextView progressAsFraction = ViewBindings.findChildViewById(rootView, id);
            if (progressAsFraction == null) {
                break missingId;
            }

            id = R.id.progressAsPercentage;
            TextView progressAsPercentage = ViewBindings.findChildViewById(rootView, id);
            if (progressAsPercentage == null) {
                break missingId;
            }

            id = R.id.progressAverageSpeed;
            TextView progressAverageSpeed = ViewBindings.findChildViewById(rootView, id);
            if (progressAverageSpeed == null) {
                break missingId;
            }

            // findChildViewById returns its result cast to the declared type, so a view of another
            // class under this id throws ClassCastException at this assignment rather than at
            // later use.
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progressTimeRemaining;
            TextView progressTimeRemaining = ViewBindings.findChildViewById(rootView, id);
            if (progressTimeRemaining == null) {
                break missingId;
            }

            id = R.id.resumeOverCellular;
            Button resumeOverCellular = ViewBindings.findChildViewById(rootView, id);
            if (resumeOverCellular == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.textPausedParagraph1;
            TextView textPausedParagraph1 = ViewBindings.findChildViewById(rootView, id);
            if (textPausedParagraph1 == null) {
                break missingId;
            }

            id = R.id.textPausedParagraph2;
            TextView textPausedParagraph2 = ViewBindings.findChildViewById(rootView, id);
            if (textPausedParagraph2 == null) {
                break missingId;
            }

            id = R.id.wifiSettingsButton;
            Button wifiSettingsButton = ViewBindings.findChildViewById(rootView, id);
            if (wifiSettingsButton == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, after all sixteen children were found,
            // so a missing child is reported before a root of the wrong type would be.
            return new ExpDownloaderBinding((LinearLayout) rootView, approveCellular, buttonRow,
                    cancelButton, downloaderDashboard, downloaderDashboard1, pauseButton,
                    progressAsFraction, progressAsPercentage, progressAverageSpeed, progressBar,
                    progressTimeRemaining, resumeOverCellular, statusText, textPausedParagraph1,
                    textPausedParagraph2, wifiSettingsButton);
        }
        // getResourceName converts the numeric id into its full package:type/entry name. For
        // example, when only the last view is missing, the message ends in id/wifiSettingsButton.
        String missingId = rootView.getResources().getResourceName(id);
        // The thrown type is NullPointerException even though nothing was dereferenced, so code
        // handling a missing-view failure must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
