/*
 * Fills every @BindView field of PersonInfoFragment from an inflated view tree and clears those
 * fields again on unbind. The constructor looks up each id in the given source view and casts it
 * to the field's type, failing on a missing view with a message naming the field. unbind drops the
 * target reference first, then sets each bound field back to null.
 */
package ua.com.valvilix.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ua.com.valvilix.R;

/**
 * Holds the fragment it filled so unbind can reach the same fields later.
 */
public class PersonInfoFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null on unbind, which marks this binding as spent.
   */
  private PersonInfoFragment target;

  /**
   * Each lookup is required: a layout without one of these ids, or with a different view type,
   * stops the binding at that field instead of leaving it null.
   */
  public PersonInfoFragment_ViewBinding(PersonInfoFragment target, View source) {
    this.target = target;

    target.mBirthdayLabel = Utils.findRequiredViewAsType(source, R.id.birthday_label, "field 'mBirthdayLabel'", TextView.class);
    target.mBirthday = Utils.findRequiredViewAsType(source, R.id.birthday, "field 'mBirthday'", TextView.class);
    target.mBirthplaceLabel = Utils.findRequiredViewAsType(source, R.id.birthplace_label, "field 'mBirthplaceLabel'", TextView.class);
    target.mBirthplace = Utils.findRequiredViewAsType(source, R.id.birthplace, "field 'mBirthplace'", TextView.class);
    target.mDeathdayLabel = Utils.findRequiredViewAsType(source, R.id.deathday_label, "field 'mDeathdayLabel'", TextView.class);
    target.mDeathday = Utils.findRequiredViewAsType(source, R.id.deathday, "field 'mDeathday'", TextView.class);
    target.mZodiacLabel = Utils.findRequiredViewAsType(source, R.id.zodiac_label, "field 'mZodiacLabel'", TextView.class);
    target.mZodiac = Utils.findRequiredViewAsType(source, R.id.zodiac, "field 'mZodiac'", TextView.class);
    target.mBiographyLabel = Utils.findRequiredViewAsType(source, R.id.biography_label, "field 'mBiographyLabel'", TextView.class);
    target.mBiography = Utils.findRequiredViewAsType(source, R.id.biography, "field 'mBiography'", TextView.class);
    target.mHeightLabel = Utils.findRequiredViewAsType(source, R.id.height_label, "field 'mHeightLabel'", TextView.class);
    target.mHeight = Utils.findRequiredViewAsType(source, R.id.height, "field 'mHeight'", TextView.class);
    target.mPostsLabel = Utils.findRequiredViewAsType(source, R.id.posts_label, "field 'mPostsLabel'", TextView.class);
    target.mPostsRecyclerView = Utils.findRequiredViewAsType(source, R.id.postsRecyclerView, "field 'mPostsRecyclerView'", RecyclerView.class);
    target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", ImageView.class);
    target.mBackdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'mBackdrop'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mNameLocal = Utils.findRequiredViewAsType(source, R.id.name_local, "field 'mNameLocal'", TextView.class);
    target.mFavorite = Utils.findRequiredViewAsType(source, R.id.favorite, "field 'mFavorite'", ImageButton.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ImageButton.class);
  }

  /**
   * Releases the fragment's view references so they no longer keep the inflated views reachable.
   */
  @Override
  public void unbind() {
    PersonInfoFragment target = this.target;
    // Cleared before the fields so this binding no longer points at the fragment; a second unbind
    // would then read a null target, so each binding is unbound once.
    this.target = null;

    target.mBirthdayLabel = null;
    target.mBirthday = null;
    target.mBirthplaceLabel = null;
    target.mBirthplace = null;
    target.mDeathdayLabel = null;
    target.mDeathday = null;
    target.mZodiacLabel = null;
    target.mZodiac = null;
    target.mBiographyLabel = null;
    target.mBiography = null;
    target.mHeightLabel = null;
    target.mHeight = null;
    target.mPostsLabel = null;
    target.mPostsRecyclerView = null;
    target.mPoster = null;
    target.mBackdrop = null;
    target.mName = null;
    target.mNameLocal = null;
    target.mFavorite = null;
    target.mList = null;
  }
}
