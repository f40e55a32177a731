/*
 * Each static method assembles an HttpUriRequest from a settings URL, query or form parameters or
 * an XML body, and a header map, pairs it with the parser for the reply, and returns both wrapped
 * in a Loader. StringLoader wraps the plain calls and SendProgressStringLoader the three multipart
 * uploads. Headers come from standardHeadersNoAuth, which sets only the language, or from
 * standardHeaders, which adds Basic authorization from the stored GUID. Several methods call
 * getPartner().getId() while building the URL, so settings must hold a partner before they are
 * called.
 */
package uk.gov.pelvalin.hfa.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.Address;
import uk.gov.pelvalin.hfa.vo.ApiCheck;
import uk.gov.pelvalin.hfa.vo.ApiCheckRequest;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.hfa.vo.InsideReportCommentRequest;
import uk.gov.pelvalin.hfa.vo.InsideReportList;
import uk.gov.pelvalin.hfa.vo.InsideReportRequest;
import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraFieldValue;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.hfa.vo.RegisterDeviceRequest;
import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.http.AbstractLoader;
import uk.gov.pelvalin.lib.http.FileAttachment;
import uk.gov.pelvalin.lib.http.RequestUtils;
import uk.gov.pelvalin.lib.http.SendProgressStringLoader;
import uk.gov.pelvalin.lib.http.StringLoader;
import uk.gov.pelvalin.lib.http.VoidParser;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.Installation;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib.utils.Strings;
import uk.gov.pelvalin.lib2.BaseApp;

public class WebService {

	/**
	 * Posts device details as an XML body for a compatibility check. The GUID from settings
	 * travels in the body, and the header map is null, so not even the language header is passed.
	 */
	public static Loader<ApiCheck> apiCheck(DisplayMetrics dm) {

		String url = App.getSettings().urlApiCheck();

        PackageInfo pInfo = null;
        // If the package lookup fails, pInfo stays null and the version is sent as "unknown"
        // rather than aborting the check.
        try {
            pInfo = App.getApp().getPackageManager().getPackageInfo(App.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		String s = pInfo != null ? pInfo.versionName : "unknown";
		// Width comes first, so a 1080 by 1920 display gives "1080x1920".
		String resolution = dm.widthPixels + "x" + dm.heightPixels;
		String os = "Android " + android.os.Build.VERSION.RELEASE;
		String make = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String deviceString = android.os.Build.FINGERPRINT;

		ApiCheckRequest r = new ApiCheckRequest(s, resolution, os, make, model, deviceString, App.getSettings().guid());

		final HttpUriRequest request = RequestUtils.postUTF8XML(url, SimpleXmlUtils.toXML(r), null);

		ApiCheckParser responseParser = new ApiCheckParser();
		final Loader<ApiCheck> result = new StringLoader<ApiCheck>(request, responseParser);

		return result;
	}

	/**
	 * Sends the installation id and an OS string such as "Android " plus the release number
	 * without authorization; RegisterDeviceParser hands back the GUID string from the reply.
	 */
	public static Loader<String> registerDevice(String installationId) {

		final RegisterDeviceRequest r = new RegisterDeviceRequest(installationId, "Android " + android.os.Build.VERSION.RELEASE);

		String body = SimpleXmlUtils.toXML(r);

		final HttpUriRequest request = RequestUtils.postUTF8XML(App.getSettings().urlRegisterDevice(), body, standardHeadersNoAuth());

		RegisterDeviceParser responseParser = new RegisterDeviceParser();
		final Loader<String> result = new StringLoader<String>(request, responseParser);

		return result;

	}

	public static Loader<Void> updateGcmId() {

		// The id is inserted as-is into a single-quoted attribute without XML escaping, so it must
		// contain no quote or angle bracket; a null id becomes the text "null".
		String xml = String.format("<device gcmId='%s'/> ", App.getSettings().getGcmId());

		final HttpUriRequest request = RequestUtils.postUTF8XML(App.getSettings().urlUpdateGcmId(), xml, standardHeaders());

		// VoidParser is used because only the call's success matters, not any value from the
		// reply.
		VoidParser responseParser = new VoidParser();
		final Loader<Void> result = new StringLoader<Void>(request, responseParser);

		return result;
	}

	/**
	 * Fetches the partner list with no query parameters and without authorization.
	 */
	public static Loader<List<Partner>> getAssociations() {

		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlGetPartners(), null, standardHeadersNoAuth());

		GetAssociationsParser responseParser = new GetAssociationsParser();
		final Loader<List<Partner>> result = new StringLoader<List<Partner>>(request, responseParser);

		return result;
	}

	/**
	 * Unlike the list call above, this single-partner fetch sends the authorization header when a
	 * GUID is known.
	 */
	public static Loader<Partner> getAssociation(int id) {

		HttpUriRequest request = RequestUtils.get(App.getSettings().urlGetPartner(id), null, standardHeaders());

		GetAssociationParser parser = new GetAssociationParser();

		Loader<Partner> loader = new StringLoader<Partner>(request, parser);

		return loader;
	}

	public static Loader<Status> getStatus() {

		// Partner id and authorization both come from settings, so this needs a selected partner.
		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlGetStatus(App.getSettings().getPartner().getId()), null, standardHeaders());

		StatusParser responseParser = new StatusParser();
		final Loader<Status> result = new StringLoader<Status>(request, responseParser);

		return result;
	}

	public static Loader<List<Microsite>> nearbyServices(double longitude, double latitude) {

		// The arguments arrive longitude first, but the keys are lat and long, so
		// nearbyServices(-0.12, 51.5) sends lat=51.5 and long=-0.12.
		final Map<String, Object> params = Collections.mapWithKeysAndValues("lat", latitude, "long", longitude);

		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlNearbyServices(), params, standardHeadersNoAuth());

		NearbyServicesParser responseParser = new NearbyServicesParser();
		final Loader<List<Microsite>> result = new StringLoader<List<Microsite>>(request, responseParser);

		return result;
	}

	public static Loader<List<OutsideReportCategory>> outsideReportTypes() {

		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlOutsideReportTypes(), null, standardHeadersNoAuth());

		// The reply here is JSON, which is why this parser uses org.json rather than Simple XML.
		OutsideReportCategoriesParser responseParser = new OutsideReportCategoriesParser();
		final Loader<List<OutsideReportCategory>> result = new StringLoader<List<OutsideReportCategory>>(request, responseParser);

		return result;
	}
	
	public static Loader<PostcodeLocation> geocodePostcode(String postcode) {
		
		final Map<String, Object> params = Collections.mapWithKeysAndValues("postcode", postcode);

        // The header map is null, so no language header is passed for geocoding.
        final HttpUriRequest request = RequestUtils.get(App.getSettings().urlGeocodePostcode(), params, null);

		GeocodePostcodeParser responseParser = new GeocodePostcodeParser();
		final Loader<PostcodeLocation> result = new StringLoader<PostcodeLocation>(request, responseParser);

		return result;	
	}

	public static Loader<InsideReportCategory> insideReportTypes() {

		// The URL depends on the partner, yet the call uses the headers without authorization.
		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlInsideReportTypes(App.getSettings().getPartner().getId()), null, standardHeadersNoAuth());

		InsideReportCategoriesParser responseParser = new InsideReportCategoriesParser();
		final Loader<InsideReportCategory> result = new StringLoader<InsideReportCategory>(request, responseParser);

		return result;
	}
	
	/**
	 * @param outsideReportExcludes The types to exclude from the list, sent joined with "~"
	 */
	public static Loader<List<OutsideReport>> outsideReports(double lon, double lat, List<String> outsideReportExcludes) {
		String exclude = Strings.concatenate(outsideReportExcludes, "~");
		
		// The joined exclude string goes out as typeFilter beside the two coordinates.
		final Map<String, Object> params = Collections.mapWithKeysAndValues("longitude", lon, "latitude", lat, "typeFilter", exclude);

		// This uses the two-argument form of RequestUtils.get, passing no header map, unlike the
		// other GET calls here.
		final HttpUriRequest request = RequestUtils.get(App.getSettings().urlOutsideReports(), params);

		OutsideReportParser responseParser = new OutsideReportParser();
		final Loader<List<OutsideReport>> result = new StringLoader<List<OutsideReport>>(request, responseParser);

		return result;
	}

	public static Loader<InsideReport> submitInsideReport(String category, String imageFilename, String details, String firstName, String lastName,
			List<String> address, String postcode, String email, String phone, List<String> availability) {

		// The report details are serialized to XML and sent as the "xml" part of a multipart body;
		// the optional image goes in a "photo" part.
		Address addr = new Address(address, postcode);
		InsideReportRequest irr = new InsideReportRequest(firstName, lastName, category, phone, email, details, addr, availability);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("xml", SimpleXmlUtils.toXML(irr));

		if (imageFilename != null) {
			// When FileAttachment throws FileNotFoundException, the trace is printed, the part is
			// left out, and the report is still sent without a photo.
			try {
				params.put("photo", new FileAttachment("file.jpg", "image/jpeg", imageFilename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The upload goes to a partner-specific URL with authorization.
		final HttpUriRequest request = RequestUtils.postMultipart(App.getSettings().urlSubmitInsideReport(App.getSettings().getPartner().getId()), params,
				standardHeaders());

		SubmitInsideReportParser responseParser = new SubmitInsideReportParser();
		// SendProgressStringLoader is used for uploads, which can carry an image, instead of
		// StringLoader.
		final Loader<InsideReport> result = new SendProgressStringLoader<InsideReport>(request, responseParser);

		return result;
	}

	public static Loader<InsideReportComment> submitComment(int reportId, String comment, String imageFilename) {

		// Only the body text goes into the XML part; the report id is carried by the URL.
		InsideReportCommentRequest r = new InsideReportCommentRequest();
		r.setBody(comment);

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("xml", SimpleXmlUtils.toXML(r));

		if (imageFilename != null) {
			// As in submitInsideReport, a missing image file drops the photo part rather than
			// failing the call.
			try {
				params.put("photo", new FileAttachment("file.jpg", "image/jpeg", imageFilename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		final HttpUriRequest request = RequestUtils.postMultipart(App.getSettings().urlAddComment(App.getSettings().getPartner().getId(), reportId), params,
				standardHeaders());

		final Loader<InsideReportComment> result = new SendProgressStringLoader<InsideReportComment>(request, new SubmitCommentParser());

		return result;

	}

	/**
	 * Unlike the inside report, this sends flat form fields rather than an XML part, without
	 * authorization, and SubmitOutsideReportParser turns any reply other than SUCCESS into an
	 * exception.
	 */
	public static Loader<Void> submitOutsideReport(String category, String imageFilename, double lon, double lat, String locationName,
			String comment, String firstName, String lastName, String phone, String email, List<OutsideReportExtraFieldValue> extraFields) {

	    // The "" + concatenation gives logError a string even when locationName is null.
	    BaseApp.logError("" + locationName);
	    
	    Map<String, Object> params = new HashMap<String, Object>();
	    // The type and both coordinates are always sent; each optional text field is added only
	    // when it is neither null nor empty.
	    params.put("type", category);
	    
	    if (!TextUtils.isEmpty(comment)) {
	        params.put("comment", comment);
	    }
	    
	    params.put("coordinateLong", lon);
	    params.put("coordinateLat", lat);
	    
	    if (!TextUtils.isEmpty(locationName)) {
	        params.put("locationName", locationName);
	    }
	    
	    if (!TextUtils.isEmpty(firstName)) {
	        params.put("firstName", firstName);
	    }

	    if (!TextUtils.isEmpty(lastName)) {
	        params.put("lastName", lastName);
	    }

	    if (!TextUtils.isEmpty(phone)) {
	        params.put("phone", phone);
	    }

	    if (!TextUtils.isEmpty(email)) {
	        params.put("email", email);
	    }

	    if (!TextUtils.isEmpty(Build.MODEL)) {
	    	params.put("submitterPhoneId", Build.MODEL);
	    }

		// Extra fields are flattened into indexed keys, so two fields give six parameters,
		// rsf.0.name, rsf.0.value, rsf.0.label, then rsf.1.name and so on. A null list adds none.
		if (extraFields != null) {
	        for (int i=0; i<extraFields.size(); i++) {
	        	OutsideReportExtraFieldValue orefv = extraFields.get(i);
	        	params.put("rsf." + i + ".name", orefv.getName());
	        	params.put("rsf." + i + ".value", orefv.getValue());
	        	params.put("rsf." + i + ".label", orefv.getLabel());
	                
	        }
        }
	    
		if (imageFilename != null) {
			try {
				// This call names the image part "file", while the inside report and comment calls
				// use "photo".
				params.put("file", new FileAttachment("file.jpg", "image/jpeg", imageFilename));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// Every outside submission carries the installation id and the app version.
		params.put("submitterPhoneId", Installation.id(App.getApp().getApplicationContext()));
 		params.put("appVersion", App.getApp().getVersion());

		final HttpUriRequest request = RequestUtils.postMultipart(App.getSettings().urlSubmitOutsideReport(), params, standardHeadersNoAuth());
		
		final Loader<Void> result = new SendProgressStringLoader<Void>(request, new SubmitOutsideReportParser());
		
		return result;
	}

	public static Loader<InsideReportList> myReports() {

        // This lists the reports for the current partner and needs the authorization header to
        // identify the device.
        final HttpUriRequest request = RequestUtils.get(App.getSettings().urlMyReports(App.getSettings().getPartner().getId()), null, standardHeaders());
		
		MyReportsParser responseParser = new MyReportsParser();
		final Loader<InsideReportList> result = new StringLoader<InsideReportList>(request, responseParser);

		return result;
	}

	public static Loader<InsideReportCommentList> reportComments(int reportId) {

		// Both the partner id and the report id go into the path.
		String url = App.getSettings().urlReportComments(App.getSettings().getPartner().getId(), reportId);

		final HttpUriRequest request = RequestUtils.get(url, null, standardHeaders());

		ReportCommentsParser responseParser = new ReportCommentsParser();
		final Loader<InsideReportCommentList> result = new StringLoader<InsideReportCommentList>(request, responseParser);

		return result;

	}

	public static Loader<Void> markReportRead(int reportId) {

		// The same update URL serves both this call and updateReportStatus; only the attribute in
		// the XML body differs.
		final String url = App.getSettings().urlUpdateReport(App.getSettings().getPartner().getId(), reportId);

		final String xml = "<report unread='false'/>";

		final HttpUriRequest request = RequestUtils.postUTF8XML(url, xml, standardHeaders());

		VoidParser responseParser = new VoidParser();
		final Loader<Void> result = new StringLoader<Void>(request, responseParser);

		return result;
	}

	public static Loader<Void> updateReportStatus(int reportId, String status) {

		final String url = App.getSettings().urlUpdateReport(App.getSettings().getPartner().getId(), reportId);

		// The status is concatenated into a single-quoted attribute without escaping, so it must
		// not contain a quote or angle bracket.
		final String xml = "<report tenantStatus='" + status + "'/>";

		final HttpUriRequest request = RequestUtils.postUTF8XML(url, xml, standardHeaders());

		VoidParser responseParser = new VoidParser();

		final Loader<Void> result = new StringLoader<Void>(request, responseParser);

		return result;
	}

	/**
	 * Each call returns a new HashMap, so standardHeaders can add to it without changing the
	 * headers of other requests.
	 */
	public static Map<String, String> standardHeadersNoAuth() {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("sk-language", App.getSettings().getLanguageString());

		return headers;
	}

	/**
	 * Provide the standard headers, with basic authorization when a GUID is known.
	 */
	public static Map<String, String> standardHeaders() {

		Map<String, String> headers = standardHeadersNoAuth();

		// The GUID becomes the Basic username with an empty password, so "abc" gives "abc:",
		// encoded as "YWJjOg==", and the header "Basic YWJjOg==". With no GUID, only the language
		// header is sent.
		if (App.getSettings().guid() != null) {
			String authString = App.getSettings().guid() + ":";
			// NO_WRAP keeps the encoded value on one line, since a line break inside a header
			// value would corrupt it.
			String encString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
			headers.put("Authorization", "Basic " + encString);
		}

		return headers;
	}

	// ==========
	// Debugging
	// ==========

	public static void setNextCallDebugDelay() {

		// This passes straight through to the static hook on AbstractLoader.
		AbstractLoader.setNextCallDebugDelay();
	}

	public static void setNextCallDebugFail(Exception e) {

		// The exception is handed unchanged to AbstractLoader's static hook.
		AbstractLoader.setNextCallDebugFail(e);
	}

	public static Loader<PostcodeLocation> geocodeLocation(String postcode) {
		
		// This builds exactly the same request as geocodePostcode.
		return geocodePostcode(postcode);

	}

}
