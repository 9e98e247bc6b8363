/*
 * onCreateDialog walks the selector's current mapped track info. For each renderer of the
 * requested type it adds one row per track, recording its renderer, group and track indices along
 * with a readable label, and it also appends the labels to the caller's items list. A pick looks
 * up its row, sets a selection override and dismisses, and the dismissal is passed on to the
 * caller's listener. The fields are filled only by newInstance, so create the dialog there rather
 * than through the constructor.
 */
package ir.fenronor.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current tracks of one type (ExoPlayer's C.TRACK_TYPE_*), a row a track. Picking a row
 * makes that track the selector's override for its renderer.
 */
public class TrackSelectionDialog extends DialogFragment {

    private int trackType;
    private List items;
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismiss;
    /** renderer index, group index and track index of each row */
    private final List<int[]> rows = new ArrayList<>();

    public static TrackSelectionDialog newInstance(int trackType, List items, DefaultTrackSelector trackSelector,
                                                   DialogInterface.OnDismissListener onDismiss) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackType = trackType;
        dialog.items = items;
        dialog.trackSelector = trackSelector;
        dialog.onDismiss = onDismiss;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DefaultTrackNameProvider names = new DefaultTrackNameProvider(getResources());
        List<String> labels = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // A null mapped info, as before any tracks are known, leaves the list empty.
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != trackType) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                for (int track = 0; track < groups.get(group).length; track++) {
                    // For example, one renderer of the type with one group of two tracks gives
                    // rows {r,0,0} and {r,0,1}, so a click on row 1 selects track 1 of group 0.
                    rows.add(new int[]{renderer, group, track});
                    labels.add(names.getTrackName(groups.get(group).getFormat(track)));
                }
            }
        }
        // The caller sees the same labels the dialog lists, in the same order.
        items.addAll(labels);
        return new AlertDialog.Builder(requireContext())
                .setItems(labels.toArray(new String[0]), this::onTrackPicked)
                .create();
    }

    private void onTrackPicked(DialogInterface dialog, int which) {
        int[] row = rows.get(which);
        // The mapped info is read again at pick time, and the override is tied to the groups of
        // the row's renderer.
        TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(row[0]);
        // Building on the current parameters keeps the selector's other settings, and only this
        // renderer's override for these groups changes.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setSelectionOverride(row[0], groups, new DefaultTrackSelector.SelectionOverride(row[1], row[2])));
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener may be null.
        if (onDismiss != null) {
            onDismiss.onDismiss(dialog);
        }
    }
}
