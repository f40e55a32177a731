package uk.gov.pelvalin.hfa;

import android.os.AsyncTask;

import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.Geocoder;

/**
 * Resolves a coordinate to a place name off the main thread: the constructor starts one AsyncTask
 * at once, doInBackground asks Geocoder for the name, and onPostExecute hands the coordinate and
 * the name, null when none was found, to the listener on the UI thread. A null listener drops the
 * result.
 */
public class AsyncGeocoder {
	private OnGeocodeLocationListener listener;
	private Coordinate coordinate;
	
	public interface OnGeocodeLocationListener {
		public void onGeocodeLocation(Coordinate coordinate, String name);
	}

	public AsyncGeocoder(Coordinate coordinate, OnGeocodeLocationListener listener) {
		this.listener = listener;
		this.coordinate = coordinate;
		new Task().execute((Object)null);
		
	}
	
	private class Task extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String name = Geocoder.getStringLocation(coordinate);
			
			if (name != null) {
				return name;
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (listener != null) {
				listener.onGeocodeLocation(coordinate, (String) result);
			}
		}
		
	}
}
