/*
 * Shows the About screen: it inflates a layout, colours its background and text from the app's
 * colour scheme, and wires two buttons that open the app store through market: intents. One button
 * opens this app's store listing, found by package name; the other runs a search for the publisher
 * named in string resources.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib2.BaseApp;

public class About extends BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.about_layout, container, false);

	    // Headings use the head foreground colour; the bodies below use the same colour at lower
	    // opacity.
	    v.findViewById(R.id.root_view).setBackgroundColor(App.getSettings().getColourScheme().getHomeHeadBg());
        ((TextView)v.findViewById(R.id.about_us_heading)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg());
	    ((TextView)v.findViewById(R.id.about_market_heading)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg());

	    ((TextView)v.findViewById(R.id.about_us_body)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg() & 0xa0ffffff);
	    ((TextView)v.findViewById(R.id.about_market_body)).setTextColor(App.getSettings().getColourScheme().getHomeHeadFg() & 0xa0ffffff);

	    ((Button)v.findViewById(R.id.marketButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    // Builds the store details URI from the running app's package name.
			    String s = "market://details?id=" + App.getApp().getPackageName();
			    BaseApp.log(s);
			    i.setData(Uri.parse(s));
			    startActivity(i);
		    }
	    });

	    ((Button)v.findViewById(R.id.moreFromButton)).setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    // The publisher name is wrapped in quotes so the store search matches the whole
			    // name rather than separate words.
			    String s = "market://search?q=pub:\"" + getString(R.string.publisher_name) + "\"";
			    BaseApp.log(s);
			    i.setData(Uri.parse(s));
			    startActivity(i);
		    }
	    });
        return v;
    }

    /**
     * Factory with no arguments; the fragment needs no state to build its view.
     */
    public static About newInstance() {
        About result = new About();

        return result;
    }
}
