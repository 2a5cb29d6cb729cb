// Stand-in for the servers that cannot be had here: the catalogue API (api.docs-catalog.example,
// api.catalog.example) and the news feed (www.docs-catalog.example). stubs/hosts points those names at
// 127.0.0.1, where this answers on port 80 from a data file (stubs/catalog.json, or one a test makes).
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CatalogServer {
	record Okc(int ID, String PSCODE, String PSNAME, int PARENT_ID) {}

	/** date is yyyy-MM-dd; okc is the code of its classifier group. */
	record Doc(int id, int catalog, String title, String description, String status, boolean active, String date,
			String okc) {}

	/** date is the pubDate text as the feed gives it. */
	record News(String title, String link, String description, String date) {}

	record Data(List<Okc> okc, List<Doc> docs, List<News> news) {}

	private static final Gson GSON = new Gson();
	private final Data data;

	private CatalogServer(Data data) {
		this.data = data;
	}

	/** Serves the data given as JSON ({"okc": [...], "docs": [...], "news": [...]}) until stopped. */
	public static HttpServer start(String json) throws IOException {
		CatalogServer answers = new CatalogServer(GSON.fromJson(json, Data.class));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", answers::answer);
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String type = "application/json; charset=utf-8";
		Object body;
		int code = 200;
		switch (exchange.getRequestURI().getPath()) {
			case "/Api/MaterialListCount" -> body = docs(q).size();
			case "/Api/MaterialListOffset" -> {
				List<Doc> docs = docs(q);
				int from = Math.min(Integer.parseInt(q.getOrDefault("OFFSET", "0")), docs.size());
				body = docs.subList(from, Math.min(from + 100, docs.size())).stream().map(d -> Map.of("MATERIAL_ID", d.id,
						"CATALOG_ID", d.catalog, "MATERIAL_TITLE", d.title, "MATERIAL_DESCRIPTION", d.description,
						"MATERIAL_ASTATUS", d.active, "MATERIAL_ISTATUS", d.status)).toList();
			}
			case "/Api/OKCList" -> body = okc(q);
			case "/Api/MaterialValueList" -> {
				int id = Integer.parseInt(q.getOrDefault("ID", "0"));
				Doc d = data.docs.stream().filter(doc -> doc.id == id).findFirst().orElse(null);
				if (d == null) code = 404;
				body = d == null ? null : List.of(field("Обозначение", d.title), field("Наименование", d.description),
						field("Статус", d.status), field("Дата введения", d.date), field("Код ОКС", d.okc));
			}
			case "/mobileapp/rssAndroid/" -> {
				type = "application/rss+xml; charset=utf-8";
				body = rss();
			}
			default -> {
				body = null;
				code = 404;
			}
		}
		byte[] bytes = (body instanceof String s ? s : GSON.toJson(body)).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * ID (0 = every catalogue), SearchString (SEARCHOPTION 1: title or description, 2: title, 3: description),
	 * PSCODE (that group and below), NEWDOCS=1 (dated within NEWMONTHS months), ASTATUS=0 (active only),
	 * SORTBY (1: newest first, 2: by title).
	 */
	private List<Doc> docs(Map<String, String> q) {
		int id = Integer.parseInt(q.getOrDefault("ID", "0"));
		String search = q.getOrDefault("SearchString", "").toLowerCase();
		String option = q.getOrDefault("SEARCHOPTION", "1");
		String code = q.getOrDefault("PSCODE", "");
		boolean newOnly = "1".equals(q.get("NEWDOCS"));
		LocalDate since = LocalDate.now().minusMonths(Integer.parseInt(q.getOrDefault("NEWMONTHS", "1")));
		boolean activeOnly = "0".equals(q.get("ASTATUS"));
		Comparator<Doc> order = "2".equals(q.get("SORTBY")) ? Comparator.comparing(Doc::title)
				: Comparator.comparing(Doc::date).reversed();
		return data.docs.stream()
				.filter(d -> id == 0 || d.catalog == id)
				.filter(d -> !option.equals("3") && d.title.toLowerCase().contains(search)
						|| !option.equals("2") && d.description.toLowerCase().contains(search))
				.filter(d -> code.isEmpty() || d.okc.equals(code) || d.okc.startsWith(code + "."))
				.filter(d -> !newOnly || !LocalDate.parse(d.date).isBefore(since))
				.filter(d -> !activeOnly || d.active)
				.sorted(order).toList();
	}

	/** The children of PARENT_ID, or with a SearchString every group whose code or name holds it. */
	private List<Map<String, Object>> okc(Map<String, String> q) {
		String search = q.getOrDefault("SearchString", "").toLowerCase();
		int parent = Integer.parseInt(q.getOrDefault("PARENT_ID", "0"));
		return data.okc.stream()
				.filter(o -> search.isEmpty() ? o.PARENT_ID == parent
						: (o.PSCODE + " " + o.PSNAME).toLowerCase().contains(search))
				.map(o -> Map.<String, Object>of("ID", o.ID, "PSCODE", o.PSCODE, "PSNAME", o.PSNAME,
						"PARENT_ID", o.PARENT_ID,
						"SUB_COUNT", data.okc.stream().filter(c -> c.PARENT_ID == o.ID).count()))
				.toList();
	}

	private String rss() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Новости</title><link>http://www.docs-catalog.example/</link><description>Новости</description>\n");
		for (News n : data.news) {
			xml.append("<item><title>").append(escape(n.title)).append("</title><link>").append(escape(n.link))
					.append("</link><description>").append(escape(n.description)).append("</description><pubDate>")
					.append(escape(n.date)).append("</pubDate></item>\n");
		}
		return xml.append("</channel></rss>\n").toString();
	}

	private static Map<String, String> field(String title, String value) {
		return Map.of("FIELD_TITLE", title, "VALUE_VALUE", value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return q;
	}
}
