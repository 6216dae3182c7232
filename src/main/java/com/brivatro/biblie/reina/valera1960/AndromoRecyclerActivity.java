/*
 * A dashboard screen that reads a string array of class names, shows each one in a RecyclerView
 * row under its manifest label, and starts that activity when the row is tapped. The base onCreate
 * sets R.layout.dashboard and the title, and only then is the recycler found and given an adapter.
 * Each row's class name is prefixed with the package name both to look up its label and to build
 * the explicit Intent.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the dashboard: lists the screens named in R.array.activity_000_classes by title and
 * starts the one that is tapped.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    /** Class names of the dashboard entries, relative to the package. */
    protected String[] getDashboardClassNames() {
        // Defaults to the full resource list; overriding this changes which entries the adapter
        // shows without touching getActivityClasses.
        return getActivityClasses();
    }

    @Override
    public String[] getActivityClasses() {
        // Entries are relative names such as "MainActivity", and the package name is prefixed
        // wherever they are used.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityType() {
        return "Dashboard";
    }

    /** The dashboard decides on its content ad itself. */
    @Override
    protected boolean shouldShowAds() {
        // Returning false means the base onCreate never calls loadAds for the dashboard.
        return false;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come first: super.onCreate calls setContentLayout, and without it
        // findViewById(R.id.recycler) would find nothing.
        super.onCreate(savedInstanceState);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // The array is handed over once at creation, so later changes to the resource list are not
        // shown until the activity is recreated.
        recycler.setAdapter(new EntryAdapter(getDashboardClassNames()));
    }

    /** The title of an entry is its activity's label in the manifest. */
    private CharSequence getEntryTitle(String className) {
        try {
            // Builds the full name, e.g. "MainActivity" becomes the package name plus
            // ".MainActivity", and asks PackageManager for that activity's label.
            return getPackageManager().getActivityInfo(new ComponentName(this, getPackageName() + "." + className), 0)
                    .loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            // An entry not declared in the manifest shows its raw class name instead of failing.
            return className;
        }
    }

    /**
     * Row i shows classNames[i]; the array is never copied or changed.
     */
    private class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        EntryAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself;
            // android.R.id.text1 in this layout receives the title.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract and the row
            // needs no extra fields.
            return new RecyclerView.ViewHolder(row) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Declared final so the click listener below can capture it.
            final String className = classNames[position];
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(getEntryTitle(className));
            // Rows are recycled, so the listener is set again on every bind to point at the entry
            // now shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Explicit intent by class name; a name with no manifest entry makes
                    // startActivity throw ActivityNotFoundException.
                    startActivity(new Intent().setClassName(AndromoRecyclerActivity.this, getPackageName() + "." + className));
                }
            });
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }
    }
}
