package ua.com.valvilix.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import ua.com.valvilix.R;

public class PersonInfoFragment_ViewBinding implements Unbinder {
  private PersonInfoFragment target;

  /**
   * source is the root inflated in onCreateView from fragment_person_info, so every id below must
   * exist in that layout.
   */
  public PersonInfoFragment_ViewBinding(PersonInfoFragment target, View source) {
    this.target = target;

    target.mBirthdayLabel = butterknife.a.a_2.a(source, R.id.birthday_label, "field 'mBirthdayLabel'", TextView.class);
    target.mBirthday = butterknife.a.a_2.a(source, R.id.birthday, "field 'mBirthday'", TextView.class);
    target.mBirthplaceLabel = butterknife.a.a_2.a(source, R.id.birthplace_label, "field 'mBirthplaceLabel'", TextView.class);
    target.mBirthplace = butterknife.a.a_2.a(source, R.id.birthplace, "field 'mBirthplace'", TextView.class);
    target.mDeathdayLabel = butterknife.a.a_2.a(source, R.id.deathday_label, "field 'mDeathdayLabel'", TextView.class);
    target.mDeathday = butterknife.a.a_2.a(source, R.id.deathday, "field 'mDeathday'", TextView.class);
    target.mZodiacLabel = butterknife.a.a_2.a(source, R.id.zodiac_label, "field 'mZodiacLabel'", TextView.class);
    target.mZodiac = butterknife.a.a_2.a(source, R.id.zodiac, "field 'mZodiac'", TextView.class);
    target.mBiographyLabel = butterknife.a.a_2.a(source, R.id.biography_label, "field 'mBiographyLabel'", TextView.class);
    target.mBiography = butterknife.a.a_2.a(source, R.id.biography, "field 'mBiography'", TextView.class);
    target.mHeightLabel = butterknife.a.a_2.a(source, R.id.height_label, "field 'mHeightLabel'", TextView.class);
    target.mHeight = butterknife.a.a_2.a(source, R.id.height, "field 'mHeight'", TextView.class);
    target.mPostsLabel = butterknife.a.a_2.a(source, R.id.posts_label, "field 'mPostsLabel'", TextView.class);
    target.mPostsRecyclerView = butterknife.a.a_2.a(source, R.id.postsRecyclerView, "field 'mPostsRecyclerView'", RecyclerView.class);
    target.mPoster = butterknife.a.a_2.a(source, R.id.poster, "field 'mPoster'", ImageView.class);
    target.mBackdrop = butterknife.a.a_2.a(source, R.id.backdrop, "field 'mBackdrop'", ImageView.class);
    target.mName = butterknife.a.a_2.a(source, R.id.name, "field 'mName'", TextView.class);
    target.mNameLocal = butterknife.a.a_2.a(source, R.id.name_local, "field 'mNameLocal'", TextView.class);
    target.mFavorite = butterknife.a.a_2.a(source, R.id.favorite, "field 'mFavorite'", ImageButton.class);
    target.mList = butterknife.a.a_2.a(source, R.id.list, "field 'mList'", ImageButton.class);
  }
}
