/*
 * Gives a PreferenceActivity the AppCompat action bar and styled views by passing content, menu,
 * title, configuration and lifecycle calls to one AppCompatDelegate. Subclasses reach the bar
 * through getSupportActionBar. In onCreate, the delegate's view factory and onCreate run before
 * the superclass, so inflation already goes through the delegate. In the later lifecycle calls,
 * the superclass runs first and the delegate follows.
 */
package ua.com.valvilix.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DelegatingPreferenceActivity extends PreferenceActivity {
    /**
     * Created lazily by getDelegate and reused for the activity's whole life.
     */
    private AppCompatDelegate delegate;

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before any layout is inflated, which is why it
        // comes first.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Forwarding the title lets the delegate's action bar show it.
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes through the delegate, which places it inside its own decor so the action
        // bar sits above it.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // No callback is passed, so the delegate reports its events to nothing outside this
            // class.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }
}
