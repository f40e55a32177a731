/*
 * STAND-IN: not part of the app. A small replacement for the two web services the app talks to,
 * the housing association web services (/hfa/api) and the street-report web services (/sk/ws),
 * for running the app in tests. It keeps what the app sends in memory and answers from that and
 * from the data files under stubs/server/resources/stubs/server/.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;
import org.xml.sax.InputSource;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the housing association and street-report web services: the request handling
 * behind {@link StandInServer}. Each instance starts with no devices or home-repair reports, and
 * with the street reports of street-reports.xml.
 */
final class StandInServices extends NanoHTTPD {

	private static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;
	private static final String DATA = "/stubs/server/";
	/** Microsites and street reports are listed within this distance of the sent point. */
	private static final double RADIUS_KM = 10;
	private static final Pattern POSTCODE = Pattern.compile("[A-Z]{1,2}[0-9][A-Z0-9]?[0-9][A-Z]{2}");
	private static final String XML = "text/xml; charset=UTF-8";

	private final Map<String, String> guidsByInstallation = new HashMap<>();
	private final Map<String, String> gcmIdsByGuid = new HashMap<>();
	private final List<Report> reports = new ArrayList<>();
	private final List<StreetReport> streetReports = new ArrayList<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private int nextId = 1;

	private final Map<Integer, Element> partners = new LinkedHashMap<>();
	private final Map<String, String> pageTitles = new HashMap<>();
	private final Set<String> imageNames = new HashSet<>();
	private final Map<String, String[]> postcodes = new HashMap<>();
	private final List<String[]> microsites = new ArrayList<>();
	private final String outsideReportTypes;

	StandInServices() throws IOException {
		super("127.0.0.1", StandInServer.PORT);
		Element root = parseXml(resource("partners.xml"));
		for (Element p : children(root, "partner")) {
			partners.put(Integer.parseInt(p.getAttribute("id")), p);
			collectLinks(p, p.getAttribute("name"), p.getAttribute("name"));
		}
		for (String[] row : csv("postcodes.csv")) {
			postcodes.put(row[0].replace(" ", ""), row);
		}
		microsites.addAll(csv("microsites.csv"));
		outsideReportTypes = resource("outside-report-types.json").replaceAll("(?m)^#.*\n", "");
		for (Element e : children(parseXml(resource("street-reports.xml")), "report")) {
			StreetReport s = new StreetReport();
			s.id = Integer.parseInt(e.getAttribute("id"));
			s.type = e.getAttribute("type");
			s.lat = Double.parseDouble(e.getAttribute("lat"));
			s.lon = Double.parseDouble(e.getAttribute("lon"));
			s.receivedAt = e.getAttribute("receivedAt");
			s.locationName = e.getAttribute("locationName");
			s.comment = e.getAttribute("comment");
			for (Element f : children(e, "field")) {
				s.extraFields.add(new String[] {f.getAttribute("name"), f.getAttribute("value"), f.getAttribute("label")});
			}
			streetReports.add(s);
		}
	}

	/**
	 * Pages and images of the stand-in are those the partner data names; a page takes its title
	 * from the partner or service that links to it.
	 */
	private void collectLinks(Element el, String title, String partnerName) {
		NamedNodeMap attributes = el.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String url = attributes.item(i).getNodeValue();
			if (url.startsWith(BASE + "/pages/")) {
				pageTitles.put(url.substring(BASE.length()), title + "|" + partnerName);
			} else if (url.startsWith(BASE + "/images/")) {
				imageNames.add(url.substring(BASE.length()));
			}
		}
		for (Element child : children(el, null)) {
			collectLinks(child, child.hasAttribute("name") ? child.getAttribute("name") : title, partnerName);
		}
	}

	/** One home-repair report and its comments. */
	private static final class Report {
		int id, partnerId;
		String guid, category, description, author, created, modified, photoUrl;
		String tenantStatus = "OPEN", partnerStatus = "RECEIVED";
		boolean unread;
		final List<Comment> comments = new ArrayList<>();
	}

	private static final class Comment {
		int id;
		String created, author, body, photoUrl;
		boolean fromMe, unread;
	}

	/** One street report; extra fields are name, value, label triples. */
	private static final class StreetReport {
		int id;
		String type, comment, locationName, receivedAt;
		double lon, lat;
		final List<String[]> extraFields = new ArrayList<>();
		byte[] image;
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			Map<String, String> files = new HashMap<>();
			if (session.getMethod() == Method.POST) {
				session.parseBody(files);
			}
			Request r = new Request(session, files);
			synchronized (this) {
				return route(r);
			}
		} catch (Exception e) {
			return errors(Response.Status.INTERNAL_ERROR, "The server could not handle the request: " + e);
		}
	}

	/** The parts of a request the handlers read; uploaded files are read before they are deleted. */
	private static final class Request {
		final String uri;
		final boolean post;
		final Map<String, List<String>> params;
		final String body;
		final Map<String, byte[]> files = new HashMap<>();
		final String guid;

		Request(IHTTPSession session, Map<String, String> tmpFiles) throws IOException {
			uri = session.getUri();
			post = session.getMethod() == Method.POST;
			params = session.getParameters();
			body = tmpFiles.remove("postData");
			for (Map.Entry<String, String> f : tmpFiles.entrySet()) {
				files.put(f.getKey(), Files.readAllBytes(Paths.get(f.getValue())));
			}
			String auth = session.getHeaders().get("authorization");
			String user = null;
			if (auth != null && auth.startsWith("Basic ")) {
				try {
					String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
					user = decoded.contains(":") ? decoded.substring(0, decoded.indexOf(':')) : decoded;
				} catch (IllegalArgumentException ignored) {
					user = null;
				}
			}
			guid = user;
		}

		String param(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	private Response route(Request r) throws Exception {
		String u = r.uri;
		Matcher m;
		if (u.startsWith("/hfa/api/")) {
			u = u.substring("/hfa/api".length());
			if (r.post && u.equals("/apicheck")) {
				return apiCheck(r);
			} else if (r.post && u.equals("/device/register")) {
				return registerDevice(r);
			} else if (r.post && u.equals("/device/gcm")) {
				return updateGcmId(r);
			} else if (!r.post && u.equals("/partners")) {
				return partnerList();
			} else if ((m = match("/partners/(\\d+)(/.*)?", u)) != null) {
				Element partner = partners.get(Integer.parseInt(m.group(1)));
				if (partner == null) {
					return errors(Response.Status.NOT_FOUND, "There is no housing association with that number.");
				}
				return partnerRoute(r, partner, m.group(2) == null ? "" : m.group(2));
			}
		} else if (u.startsWith("/sk/ws/")) {
			u = u.substring("/sk/ws".length());
			if (!r.post && u.equals("/geocode")) {
				return geocode(r);
			} else if (!r.post && u.equals("/nearby")) {
				return nearby(r);
			} else if (!r.post && u.equals("/reporttypes")) {
				return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", outsideReportTypes);
			} else if (r.post && u.equals("/reports/submit")) {
				return submitStreetReport(r);
			} else if (!r.post && u.equals("/reports")) {
				return streetReports(r);
			} else if (!r.post && u.equals("/reportimage")) {
				return streetReportImage(r);
			}
		} else if (imageNames.contains(u)) {
			return image(u);
		} else if (photos.containsKey(u)) {
			return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(photos.get(u)), photos.get(u).length);
		} else if (pageTitles.containsKey(u)) {
			String[] titles = pageTitles.get(u).split("\\|");
			return page(titles[0], "A service of " + titles[1] + " for its tenants.");
		} else if ((m = match("/microsites/([\\w-]+)", u)) != null) {
			for (String[] site : microsites) {
				if (site[0].equals(m.group(1))) {
					return page(site[1], site[1] + " is a local service near you.");
				}
			}
		}
		return errors(Response.Status.NOT_FOUND, "Not found: " + r.uri);
	}

	private Response partnerRoute(Request r, Element partner, String rest) throws Exception {
		int partnerId = Integer.parseInt(partner.getAttribute("id"));
		Matcher m;
		if (!r.post && rest.isEmpty()) {
			return xml(serialize(partner));
		} else if (!r.post && rest.equals("/reporttypes")) {
			if (StandInServices.class.getResource(DATA + "reporttypes-" + partnerId + ".xml") == null) {
				return errors(Response.Status.NOT_FOUND, "This housing association takes no repair reports.");
			}
			return xml(serialize(parseXml(resource("reporttypes-" + partnerId + ".xml"))));
		}
		if (r.guid == null || !gcmIdsByGuid.containsKey(r.guid)) {
			return errors(Response.Status.UNAUTHORIZED, "This device is not registered. Please restart the app.");
		}
		if (!r.post && rest.equals("/status")) {
			int unread = 0;
			for (Report report : reports) {
				if (report.partnerId == partnerId && report.guid.equals(r.guid) && report.unread) {
					unread++;
				}
			}
			return xml("<status unread=\"" + unread + "\"/>");
		} else if (!r.post && rest.equals("/reports")) {
			StringBuilder sb = new StringBuilder("<reports>");
			for (int i = reports.size() - 1; i >= 0; i--) {
				if (reports.get(i).partnerId == partnerId && reports.get(i).guid.equals(r.guid)) {
					sb.append(reportXml(reports.get(i)));
				}
			}
			return xml(sb.append("</reports>").toString());
		} else if (r.post && rest.equals("/reports/new")) {
			return submitReport(r, partner);
		} else if ((m = match("/reports/(\\d+)(/comments|/comments/new)?", rest)) != null) {
			Report report = null;
			for (Report candidate : reports) {
				if (candidate.id == Integer.parseInt(m.group(1)) && candidate.partnerId == partnerId && candidate.guid.equals(r.guid)) {
					report = candidate;
				}
			}
			if (report == null) {
				return errors(Response.Status.NOT_FOUND, "That report could not be found.");
			} else if (r.post && m.group(2) == null) {
				return updateReport(r, report);
			} else if (!r.post && "/comments".equals(m.group(2))) {
				StringBuilder sb = new StringBuilder("<comments>");
				for (Comment c : report.comments) {
					sb.append(commentXml(c));
				}
				return xml(sb.append("</comments>").toString());
			} else if (r.post && "/comments/new".equals(m.group(2))) {
				return addComment(r, report);
			}
		}
		return errors(Response.Status.NOT_FOUND, "Not found: " + r.uri);
	}

	// ---------- housing association service ----------

	private Response apiCheck(Request r) {
		Element device = parseXml(r.body);
		if (device == null || device.getAttribute("appVersion").isEmpty()) {
			return errors(Response.Status.BAD_REQUEST, "The app version is missing.");
		}
		if (compareVersions(device.getAttribute("appVersion"), StandInServer.currentAppVersion) < 0) {
			return xml("<apiCheck><message>" + esc("A new version of the app (" + StandInServer.currentAppVersion
					+ ") is available. Please update to keep using all its services.") + "</message>"
					+ "<url>market://details?id=uk.gov.pelvalin.hfa.app381prod</url></apiCheck>");
		}
		return xml("<apiCheck/>");
	}

	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private Response registerDevice(Request r) {
		Element device = parseXml(r.body);
		if (device == null || device.getAttribute("id").isEmpty()) {
			return errors(Response.Status.BAD_REQUEST, "The device id is missing.");
		}
		String guid = guidsByInstallation.get(device.getAttribute("id"));
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			guidsByInstallation.put(device.getAttribute("id"), guid);
			gcmIdsByGuid.put(guid, "");
		}
		return xml("<guid>" + guid + "</guid>");
	}

	private Response updateGcmId(Request r) {
		Element device = parseXml(r.body);
		if (r.guid == null || !gcmIdsByGuid.containsKey(r.guid)) {
			return errors(Response.Status.UNAUTHORIZED, "This device is not registered. Please restart the app.");
		} else if (device == null || !device.hasAttribute("gcmId")) {
			return errors(Response.Status.BAD_REQUEST, "The GCM id is missing.");
		}
		gcmIdsByGuid.put(r.guid, device.getAttribute("gcmId"));
		return empty();
	}

	private Response partnerList() {
		StringBuilder sb = new StringBuilder("<partners>");
		for (Element p : partners.values()) {
			sb.append("<partner id=\"").append(p.getAttribute("id")).append("\" name=\"").append(esc(p.getAttribute("name")))
				.append("\" logo=\"").append(esc(p.getAttribute("logo"))).append("\" url=\"").append(esc(p.getAttribute("url"))).append("\"/>");
		}
		return xml(sb.append("</partners>").toString());
	}

	private Response submitReport(Request r, Element partner) {
		Element req = parseXml(r.param("xml"));
		if (req == null || req.getAttribute("category").isEmpty() || text(req, "description") == null) {
			return errors(Response.Status.BAD_REQUEST, "Please choose what needs repairing and describe the problem.");
		}
		Report report = new Report();
		report.id = nextId++;
		report.partnerId = Integer.parseInt(partner.getAttribute("id"));
		report.guid = r.guid;
		report.category = req.getAttribute("category");
		report.description = text(req, "description");
		report.author = (req.getAttribute("firstName") + " " + req.getAttribute("lastName")).trim();
		report.created = report.modified = now("yyyy-MM-dd'T'HH:mm:ssZ");
		report.photoUrl = storePhoto(r.files.get("photo"));
		// the association acknowledges every new report with a comment the tenant has not yet read
		Comment ack = new Comment();
		ack.id = nextId++;
		ack.created = report.created;
		ack.author = partner.getAttribute("name");
		ack.body = "Thank you for your report. Our repairs team will contact you to arrange a visit" + visitTimes(req) + ".";
		ack.unread = true;
		report.comments.add(ack);
		report.unread = true;
		reports.add(report);
		return xml(reportXml(report));
	}

	/** The times the tenant said they are in: the attributes of the report's availability element (mAM, thPM...). */
	private static String visitTimes(Element req) {
		String[] days = {"m", "Monday", "t", "Tuesday", "w", "Wednesday", "th", "Thursday", "f", "Friday"};
		List<String> times = new ArrayList<>();
		for (Element availability : children(req, "availability")) {
			for (int i = 0; i < days.length; i += 2) {
				if ("true".equals(availability.getAttribute(days[i] + "AM"))) {
					times.add(days[i + 1] + " morning");
				}
				if ("true".equals(availability.getAttribute(days[i] + "PM"))) {
					times.add(days[i + 1] + " afternoon");
				}
			}
		}
		return times.isEmpty() ? "" : " on " + String.join(", ", times);
	}

	private Response updateReport(Request r, Report report) {
		Element req = parseXml(r.body);
		if (req == null || !"report".equals(req.getNodeName())) {
			return errors(Response.Status.BAD_REQUEST, "The report update could not be read.");
		}
		if ("false".equals(req.getAttribute("unread"))) {
			report.unread = false;
			for (Comment c : report.comments) {
				c.unread = false;
			}
		}
		if (!req.getAttribute("tenantStatus").isEmpty()) {
			report.tenantStatus = req.getAttribute("tenantStatus");
			report.modified = now("yyyy-MM-dd'T'HH:mm:ssZ");
		}
		return empty();
	}

	private Response addComment(Request r, Report report) {
		Element req = parseXml(r.param("xml"));
		String body = req == null ? null : text(req, "body");
		if (body == null) {
			return errors(Response.Status.BAD_REQUEST, "Please write your comment.");
		} else if (!"OPEN".equals(report.tenantStatus)) {
			return errors(Response.Status.CONFLICT, "This report is closed. Reopen it to add a comment.");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.created = report.modified = now("yyyy-MM-dd'T'HH:mm:ssZ");
		c.author = report.author.isEmpty() ? "Tenant" : report.author;
		c.body = body;
		c.fromMe = true;
		c.photoUrl = storePhoto(r.files.get("photo"));
		report.comments.add(c);
		return xml(commentXml(c));
	}

	private String storePhoto(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		String path = "/photos/" + nextId++ + ".jpg";
		photos.put(path, bytes);
		return BASE + path;
	}

	private static String reportXml(Report r) {
		return "<report id=\"" + r.id + "\" created=\"" + r.created + "\" modified=\"" + r.modified + "\" unread=\"" + r.unread
			+ "\" category=\"" + esc(r.category) + "\" tenantStatus=\"" + esc(r.tenantStatus) + "\" partnerStatus=\"" + r.partnerStatus
			+ "\"><description>" + esc(r.description) + "</description>"
			+ (r.photoUrl == null ? "" : "<photoURL>" + r.photoUrl + "</photoURL>") + "</report>";
	}

	private static String commentXml(Comment c) {
		return "<comment id=\"" + c.id + "\" created=\"" + c.created + "\" fromMe=\"" + c.fromMe + "\" unread=\"" + c.unread
			+ "\" author=\"" + esc(c.author) + "\"><body>" + esc(c.body) + "</body>"
			+ (c.photoUrl == null ? "" : "<photoURL>" + c.photoUrl + "</photoURL>") + "</comment>";
	}

	// ---------- street-report service ----------

	private Response geocode(Request r) {
		String postcode = r.param("postcode") == null ? "" : r.param("postcode").replaceAll("\\s", "").toUpperCase();
		if (!POSTCODE.matcher(postcode).matches()) {
			return xml("<error>Not a postcode</error>");
		}
		String[] row = postcodes.get(postcode);
		if (row == null) {
			return xml("<nomatch/>");
		}
		String[] names = {"Easting", "Northing", "LatOSGB", "LongOSGB", "LatWGS84", "LongWGS84"};
		StringBuilder sb = new StringBuilder("<location>");
		for (int i = 0; i < names.length; i++) {
			sb.append("<coordinate").append(names[i]).append('>').append(row[i + 1]).append("</coordinate").append(names[i]).append('>');
		}
		return xml(sb.append("</location>").toString());
	}

	private Response nearby(Request r) {
		final double lat;
		final double lon;
		try {
			lat = Double.parseDouble(r.param("lat"));
			lon = Double.parseDouble(r.param("long"));
		} catch (RuntimeException e) {
			return errors(Response.Status.BAD_REQUEST, "The location is missing.");
		}
		List<String[]> near = new ArrayList<>();
		for (String[] site : microsites) {
			if (km(lat, lon, Double.parseDouble(site[3]), Double.parseDouble(site[4])) <= RADIUS_KM) {
				near.add(site);
			}
		}
		Collections.sort(near, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Double.compare(km(lat, lon, Double.parseDouble(a[3]), Double.parseDouble(a[4])),
						km(lat, lon, Double.parseDouble(b[3]), Double.parseDouble(b[4])));
			}
		});
		StringBuilder sb = new StringBuilder("<microsites>");
		for (String[] site : near) {
			sb.append("<microsite name=\"").append(esc(site[0])).append("\" serviceTitle=\"").append(esc(site[1]))
				.append("\" account=\"").append(site[2]).append("\"/>");
		}
		return xml(sb.append("</microsites>").toString());
	}

	private Response submitStreetReport(Request r) {
		StreetReport s = new StreetReport();
		s.type = r.param("type");
		if (s.type == null || s.type.trim().isEmpty()) {
			return xml("<error>The report type is missing.</error>");
		}
		try {
			s.lon = Double.parseDouble(r.param("coordinateLong"));
			s.lat = Double.parseDouble(r.param("coordinateLat"));
		} catch (RuntimeException e) {
			return xml("<error>The location of the problem is missing.</error>");
		}
		s.id = nextId++;
		s.comment = r.param("comment");
		s.locationName = r.param("locationName");
		s.receivedAt = now("yyyy-MM-dd'T'HH:mm:ss");
		for (int i = 0; r.param("rsf." + i + ".name") != null; i++) {
			s.extraFields.add(new String[] {r.param("rsf." + i + ".name"), r.param("rsf." + i + ".value"), r.param("rsf." + i + ".label")});
		}
		byte[] file = r.files.get("file");
		s.image = file == null || file.length == 0 ? null : file;
		streetReports.add(s);
		return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", "SUCCESS");
	}

	private Response streetReports(Request r) {
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(r.param("latitude"));
			lon = Double.parseDouble(r.param("longitude"));
		} catch (RuntimeException e) {
			return xml("<error>The location is missing.</error>");
		}
		List<String> excluded = new ArrayList<>();
		if (r.param("typeFilter") != null) {
			Collections.addAll(excluded, r.param("typeFilter").split("~"));
		}
		StringBuilder sb = new StringBuilder("<reports>");
		for (StreetReport s : streetReports) {
			if (excluded.contains(s.type) || km(lat, lon, s.lat, s.lon) > RADIUS_KM) {
				continue;
			}
			sb.append("<report><reportId>").append(s.id).append("</reportId><receivedAt>").append(s.receivedAt)
				.append("</receivedAt><type>").append(esc(s.type)).append("</type><coordinateLong>").append(s.lon)
				.append("</coordinateLong><coordinateLat>").append(s.lat).append("</coordinateLat>");
			if (s.locationName != null) {
				sb.append("<locationName>").append(esc(s.locationName)).append("</locationName>");
			}
			if (s.comment != null) {
				sb.append("<comment>").append(esc(s.comment)).append("</comment>");
			}
			sb.append("<additionalFields>");
			for (String[] f : s.extraFields) {
				sb.append("<additionalField><name>").append(esc(f[0])).append("</name><label>").append(esc(f[2]))
					.append("</label><value>").append(esc(f[1])).append("</value></additionalField>");
			}
			sb.append("</additionalFields><hasImage>").append(s.image != null).append("</hasImage></report>");
		}
		return xml(sb.append("</reports>").toString());
	}

	private Response streetReportImage(Request r) {
		for (StreetReport s : streetReports) {
			if (String.valueOf(s.id).equals(r.param("id")) && s.image != null) {
				// the photo as it came; the asked width and height are left to the app's image view
				return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(s.image), s.image.length);
			}
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No image for that report.");
	}

	/** Great-circle distance in kilometres. */
	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
			+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------- images and pages ----------

	/** A PNG square in a colour taken from the name. */
	private static Response image(String name) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() | 0xff000000, true));
		g.fillRoundRect(0, 0, 96, 96, 24, 24);
		g.setColor(Color.WHITE);
		g.fillOval(28, 28, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(out.toByteArray()), out.size());
	}

	private static Response page(String title, String text) {
		return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><title>" + esc(title)
			+ "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>");
	}

	// ---------- helpers ----------

	private static Response xml(String body) {
		return newFixedLengthResponse(Response.Status.OK, XML, body);
	}

	/** VoidParser accepts only an empty body. */
	private static Response empty() {
		return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
	}

	/** The errors document; the app shows its messages whatever the status. */
	private static Response errors(Response.Status status, String message) {
		return newFixedLengthResponse(status, XML, "<errors><error>" + esc(message) + "</error></errors>");
	}

	private static Matcher match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Element parseXml(String s) {
		if (s == null) {
			return null;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(s))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** Child elements with the given name, or all child elements for a null name. */
	private static List<Element> children(Element el, String name) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = el.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && (name == null || name.equals(nodes.item(i).getNodeName()))) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}

	/** Text of the named child element, null when absent or blank. */
	private static String text(Element el, String name) {
		for (Element child : children(el, name)) {
			String t = child.getTextContent().trim();
			return t.isEmpty() ? null : t;
		}
		return null;
	}

	private static String serialize(Node node) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(w));
		return w.toString();
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = StandInServices.class.getResourceAsStream(DATA + name)) {
			if (in == null) {
				throw new IOException("missing stand-in data file " + name);
			}
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Rows of a comma-separated data file, without its # comment lines. */
	private static List<String[]> csv(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : resource(name).split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.trim().split(","));
			}
		}
		return rows;
	}
}
