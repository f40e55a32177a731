/*
 * Shows one level of a tree of inside-report categories as a list and lets the user drill down
 * through it. The position in the tree is an int array of child indices from the root, passed in
 * the fragment arguments along with a "|"-joined string of the category names chosen so far. At
 * the root the rows come from a web service loader; deeper levels read them from the stored tree
 * through getCategory(). Tapping a row does one of three things: it shows the category's message,
 * pushes another instance one level deeper, or pushes InsideReportForm with the full name path.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row1;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseFormFragment;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class InsideReportCategories extends BaseFragment {
	private static final String PATH_STRING_SEPARATOR = "|";
	/**
	 * Indices into successive getChildren() lists from the root; null means this instance shows
	 * the root, and pathString is then null too.
	 */
	private int[] path;
	private String pathString;
	
	@Override
	public void onStart() {
		super.onStart();
		((AppActivity)getActivity()).trackView(R.string.ga_screen_inside_report_category);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setLayoutParams(LayoutUtils.FPFP);
		
		final ArrayAdapter<InsideReportCategory> adapter = new ArrayAdapter<InsideReportCategory>(
				getActivity(), 0) {
			@Override
			public View getView(int position, View convertView,	ViewGroup parent) {
				// Recycled rows are cast straight to Row1, so every row this adapter creates must
				// be a Row1.
				Row1 view = (Row1)convertView;
				if (view == null) {
					view = new Row1(parent.getContext(), false);
				}
				view.getTextView().setText(getItem(position).getName());
				return view;
			}
		};

		ListView listView = new AppColorsListView(getActivity());
		// A cache colour hint of 0 stops the list drawing an opaque cache colour, so its
		// background stays visible while scrolling.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setLayoutParams(LayoutUtils.FPFP);
		rootView.addView(listView);

		path = getArguments().getIntArray("path");
        InsideReportCategory cat = getCategory(); 
        if (path == null) {
        	pathString = null;
        } else {
		    // A top-level category, or a parent with no stored string, restarts the name path;
		    // otherwise the name is appended, e.g. "Housing" plus "Repairs" gives
		    // "Housing|Repairs".
		    if (getCategory().isTopLevel() || getArguments().getString("pathString") == null) {
		    	pathString = getCategory().getName();
		    } else {
		    	pathString = getArguments().getString("pathString") + PATH_STRING_SEPARATOR + getCategory().getName();
		    }
        }
		
		if (path == null) {
			startLoader(1, R.string.loading_report_categories, WebService.insideReportTypes(),
					new OnLoaderResultListener<InsideReportCategory>() {
						@Override
						public void onLoaderResult(
								Loader<InsideReportCategory> loader,
								InsideReportCategory result) {
							// Clearing first makes a repeated result replace the rows rather than
							// append duplicates; null children leave the list empty.
							adapter.clear();
							if (result.getChildren() != null) {
								for (InsideReportCategory item : result.getChildren()) {
									adapter.add(item);
								}
							}
							adapter.notifyDataSetChanged();
						}
						@Override
						public void onLoaderError(
								Loader<InsideReportCategory> loader,
								Exception error) {
							showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());						
						}
			},
			new OnCancelPopFragmentListener());
		} else {
			adapter.clear();
			if (getCategory().getChildren() != null) {
				for (InsideReportCategory item : getCategory().getChildren()) {
					adapter.add(item);
				}
			}
			
			adapter.notifyDataSetChanged();
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row is resolved through getCategory() rather than the adapter, so
				// position must index that category's children in the order the rows were added.
				InsideReportCategory cat = getCategory().getChildren().get(position);
				if (cat.getMessage() != null) {
					showAlertDialog(cat.getMessage());
				} else if ((cat.getRefCategory() != null) || ((cat.getChildren() != null) && (cat.getChildren().size() != 0))) {
					int[] path = pathByAppendingIdx(position);
					InsideReportCategories f = InsideReportCategories.newInstance(path, pathString);
					pushFragment(f, true);
				} else {
					// At the root pathString is null, so the leaf's own name alone becomes the
					// form's category.
					BaseFormFragment f = InsideReportForm.newInstance(pathString == null ? cat.getName() : pathString + PATH_STRING_SEPARATOR + cat.getName());
					pushFragment(f, true);
				}  
			}
		});
		
		return rootView;
	}

	/**
	 * Returns a new array one longer than path with idx last, leaving path unchanged; e.g. {2,0}
	 * and 3 give {2,0,3}, and a null path gives {3}.
	 */
	private int[] pathByAppendingIdx(int idx) {
		int[] result;
		
		if (path != null) {
			result = new int[path.length + 1];
			for (int i = 0; i < path.length; i++) {
				result[i] = path[i];
			}
		} else {
			result = new int[1];
		}
		result[result.length - 1] = idx;
		
		return result;
	}

	/**
	 * Takes child path[i] at each step and then follows its refCategory if set, so the next index
	 * counts among the referenced category's children; a null path returns the root.
	 */
	private InsideReportCategory getCategory() {
		InsideReportCategory cat = App.getData().getInsideReportRootCategory();
		if (path != null) {
			for (int i = 0; i < path.length; i++) {
				cat = cat.getChildren().get(path[i]);
				if (cat.getRefCategory() != null) {
					cat = cat.getRefCategory();
				}
			}
		}
		return cat;
	}
	
	protected static InsideReportCategories newInstance(final int[] path, final String pathString) {
		InsideReportCategories result = new InsideReportCategories();

		Bundle b = Collections.bundleWithKeysAndValues("path", path,
				"pathString", pathString);
		result.setArguments(b);
		return result;
	}

	public static InsideReportCategories newInstance() {
		return newInstance(null, null);
	}
}
