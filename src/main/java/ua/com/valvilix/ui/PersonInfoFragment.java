/*
 * Shows the details of one person owned by the hosting PersonDetailActivity and lets the user act
 * on them. onAttach keeps the host, onCreateView builds the authenticated API client and binds the
 * views, and each onResume calls bindPerson, which needs both of those in place. bindPerson fills
 * the labelled facts, the credits list, the poster and backdrop images, and the two name views,
 * then routes clicks through onClick. Poster and backdrop taps open an image pager, the favorite
 * button toggles the server-side favorite flag, and the list button opens an add-to-list dialog;
 * the last two first require a login.
 */
package ua.com.valvilix.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.com.valvilix.R;
import ua.com.valvilix.adapters.MiniPostAdapter;
import ua.com.valvilix.api.ApiClient;
import ua.com.valvilix.api.ApiService;
import ua.com.valvilix.dialog.AddToListDialogFragment;
import ua.com.valvilix.model.Person;
import ua.com.valvilix.model.SlugRef;
import ua.com.valvilix.model.TitleSlug;
import ua.com.valvilix.util.AuthUtils;
import ua.com.valvilix.util.ErrorHandler;
import ua.com.valvilix.util.Formatter;
import ua.com.valvilix.util.ImageUrls;

public class PersonInfoFragment extends Fragment implements View.OnClickListener,
        MiniPostAdapter.OnPostClickListener {
    /**
     * Set in onAttach by casting the context, so any host other than PersonDetailActivity fails
     * there with a ClassCastException.
     */
    private PersonDetailActivity activity;
    /**
     * Built in onCreateView; the favorite add and remove calls send their requests through it.
     */
    private ApiService personApi;

    /**
     * Each label and value pair below only ever becomes visible through setLabeledText; hiding
     * them, if needed, is left to the layout.
     */
    @BindView(R.id.birthday_label)
    TextView mBirthdayLabel;
    @BindView(R.id.birthday)
    TextView mBirthday;
    @BindView(R.id.birthplace_label)
    TextView mBirthplaceLabel;
    @BindView(R.id.birthplace)
    TextView mBirthplace;
    @BindView(R.id.deathday_label)
    TextView mDeathdayLabel;
    @BindView(R.id.deathday)
    TextView mDeathday;
    @BindView(R.id.zodiac_label)
    TextView mZodiacLabel;
    @BindView(R.id.zodiac)
    TextView mZodiac;
    @BindView(R.id.biography_label)
    TextView mBiographyLabel;
    @BindView(R.id.biography)
    TextView mBiography;
    @BindView(R.id.height_label)
    TextView mHeightLabel;
    @BindView(R.id.height)
    TextView mHeight;
    @BindView(R.id.posts_label)
    TextView mPostsLabel;
    @BindView(R.id.postsRecyclerView)
    RecyclerView mPostsRecyclerView;
    @BindView(R.id.poster)
    ImageView mPoster;
    @BindView(R.id.backdrop)
    ImageView mBackdrop;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.name_local)
    TextView mNameLocal;
    @BindView(R.id.favorite)
    ImageButton mFavorite;
    @BindView(R.id.list)
    ImageButton mList;

    /**
     * Taken from activity.personData on the first bindPerson that finds it, then reused on later
     * binds; the favorite callbacks change its flag in place.
     */
    private Person person;

    /**
     * Turns both views visible and sets the text only for non-empty text; null or empty text
     * leaves both views exactly as they were, whether hidden by the layout or shown by an earlier
     * bind.
     */
    private void setLabeledText(TextView label, TextView textView , String text){
        if(text != null && !text.isEmpty()){
            label.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Rebinds on every resume, so images are reloaded, the credits adapter is rebuilt and
     * listeners are set again each time the fragment comes back.
     */
    @Override public void onResume() {
        super.onResume();
        bindPerson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before the views so that any click handled after binding already has a client to
        // use.
        personApi = ApiClient.createAuthenticatedApi(getContext());

        View rootView = inflater.inflate(R.layout.fragment_person_info, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * Packs the image list, the start index and a type code into extras for ViewPagerActivity;
     * this fragment passes type 1 for backdrops, 2 for the poster list and 3 for a single poster
     * URL.
     */
    public void openImages(int position, ArrayList<String> images, int type) {
        Intent i = new Intent(getContext(), ViewPagerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_IMAGES", images);
        bundle.putInt("KEY_POSITION", position);
        bundle.putInt("KEY_TYPE", type);
        i.putExtras(bundle);

        startActivity(i);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PersonDetailActivity) context;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Opens the tapped credit as a post, passing its slug and title under the extra keys
     * PostDetailActivity reads.
     */
    @Override public void onItemClick(TitleSlug titleSlug) {
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("extra.slug", titleSlug.getSlug());
        intent.putExtra("extra.title", titleSlug.getTitle());
        startActivity(intent);
    }

    /**
     * A non-successful response shows the HTTP code and changes nothing; only a success marks the
     * person and selects the button, and that selected state is what favoriteClick reads to choose
     * the next action. A network failure shows the internet error instead.
     */
    public void addToFavorites(final View view) {
        personApi.favoritePerson(person.getId())
                .enqueue(new Callback<SlugRef>() {

                    @Override public void onResponse(Call<SlugRef> call,
                                                           Response<SlugRef> response) {
                        if (!response.isSuccessful()) {
                            ErrorHandler.showHttpError(getContext(), response.code());
                            return;
                        }
                        person.setFavorite(true);
                        view.setSelected(true);
                        // The screen may be gone by now; then there is no one to tell.
                        if (getContext() == null) return;
                        ErrorHandler.showToast(getContext(), PersonInfoFragment.this.getString(R.string.favorited));
                    }

                    @Override
                    public void onFailure(Call<SlugRef> call, Throwable t) {
                        ErrorHandler.showInternetError(getContext());
                    }
                });
    }

    public void bindPerson() {
        // The host is asked only while no person is cached; if it has none yet, the whole bind is
        // skipped and the next resume tries again.
        if(person == null && activity != null) person = activity.personData;
        if(person == null) return;

        // Birthday text comes from Formatter.formatYears with the age; setLabeledText hides
        // nothing when it returns null or empty.
        setLabeledText(mBirthdayLabel, mBirthday, Formatter.formatYears(person.getBirthday(), getContext(), person.getAge()));
        setLabeledText(mBirthplaceLabel, mBirthplace, Formatter.preferNonEmpty(person.getBirthplaceEn(), person.getBirthplaceUk()));
        setLabeledText(mDeathdayLabel, mDeathday, Formatter.formatDate(person.getDeathday(), getContext()));
        setLabeledText(mZodiacLabel, mZodiac, person.getZodiac());
        setLabeledText(mHeightLabel, mHeight, Formatter.formatCentimeters(person.getHeight()));
        setLabeledText(mBiographyLabel, mBiography, person.getBiography());

        // getCredits() is dereferenced directly, so it must not be null; a fresh adapter with
        // stable ids replaces any earlier one on each bind.
        if (!person.getCredits().isEmpty()) {
            mPostsLabel.setVisibility(View.VISIBLE);
            mPostsRecyclerView.setHasFixedSize(true);
            mPostsRecyclerView.setLayoutManager(
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            MiniPostAdapter adapter = new MiniPostAdapter(person.getCredits(), this);
            adapter.setHasStableIds(true);
            mPostsRecyclerView.setAdapter(adapter);
        }

        // Poster size bucket 1 is combined with either the getPosterTmdb or the getPosterSite
        // path; a null URL leaves the poster view untouched.
        String url = ImageUrls.getImageUrl(ImageUrls.getPosterSize(getContext(), 1),
                person.getPosterTmdb(), person.getPosterSite());
        if (url != null) {
            Picasso.with(getContext())
                    .load(url)
                    .fit()
                    .centerCrop()
                    .into(mPoster);
        }

        // Backdrop
        if (person.getBackdrops() != null && !person.getBackdrops().isEmpty()) {
            Picasso.with(getContext())
                    .load(ImageUrls.buildTmdbUrl(
                            ImageUrls.getBackdropSize(getContext(), 4),
                            person.getBackdrops().get(0)))
                    .fit()
                    .centerCrop()
                    .into(mBackdrop);
        }

        // Only ever sets the selected state; a person who is not a favorite keeps whatever state
        // the button already had.
        if (person.isFavorite()) {
            mFavorite.setSelected(true);
        }

        mFavorite.setOnClickListener(this);
        mList.setOnClickListener(this);
        mPoster.setOnClickListener(this);
        mBackdrop.setOnClickListener(this);

    // When the chosen name equals getNameEn, mName is hidden and mNameLocal alone shows it;
    // otherwise mName shows getNameEn and mNameLocal the other value. For example, with getNameEn
    // "Ann" chosen, mName goes GONE, and nothing here makes it visible again.
    String name = Formatter.preferNonEmpty(person.getNameEn(), person.getNameUk());
        if (name.equals(person.getNameEn())) {
            mName.setVisibility(View.GONE);
        } else {
            mName.setText(person.getNameEn());
        }
        mNameLocal.setText(name);

        // A long press copies the view's current text to the clipboard and returns true so the
        // press is consumed.
        mName.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        ClipboardManager clipboard =
                                (ClipboardManager) getContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        ClipData clip =
                                ClipData.newPlainText(getString(R.string.search_hint_movie),
                                        mName.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        ErrorHandler.showToast(getContext(), getString(R.string.copied));
                        return true;
                    }
                }
        );

        mNameLocal.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View v) {
                        ClipboardManager clipboard =
                                (ClipboardManager) getContext().getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        ClipData clip =
                                ClipData.newPlainText(getString(R.string.search_hint_movie),
                                        mNameLocal.getText().toString());
                        clipboard.setPrimaryClip(clip);

                        ErrorHandler.showToast(getContext(), getString(R.string.copied));
                        return true;
                    }
                }
        );

    }

    /**
     * Mirrors addToFavorites: only a successful response clears the flag and deselects the button.
     */
    public void removeFromFavorites(final View view) {
        personApi.unfavoritePerson(person.getId())
                .enqueue(new Callback<SlugRef>() {

                    @Override public void onResponse(Call<SlugRef> call,
                                                           Response<SlugRef> response) {
                        if (!response.isSuccessful()) {
                            ErrorHandler.showHttpError(getContext(), response.code());
                            return;
                        }
                        person.setFavorite(false);
                        view.setSelected(false);
                        if (getContext() == null) return;
                        ErrorHandler.showToast(getContext(), PersonInfoFragment.this.getString(R.string.unfavorited));
                    }

                    @Override
                    public void onFailure(Call<SlugRef> call, Throwable t) {
                        ErrorHandler.showInternetError(getContext());
                    }
                });
    }

    /**
     * Opens every backdrop starting from the first; with none, the tap does nothing.
     */
    public void onBackdropClick(View view) {
        if (person.getBackdrops() == null || person.getBackdrops().isEmpty()) {
            return;
        }

        openImages(0, (ArrayList) person.getBackdrops(), 1);
    }

    /**
     * Without a posters list, the single current poster at size bucket 2 is shown alone as type 3,
     * and nothing opens when no URL can be built.
     */
    public void onPosterClick(View view) {
        if (person.getPosters() == null || person.getPosters().isEmpty()) {
            String poster = ImageUrls.getImageUrl(
                    ImageUrls.getPosterSize(getContext(), 2),
                    person.getPosterTmdb(), person.getPosterSite());
            if (poster == null) {
                return;
            }

            ArrayList<String> images = new ArrayList<>();
            images.add(poster);
            openImages(0, images, 3);
            return;
        }

        // Try to find current poster in array
        int index = 0;
        int i = 0;
        for (String image : person.getPosters()) {
            if (image.equals(person.getPosterTmdb())) {
                index = i;
                break;
            }
            i++;
        }

        openImages(index, (ArrayList) person.getPosters(), 2);
    }

    /**
     * Logged-out users are sent to login and nothing else happens; otherwise the button's selected
     * state picks remove or add.
     */
    public void favoriteClick(View view) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        if (view.isSelected()) {
            removeFromFavorites(view);
        } else {
            addToFavorites(view);
        }
    }

    /**
     * The dialog receives the type string "person" and the person's id.
     */
    public void listClick(View view) {
        if (!AuthUtils.isLoggedIn(getContext())) {
            AuthUtils.openLogin(getContext());
            return;
        }

        AddToListDialogFragment dialogFragment = AddToListDialogFragment.newInstance(
                "person", person.getId());

        assert getFragmentManager() != null;
        dialogFragment.show(getFragmentManager(), "PERSON_ADD_TO_LIST_DIALOG_TAG");
    }

    @Override
    public void onClick(View v) {
        // Routes each bound view's click by its id; ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.backdrop:
                onBackdropClick(v);
                break;
            case R.id.poster:
                onPosterClick(v);
                break;
            case R.id.favorite:
                favoriteClick(v);
                break;
            case R.id.list:
                listClick(v);
                break;
        }
    }
}
