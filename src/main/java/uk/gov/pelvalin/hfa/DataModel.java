package uk.gov.pelvalin.hfa;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import uk.gov.pelvalin.hfa.service.InsideReportCategoriesParser;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;

/**
 * Keeps the inside-report category tree in memory and its JSON source in the default shared
 * preferences, so the tree can be rebuilt from JSON after a restart.
 */
public class DataModel {

	private static final String INSIDE_REPORTS_CATEGORIES = "insideReportsCategories";

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private InsideReportCategory insideReportRootCategory;

	private static final boolean COMMIT_IMMEDIATELY = true;

	/* Start singleton related code */
	/**
	 * The constructor is package local; App creates the single instance.
	 */
	DataModel() {
		prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp().getApplicationContext());
		
		editor = prefs.edit();
	}
	
	/* End singleton related code */

	public InsideReportCategory getInsideReportRootCategory() {
		// Once a tree is cached it is returned as is; while no JSON is stored the method returns
		// null and reads preferences again on each call.
		if (insideReportRootCategory != null) {
			return insideReportRootCategory;
		}
		
		String json = prefs.getString(INSIDE_REPORTS_CATEGORIES, null);
		
		if (json != null) {
			insideReportRootCategory = InsideReportCategoriesParser.parse(json);
		}
		
		return insideReportRootCategory;
	}

	/**
	 * The JSON and the tree are stored separately, so callers must pass a tree parsed from that
	 * same JSON, because the getter returns the cached tree rather than re-parsing; commit writes
	 * to disk synchronously.
	 */
	public void setInsideReportRootCategory(String json,
			InsideReportCategory rootCategory) {
		editor.putString(INSIDE_REPORTS_CATEGORIES, json);
		insideReportRootCategory = rootCategory;
		
		if (COMMIT_IMMEDIATELY) {
			editor.commit();
		}
	}
}
