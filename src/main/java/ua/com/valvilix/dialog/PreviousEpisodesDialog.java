/*
 * Builds and at once shows, from the constructor, a dialog asking whether to mark the episodes
 * before the given one as watched, with a don't-show-again box. OK and Cancel each save whether
 * the dialog should show again and which choice was made, then report that choice to the listener.
 * Closing it by back or an outside tap reports false without writing preferences. Every path calls
 * onResult once with the episode id and season number given.
 */
package ua.com.valvilix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import ua.com.valvilix.R;
import ua.com.valvilix.util.Prefs;

public class PreviousEpisodesDialog {
    private PreviousEpisodesListener listener;

    public interface PreviousEpisodesListener {
        void onResult(int episodeId, int seasonNumber, boolean markAllPreviousEpisodesWatchedIncludeThat);
    }

    public PreviousEpisodesDialog(final int episodeId, final int seasonNumber, final Context context, Activity activity,
                                  final PreviousEpisodesListener listener) {
        this.listener = listener;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View markBoxView = activity.getLayoutInflater().inflate(R.layout.dialog_dont_show_again_yes_no, null);

        final CheckBox dontShowAgain = (CheckBox) markBoxView.findViewById(R.id.checkBox);

        builder.setTitle(R.string.label_mark_previous_seen)
            .setMessage(R.string.label_mark_previous_seen_description)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .setView(markBoxView);
        final AlertDialog dialog = builder.create();
        // show must come before getButton, which returns the buttons only once the dialog has been
        // created.
        dialog.show();

        // Dismissing from the buttons below does not fire this cancel listener, so the listener
        // hears one result per close.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                listener.onResult(episodeId, seasonNumber, false);
            }
        });
        // A listener set directly on the button replaces the builder's, so the dialog no longer
        // closes by itself and dismiss is called by hand.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The saved flag is the inverse of the box, so ticking don't-show-again saves
                // false.
                Prefs.putBoolean(context, context.getString(R.string.pref_show_dialog_previous_episodes_seen),
                    !dontShowAgain.isChecked());
                Prefs.putBoolean(context, context.getString(R.string.pref_mark_previous_episodes_seen), false);
                listener.onResult(episodeId, seasonNumber, false);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Prefs.putBoolean(context, context.getString(R.string.pref_show_dialog_previous_episodes_seen),
                    !dontShowAgain.isChecked());
                Prefs.putBoolean(context, context.getString(R.string.pref_mark_previous_episodes_seen), true);
                listener.onResult(episodeId, seasonNumber, true);
            }
        });
    }

}
