/*
 * Shows a full-screen dialog where the user builds a set of title filters. On OK it hands them to
 * the target fragment through FilterListener.onFiltersApplied, along with this dialog's tag. The
 * target also supplies the media type and whether the text query is hidden, and these decide which
 * controls appear. Country, type and keyword live in fields that their widgets update. Genre
 * choices live in two boolean arrays, edited by multi-choice dialogs and turned into id lists by
 * updateIncludedGenres and updateExcludedGenres. setKeyword and selectIncludedGenre show on screen
 * only when called before the view is created.
 */
package ua.com.valvilix.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.com.valvilix.R;
import ua.com.valvilix.util.AuthUtils;

public class FilterFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set in onAttach from the target fragment, and every result leaving the dialog goes through
     * it, so a target fragment must be set before the dialog is attached.
     */
    private FilterListener listener;

    private Spinner countrySpinner;
    /**
     * Holds the country id from R.array.country_ids for the selected spinner position, and is 0
     * when nothing is selected or after Clear.
     */
    private int countryId = 0;
    /**
     * 1 when the movie radio button is checked, 2 for TV, and 0 when neither is.
     */
    private int typeId = 0;
    private TextView includedGenresLabel;
    private TextView excludedGenresLabel;
    /**
     * Indexed by position in R.array.genres and shared with the multi-choice dialog, which writes
     * into it directly; Clear replaces both arrays with ones sized to the genre list.
     */
    private boolean[] includedGenresChecked = new boolean[31];
    private boolean[] excludedGenresChecked = new boolean[31];
    private String[] genreNames;
    private int[] genreIds;
    /**
     * Rebuilt from the checked arrays as a new list each time rather than cleared, so a list
     * already passed to onFiltersApplied is left as it was.
     */
    private List<Integer> includedGenreIds = new ArrayList<Integer>();
    private List<Integer> excludedGenreIds = new ArrayList<Integer>();
    /**
     * Copied from the listener in onAttach; onCreateView switches on it to hide or show controls.
     */
    private int mediaType;
    /**
     * 0 means no keyword; any other value makes onCreateView show the keyword label and its remove
     * button.
     */
    private int keywordId;
    private ImageView keywordRemoveButton;
    private TextView keywordLabel;
    private String keywordName;

    /**
     * The target fragment must implement FilterListener, or attaching fails with
     * ClassCastException. mediaType is copied here so it is ready before onCreateView runs.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        android.support.v4.app.Fragment parent = getTargetFragment();
        if (!(parent instanceof FilterListener)) {
            throw new ClassCastException("Caller must implement Listener");
        }
        listener = (FilterListener) parent;
        mediaType = listener.getMediaType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme changes, to the full-screen
        // dialog style.
        setStyle(0, R.style.DialogFullScreen);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_filter_titles, container, false);

        keywordLabel = (TextView) view.findViewById(R.id.keywordTextView);
        keywordRemoveButton = (ImageView) view.findViewById(R.id.keywordRemove);
        keywordRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearKeyword();
            }
        });
        // Checked only once, while the view is built, so setKeyword must run before onCreateView
        // for the keyword to appear.
        if (keywordId != 0) {
            keywordLabel.setVisibility(View.VISIBLE);
            keywordRemoveButton.setVisibility(View.VISIBLE);
            keywordLabel.setText(String.format(getString(R.string.keyword_name_with_label), keywordName));
        }

        countrySpinner = (Spinner) view.findViewById(R.id.countries_spinner);
        // The spinner lists R.array.countries while onItemSelected reads R.array.country_ids at
        // the same position, so the two arrays must keep the same length and order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
            R.array.countries, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(this);

        final EditText queryRef = (EditText) view.findViewById(R.id.query);
        // A hidden query box is still read on OK, so its text, normally empty, is still passed on.
        if(listener.isQueryHidden()) {
            queryRef.setVisibility(View.GONE);
        }

        final EditText fromYearRef = (EditText)view.findViewById(R.id.fromYear);
        final EditText toYearRef = (EditText)view.findViewById(R.id.toYear);
        // Each filter checks the whole text an edit would produce: with 0–2050, typing "2" after
        // "205" gives "2052" and is dropped, while typing "0" gives "2050" and is kept.
        fromYearRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "2050")});
        toYearRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "2050")});
        final EditText ratingRef = (EditText) view.findViewById(R.id.rating);
        final EditText maxRatingRef = (EditText) view.findViewById(R.id.max_rating);
        final EditText votesRef = (EditText) view.findViewById(R.id.votes);
        final EditText imdbRatingRef = (EditText) view.findViewById(R.id.imdbRating);
        final EditText maxImdbRatingRef = (EditText) view.findViewById(R.id.max_imdbRating);
        final EditText imdbVotesRef = (EditText) view.findViewById(R.id.imdbVotes);
        final EditText friendsRatingRef = (EditText) view.findViewById(R.id.friends_rating);
        final EditText friendsMaxRatingRef = (EditText) view.findViewById(R.id.friends_max_rating);
        final EditText friendsVotesRef = (EditText) view.findViewById(R.id.friend_votes);
        final EditText metacriticMinRef = (EditText) view.findViewById(R.id.metacritic_min);
        final EditText metacriticMaxRef = (EditText) view.findViewById(R.id.metacritic_max);
        final EditText tomatoMinRef = (EditText) view.findViewById(R.id.tomato_min);
        final EditText tomatoMaxRef = (EditText) view.findViewById(R.id.tomato_max);
        final EditText minAgeRef = (EditText) view.findViewById(R.id.min_age);
        final EditText maxAgeRef = (EditText) view.findViewById(R.id.max_age);

        // RangeInputFilter accepts whole numbers only, so a decimal point typed into any of these
        // fields fails to parse and is rejected, and a rating like 7.5 can't be entered.
        ratingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        maxRatingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        imdbRatingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        maxImdbRatingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        friendsRatingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        friendsMaxRatingRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "10")});
        minAgeRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "18")});
        maxAgeRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "18")});
        metacriticMinRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "100")});
        metacriticMaxRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "100")});
        tomatoMinRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "100")});
        tomatoMaxRef.setFilters(new InputFilter[]{new RangeInputFilter("0", "100")});

        final CheckBox hideWatchedCheckBox = (CheckBox) view.findViewById(R.id.hideWatched);
        final CheckBox onlyWatchedCheckBox = (CheckBox) view.findViewById(R.id.onlyWatched);
        final CheckBox hideWatchlistedCheckBox = (CheckBox) view.findViewById(R.id.hideWatchlisted);
        // These two listeners keep hide-watched and only-watched from both being checked;
        // unchecking the other box fires its listener with isChecked false, which does nothing, so
        // the calls don't loop.
        hideWatchedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    onlyWatchedCheckBox.setChecked(false);
                }
            }
        });
        onlyWatchedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    hideWatchedCheckBox.setChecked(false);
                }
            }
        });
        final CheckBox showBlacklistedCheckBox = (CheckBox) view.findViewById(R.id.showBlacklisted);
        final CheckBox onlyWithFavoriteActorsCheckBox =
            (CheckBox) view.findViewById(R.id.onlyWithFavoriteActors);
        final CheckBox onlyTranslatedCheckBox =
            (CheckBox) view.findViewById(R.id.onlyTranslated);

        TextView typeLabel = (TextView) view.findViewById(R.id.label_type);

        // These boxes become visible only for a logged-in user. The media type switch below runs
        // afterwards and can hide some of them again, so the order of the two steps matters.
        if (AuthUtils.isLoggedIn(getContext())) {
            hideWatchedCheckBox.setVisibility(View.VISIBLE);
            onlyWatchedCheckBox.setVisibility(View.VISIBLE);
            hideWatchlistedCheckBox.setVisibility(View.VISIBLE);
            onlyWithFavoriteActorsCheckBox.setVisibility(View.VISIBLE);
        }

        final RadioGroup typeRadioGroup = (RadioGroup) view.findViewById(R.id.type_radio);

        // List types without a movie/TV type selector; the first group also hides the watch state boxes
        switch (mediaType) {
            case 12:
            case 20:
            case 21:
            case 22:
            case 23:
                onlyWatchedCheckBox.setVisibility(View.GONE);
                hideWatchedCheckBox.setVisibility(View.GONE);
                hideWatchlistedCheckBox.setVisibility(View.GONE);
                // falls through
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
                // A media type not listed in either group leaves the type selector and its label
                // visible.
                typeRadioGroup.setVisibility(View.GONE);
                typeLabel.setVisibility(View.GONE);
                break;
        }

        // List types that offer showing blacklisted titles
        switch (mediaType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 12:
            case 14:
            case 15:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
                // Types outside this list leave the blacklisted box as the layout defines it; no
                // break is needed because this single group is the whole switch.
                showBlacklistedCheckBox.setVisibility(View.VISIBLE);
        }
        final Switch genresExactRef = (Switch) view.findViewById(R.id.genres_exact);
        final Switch excludeGenresExactRef = (Switch) view.findViewById(R.id.exclude_genres_exact);

        View includedGenresView = view.findViewById(R.id.showGenresInclude);
        includedGenresLabel = (TextView) view.findViewById(R.id.showGenresIncludeValue);
        View excludedGenresView = view.findViewById(R.id.showGenresExclude);
        excludedGenresLabel = (TextView) view.findViewById(R.id.showGenresExcludeValue);

        // Names and ids are parallel arrays: the genre at position i of the multi-choice list has
        // the id genreIds[i].
        genreNames = getContext().getResources().getStringArray(R.array.genres);
        genreIds = getContext().getResources().getIntArray(R.array.genre_ids);

        // Running both updates here rebuilds the id lists and labels from any genres that
        // selectIncludedGenre marked before the view existed.
        updateIncludedGenres();
        updateExcludedGenres();

        includedGenresView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(getContext()))
                    .setTitle(getString(R.string.genres_include))
                    .setMultiChoiceItems(genreNames, includedGenresChecked, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    includedGenresChecked[which] = isChecked;
                                }
                            })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateIncludedGenres();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            updateIncludedGenres();
                        }
                    }).show();
            }
        });

        // Same flow as the include picker, working on the excluded array and label.
        excludedGenresView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new AlertDialog.Builder(getContext()))
                    .setTitle(getString(R.string.genres_exclude))
                    .setMultiChoiceItems(genreNames, excludedGenresChecked, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    excludedGenresChecked[which] = isChecked;
                                }
                            })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateExcludedGenres();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            updateExcludedGenres();
                        }
                    }).show();
            }
        });

        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {
                // Any other id, including the -1 that clearCheck reports, resets the type to 0.
                switch (checkedID) {
                    case R.id.typeMovie:
                        typeId = 1;
                        break;
                    case R.id.typeTv:
                        typeId = 2;
                        break;
                    default:
                        typeId = 0;
                        break;
                }

            }
        });

        final Button closeButton = (Button) view.findViewById(R.id.btnCancel);
        Button clearButton = (Button) view.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New lists are made instead of calling clear(), so lists handed to the listener
                // by an earlier OK are not emptied.
                if (!includedGenreIds.isEmpty()) includedGenreIds = new ArrayList<Integer>();
                if (!excludedGenreIds.isEmpty()) excludedGenreIds = new ArrayList<Integer>();
                // The spinner is moved back to its first entry only when a country is set.
                if (countryId != 0) {
                    countryId = 0;
                    countrySpinner.setSelection(0);
                }
                typeId = 0;
                // clearCheck also fires the radio group listener with -1, which sets typeId to 0
                // again.
                typeRadioGroup.clearCheck();

                // Hides the keyword row and zeroes its id; keywordName is left as it is.
                clearKeyword();
                // setText runs the range filters too. An empty result fails to parse, and the
                // filter's empty replacement matches the empty text being set, so the field is
                // still cleared.
                if (!fromYearRef.getText().toString().isEmpty()) {
                    fromYearRef.setText("");
                }
                if (!queryRef.getText().toString().isEmpty()) {
                    queryRef.setText("");
                }
                if (!toYearRef.getText().toString().isEmpty()) {
                    toYearRef.setText("");
                }
                if (!friendsRatingRef.getText().toString().isEmpty()) {
                    friendsRatingRef.setText("");
                }
                if (!friendsMaxRatingRef.getText().toString().isEmpty()) {
                    friendsMaxRatingRef.setText("");
                }
                if (!friendsVotesRef.getText().toString().isEmpty()) {
                    friendsVotesRef.setText("");
                }
                if (!ratingRef.getText().toString().isEmpty()) {
                    ratingRef.setText("");
                }
                if (!maxRatingRef.getText().toString().isEmpty()) {
                    maxRatingRef.setText("");
                }
                if (!votesRef.getText().toString().isEmpty()) {
                    votesRef.setText("");
                }
                if (!imdbRatingRef.getText().toString().isEmpty()) {
                    imdbRatingRef.setText("");
                }
                if (!maxImdbRatingRef.getText().toString().isEmpty()) {
                    maxImdbRatingRef.setText("");
                }
                if (!minAgeRef.getText().toString().isEmpty()) {
                    minAgeRef.setText("");
                }
                if (!maxAgeRef.getText().toString().isEmpty()) {
                    maxAgeRef.setText("");
                }
                if (!imdbVotesRef.getText().toString().isEmpty()) {
                    imdbVotesRef.setText("");
                }
                if (!metacriticMinRef.getText().toString().isEmpty()) {
                    metacriticMinRef.setText("");
                }
                if (!metacriticMaxRef.getText().toString().isEmpty()) {
                    metacriticMaxRef.setText("");
                }
                if (!tomatoMinRef.getText().toString().isEmpty()) {
                    tomatoMinRef.setText("");
                }
                if (!tomatoMaxRef.getText().toString().isEmpty()) {
                    tomatoMaxRef.setText("");
                }
                if (hideWatchedCheckBox.isChecked()) {
                    hideWatchedCheckBox.setChecked(false);
                }
                if (onlyWatchedCheckBox.isChecked()) {
                    onlyWatchedCheckBox.setChecked(false);
                }
                if (hideWatchlistedCheckBox.isChecked()) {
                    hideWatchlistedCheckBox.setChecked(false);
                }
                if (showBlacklistedCheckBox.isChecked()) {
                    showBlacklistedCheckBox.setChecked(false);
                }
                if (onlyWithFavoriteActorsCheckBox.isChecked()) {
                    onlyWithFavoriteActorsCheckBox.setChecked(false);
                }
                if (onlyTranslatedCheckBox.isChecked()) {
                    onlyTranslatedCheckBox.setChecked(false);
                }
                if (genresExactRef.isChecked()) {
                    genresExactRef.setChecked(false);
                }
                if (excludeGenresExactRef.isChecked()) {
                    excludeGenresExactRef.setChecked(false);
                }

                // Fresh arrays sized to the genre list drop every tick. The labels are set
                // directly because the id lists were already emptied above.
                includedGenresChecked = new boolean[genreNames.length];
                excludedGenresChecked = new boolean[genreNames.length];
                includedGenresLabel.setText(getString(R.string.all_genres_label));
                excludedGenresLabel.setText(getString(R.string.no_genres_label));
            }
        });

        Button okButton = (Button) view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes each field's raw text, which is an empty string for a blank field, along
                // with the toggle states, keywordId and the tag this fragment was shown with.
                listener.onFiltersApplied(includedGenreIds, excludedGenreIds, countryId,
                    fromYearRef.getText().toString(), toYearRef.getText().toString(),
                    queryRef.getText().toString(), typeId, friendsRatingRef.getText().toString(),
                    friendsMaxRatingRef.getText().toString(), friendsVotesRef.getText().toString(),
                    ratingRef.getText().toString(), maxRatingRef.getText().toString(),
                    votesRef.getText().toString(), imdbRatingRef.getText().toString(),
                    maxImdbRatingRef.getText().toString(), imdbVotesRef.getText().toString(),
                    metacriticMinRef.getText().toString(), metacriticMaxRef.getText().toString(),
                    tomatoMinRef.getText().toString(), tomatoMaxRef.getText().toString(),
                    keywordId, minAgeRef.getText().toString(), maxAgeRef.getText().toString(),
                    hideWatchedCheckBox.isChecked(), onlyWatchedCheckBox.isChecked(),
                    hideWatchlistedCheckBox.isChecked(), onlyWithFavoriteActorsCheckBox.isChecked(),
                    onlyTranslatedCheckBox.isChecked(), genresExactRef.isChecked(),
                    excludeGenresExactRef.isChecked(), showBlacklistedCheckBox.isChecked(), getTag());
                // The dialog closes only after the listener returns.
                dismiss();

            }
        });

        // Both the close icon and the Cancel button dismiss without calling the listener, so
        // nothing is applied.
        ImageView closeDialogButton = (ImageView) view.findViewById(R.id.close);
        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The friends rating rows appear only for logged-in users, like the watch-state boxes
        // above.
        if (AuthUtils.isLoggedIn(getContext())) {
            view.findViewById(R.id.rating_friends_label).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rating_friends_labels_block).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rating_friends_values_block).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the spinner position to its country id, so a position past the end of country_ids
        // would throw.
        countryId = getResources().getIntArray(R.array.country_ids)[position];
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // 0 stands for no country, the same value Clear sets.
        countryId = 0;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Touches views made in onCreateView, so it may only run once the view exists; both of its
     * callers are click handlers in that view.
     */
    private void clearKeyword() {
        keywordLabel.setVisibility(View.GONE);
        keywordRemoveButton.setVisibility(View.GONE);
        keywordId = 0;
    }

    /**
     * Only ticks the genre in the array. The id list and label change on the next
     * updateIncludedGenres, which onCreateView runs, so this should be called before the view is
     * built. The position must be 0–30 until Clear resizes the array.
     */
    public void selectIncludedGenre(int position, String name) {
        includedGenresChecked[position] = true;

    }

    /**
     * Only stores the values; onCreateView reads them to show the keyword label, so this must be
     * called before the view is created.
     */
    public void setKeyword(int id, String name) {
        keywordId = id;
        keywordName = name;
    }

    /**
     * Implemented by the target fragment. getMediaType and isQueryHidden are read while the dialog
     * is set up, and onFiltersApplied is called once per OK.
     */
    public interface FilterListener {
        void onFiltersApplied(List<Integer> includedGenreIds, List<Integer> excludedGenreIds, int countryId,
                              String fromYear, String toYear, String query, int type, String friendsRating,
                              String friendsMaxRating, String friendsVotes, String rating, String maxRating,
                              String votes, String imdbRating, String maxImdbRating, String imdbVotes,
                              String metacriticMin, String metacriticMax, String tomatoMin, String tomatoMax,
                              int keywordId, String minAge, String maxAge,
                              boolean hideWatched, boolean onlyWatched, boolean hideWatchlisted,
                              boolean onlyWithFavoriteActors, boolean onlyTranslated,
                              boolean genresExact,
                              boolean excludeGenresExact,
                              boolean showBlacklisted, String tag);

        boolean isQueryHidden();

        int getMediaType();
    }

    /**
     * Rebuilds the included id list from scratch and sets the label to the checked names joined by
     * ", ", or to the all-genres text when none is checked. With "Drama" and "Comedy" ticked, the
     * builder holds "Drama, Comedy, " and the substring drops the last two characters, giving
     * "Drama, Comedy".
     */
    private void updateIncludedGenres() {
        StringBuilder s = new StringBuilder();
        includedGenreIds = new ArrayList<Integer>();
        for (int i = 0; i < includedGenresChecked.length; i++) {
            if (includedGenresChecked[i]) {
                s.append(genreNames[i]).append(", ");
                includedGenreIds.add(genreIds[i]);
            }
        }
        String includedSelectedGenres = s.toString();
        if (includedSelectedGenres.isEmpty()) {
            includedGenresLabel.setText(getString(R.string.all_genres_label));
        } else {
            includedGenresLabel.setText(includedSelectedGenres.substring(0, includedSelectedGenres.length() - 2));
        }
    }

    /**
     * Mirrors updateIncludedGenres for the excluded side, except that an empty selection shows the
     * no-genres text.
     */
    private void updateExcludedGenres() {
        StringBuilder s = new StringBuilder();
        excludedGenreIds = new ArrayList<Integer>();
        for (int i = 0; i < excludedGenresChecked.length; i++) {
            if (excludedGenresChecked[i]) {
                s.append(genreNames[i]).append(", ");
                excludedGenreIds.add(genreIds[i]);
            }
        }
        String excludedSelectedGenres = s.toString();
        if (excludedSelectedGenres.isEmpty()) {
            excludedGenresLabel.setText(getString(R.string.no_genres_label));
        } else {
            excludedGenresLabel.setText(excludedSelectedGenres.substring(0, excludedSelectedGenres.length() - 2));
        }
    }
}
