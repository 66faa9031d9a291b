// A stand-in for the phone-case shop's HTTP server (the PHP scripts under /android/).
// It keeps all its data in memory: the catalogue is made at start, users, addresses,
// orders and uploaded DIY works live only as long as the server runs.
// Plain JDK only: com.sun.net.httpserver for HTTP, javax.imageio for the pictures,
// and a tiny JSON writer/reader of its own.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

public class ShopServer {
	static final String IMG = "http://img.shop.example/android/";
	static final Pattern PRO_PIC = Pattern.compile("/android/pic/pro_(\\d{1,9})\\.png");
	static final Pattern DIY_PIC = Pattern.compile("/android/diy/(\\d{1,9})_(back|bai|kong)\\.png");
	static final int DIY_W = 200, DIY_H = 400;

	static class Model {
		int jid, diyPrice;
		String name;
	}

	// a catalogue product, or a user's DIY work (gid 0, tech "DIY")
	static class Product {
		int pid, gid, jid, price;
		String modelName, tech, proNum, picUrl;

		Product(int pid, int gid, Model m, int price, String tech, String proNum, String picUrl) {
			this.pid = pid;
			this.gid = gid;
			this.jid = m.jid;
			this.modelName = m.name;
			this.price = price;
			this.tech = tech;
			this.proNum = proNum;
			this.picUrl = picUrl;
		}
	}

	static class User {
		String id, name, password;
		Map<String, Object> address;
		List<Product> works = new ArrayList<>();
	}

	static class Order {
		int id;
		String userId;
		Map<String, Object> details;
	}

	// crafts: gid is the position in this array + 1
	private final String[] techs = { "浮雕", "彩绘", "水钻" };
	private final List<Model> models = new ArrayList<>();
	private final List<Product> products = new ArrayList<>();
	private final Map<String, User> usersById = new LinkedHashMap<>();
	private final Map<String, User> usersByName = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
	private int nextUserId = 7;
	private int nextWorkPid = 10001;

	private HttpServer server;
	private ExecutorService executor;

	private ShopServer() {
		String[] names = { "GT-I9300", "MI 2", "HTC One", "iPhone 5", "Nexus 4" };
		int[] diyPrices = { 59, 69, 79, 89, 65 };
		// products per model and craft; GT-I9300 has more than one page (27), and so has Nexus 4
		// in the third craft (22)
		int[][] counts = { { 9, 9, 9 }, { 6, 5, 6 }, { 5, 6, 5 }, { 7, 6, 6 }, { 5, 5, 22 } };
		int pid = 1;
		for (int i = 0; i < names.length; i++) {
			Model m = new Model();
			m.jid = i + 1;
			m.name = names[i];
			m.diyPrice = diyPrices[i];
			models.add(m);
			for (int c = 0; c < techs.length; c++)
				for (int k = 0; k < counts[i][c]; k++, pid++)
					products.add(new Product(pid, c + 1, m, 35 + (pid * 13 % 7) * 5, techs[c],
							String.format(Locale.US, "DC%04d", pid), IMG + "pic/pro_" + pid + ".png"));
		}
	}

	// ---- running ----

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ShopServer s = start(port);
		System.out.println("ShopServer listening on port " + s.getPort());
		Thread.currentThread().join();
	}

	public static ShopServer start(int port) {
		ShopServer s = new ShopServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] png = path.endsWith(".png") ? picture(path) : null;
			if (png != null) {
				send(ex, 200, "image/png", png);
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/form-data"))
				parseMultipart(body, type, params, files);
			else if (body.length > 0 && (type == null || type.toLowerCase(Locale.US).contains("urlencoded")))
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			Object reply = path.endsWith(".png") ? null : reply(path, params, files);
			if (reply == null)
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	private synchronized Object reply(String path, Map<String, String> p, Map<String, byte[]> files) {
		switch (path) {
		case "/android/pro_list.php": return proList(p);
		case "/android/pro_tech.php": return proTech();
		case "/android/pro_mobile.php": return proMobile(p);
		case "/android/pro_details.php": return proDetails(p);
		case "/android/diy_mobile.php": return diyMobile(p);
		case "/android/diy_details.php": return diyDetails(p);
		case "/android/and_register.php": return register(p);
		case "/android/and_login.php": return login(p);
		case "/android/pro_address.php": return address(p);
		case "/android/pro_order.php": return order(p);
		case "/android/my_orderlist.php": return orderList(p);
		case "/android/my_orderdetails.php": return orderDetails(p);
		case "/android/diy_upload.php": return upload(p, files);
		case "/android/my_prolist.php": return myProducts(p);
		default: return null;
		}
	}

	// ---- catalogue ----

	private Object proList(Map<String, String> p) {
		List<Product> found = new ArrayList<>();
		if (p.containsKey("defmodel")) {
			for (Product pr : products)
				if (pr.modelName.equals(p.get("defmodel")))
					found.add(pr);
		} else if (p.containsKey("search")) {
			String key = p.get("search").trim().toLowerCase(Locale.ROOT);
			if (key.length() > 0)
				for (Product pr : products)
					if ((pr.modelName + "\n" + pr.proNum + "\n" + pr.tech).toLowerCase(Locale.ROOT).contains(key))
						found.add(pr);
		} else {
			int gid = toInt(p.get("gid"), -1), jid = toInt(p.get("jid"), -1);
			for (Product pr : products)
				if ((gid < 0 || pr.gid == gid) && (jid < 0 || pr.jid == jid))
					found.add(pr);
		}
		int start = Math.max(0, toInt(p.get("prostart"), 0));
		int size = toInt(p.get("pagesize"), 20);
		if (size < 0)
			size = 20;
		List<Object> page = new ArrayList<>();
		for (int i = start; i < found.size() && i < start + size; i++) {
			Product pr = found.get(i);
			page.add(map("pid", s(pr.pid), "PicUrl", pr.picUrl, "ModelName", pr.modelName, "ProNum", pr.proNum));
		}
		return map("proCount", found.size(), "products", page);
	}

	private Object proTech() {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < techs.length; i++)
			list.add(map("gid", s(i + 1), "Tech", techs[i]));
		return map("tech", list);
	}

	private Object proMobile(Map<String, String> p) {
		int gid = toInt(p.get("gid"), -1);
		Map<String, Object> def = map("jid", "null", "ModelName", "null");
		List<Object> list = new ArrayList<>();
		for (Model m : models) {
			boolean has = false;
			for (Product pr : products)
				has |= pr.jid == m.jid && (gid < 0 || pr.gid == gid);
			if (!has) continue;
			list.add(map("jid", s(m.jid), "ModelName", m.name));
			if (m.name.equals(p.get("defmodel")))
				def = map("jid", s(m.jid), "ModelName", m.name);
		}
		return map("defModel", def, "mobile", list);
	}

	private Object proDetails(Map<String, String> p) {
		int pid = toInt(p.get("pid"), -1);
		for (int i = 0; i < products.size(); i++) {
			Product pr = products.get(i);
			if (pr.pid != pid) continue;
			String prev = i > 0 ? s(products.get(i - 1).pid) : "null";
			String next = i < products.size() - 1 ? s(products.get(i + 1).pid) : "null";
			return map("proDatails", map("pid", s(pr.pid), "Price", s(pr.price), "ModelName", pr.modelName,
					"PicUrl", pr.picUrl, "Tech", pr.tech, "ProNum", pr.proNum, "previd", prev, "nextid", next));
		}
		return map("result", false);
	}

	private Object diyMobile(Map<String, String> p) {
		Map<String, Object> def = map("jid", "null", "ModelName", "null", "Price", "null");
		List<Object> list = new ArrayList<>();
		for (Model m : models) {
			list.add(map("jid", s(m.jid), "ModelName", m.name, "Price", s(m.diyPrice)));
			if (m.name.equals(p.get("defmodel")))
				def = map("jid", s(m.jid), "ModelName", m.name, "Price", s(m.diyPrice));
		}
		return map("defModel", def, "diyMobile", list);
	}

	private Object diyDetails(Map<String, String> p) {
		Model m = model(toInt(p.get("jid"), -1));
		if (m == null) return map("result", false);
		String base = IMG + "diy/" + m.jid;
		return map("diyDetails", map("ModelName", m.name, "t_kong", base + "_kong.png", "t_back", base + "_back.png",
				"t_bai", base + "_bai.png"));
	}

	private Model model(int jid) {
		for (Model m : models)
			if (m.jid == jid) return m;
		return null;
	}

	private Product product(int pid) {
		return pid >= 1 && pid <= products.size() ? products.get(pid - 1) : null;
	}

	// ---- users ----

	private Object register(Map<String, String> p) {
		String name = p.containsKey("userName") ? p.get("userName").trim() : "";
		String pass = p.containsKey("passWord") ? p.get("passWord") : "";
		String format = p.containsKey("format") ? p.get("format").trim() : "";
		boolean mail = name.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
		boolean phone = name.matches("\\d{11}|\\d+(-\\d+)+");
		if (name.length() == 0 || pass.length() == 0) return fail("用户名和密码不能为空");
		if (format.equals("1") && !mail) return fail("邮箱格式不正确");
		if (format.equals("2") && !phone) return fail("手机号码格式不正确");
		if (!mail && !phone) return fail("用户名格式不正确");
		if (usersByName.containsKey(name)) return fail("该用户名已被注册");
		User u = new User();
		u.id = s(nextUserId++);
		u.name = name;
		u.password = pass;
		usersById.put(u.id, u);
		usersByName.put(name, u);
		return map("result", true, "userid", u.id);
	}

	private Object login(Map<String, String> p) {
		User u = usersByName.get(p.containsKey("userName") ? p.get("userName").trim() : "");
		if (u == null || !u.password.equals(p.get("passWord"))) return fail("用户名或密码错误");
		return map("result", true, "userid", u.id);
	}

	private Object address(Map<String, String> p) {
		User u = usersById.get(p.get("userid"));
		if (u == null || u.address == null) return map("result", false);
		return map("result", true, "AddressDatails", u.address);
	}

	// ---- orders ----

	private Object order(Map<String, String> p) {
		Map<?, ?> addr, list;
		try {
			addr = p.containsKey("address") ? asMap(new JsonReader(p.get("address")).read()) : null;
			list = asMap(new JsonReader(p.get("orderList")).read());
		} catch (RuntimeException e) {
			return fail("订单数据格式错误");
		}
		String userId = str(list.get("UserId"));
		if (userId.length() == 0 && addr != null)
			userId = str(addr.get("UserId"));
		User u = usersById.get(userId);
		if (u == null) return fail("用户不存在");
		List<?> items = list.get("OrderList") instanceof List ? (List<?>) list.get("OrderList") : Collections.emptyList();
		if (items.isEmpty()) return fail("订单中没有商品");
		List<Object> lines = new ArrayList<>();
		int total = 0;
		for (Object o : items) {
			if (!(o instanceof Map)) return fail("订单数据格式错误");
			Map<?, ?> it = (Map<?, ?>) o;
			int num = toInt(it.get("Num"), 0);
			if (num < 1) return fail("商品数量有误");
			int pid = toInt(it.get("PId"), -1);
			Product pr = null;
			if (toInt(it.get("is_diy"), 1) == 2) {
				for (Product w : u.works)
					if (w.pid == pid)
						pr = w;
			} else {
				pr = product(pid);
			}
			if (pr == null) return fail("商品不存在");
			lines.add(map("ModelName", pr.modelName, "Num", s(num), "PicUrl", pr.picUrl, "Price", s(pr.price),
					"ProNum", pr.proNum));
			total += pr.price * num;
		}
		if (addr != null) {
			Map<?, ?> d = addr.get("AddressDatails") instanceof Map ? (Map<?, ?>) addr.get("AddressDatails") : map();
			u.address = map("Consignee", str(d.get("Consignee")), "Phone", str(d.get("Phone")), "Address",
					str(d.get("Address")), "Province", str(d.get("Province")), "City", str(d.get("City")),
					"District", str(d.get("District")));
		}
		Map<String, Object> a = u.address != null ? u.address : map();
		Order o = new Order();
		o.id = orders.size() + 1;
		o.userId = u.id;
		Date now = new Date();
		String orderNum = new SimpleDateFormat("yyyy", Locale.US).format(now) + String.format(Locale.US, "%06d", o.id);
		o.details = map("orderNum", orderNum, "orderTotal", s(total),
				"PayMode", toInt(list.get("PayMode"), 1) == 2 ? "支付宝" : "货到付款",
				"Consignee", str(a.get("Consignee")), "Phone", str(a.get("Phone")), "orderState", "未发货",
				"ExpressCompany", "", "ExpressNum", "",
				"orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now),
				"LssueTime", "null", "orderProList", lines);
		orders.add(o);
		return map("result", true, "orderId", s(o.id), "orderNum", orderNum);
	}

	private Object orderList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.userId.equals(p.get("userid"))) continue;
			Map<String, Object> d = o.details;
			list.add(map("id", s(o.id), "orderNum", d.get("orderNum"), "orderTime", d.get("orderTime"),
					"orderTotal", d.get("orderTotal"), "orderState", d.get("orderState")));
		}
		return map("orderList", list);
	}

	private Object orderDetails(Map<String, String> p) {
		int id = toInt(p.get("id"), -1);
		if (id < 1 || id > orders.size()) return map("result", false);
		return orders.get(id - 1).details;
	}

	// ---- DIY works ----

	private Object upload(Map<String, String> p, Map<String, byte[]> files) {
		User u = usersById.get(p.get("userid"));
		if (u == null) return fail("用户不存在");
		Model m = model(toInt(p.get("typeid"), -1));
		if (m == null) return fail("手机型号不存在");
		byte[] image = files.get("image"), thumb = files.get("thumb");
		if (!isPicture(image) || !isPicture(thumb)) return fail("图片无效");
		int pid = nextWorkPid++;
		Product w = new Product(pid, 0, m, m.diyPrice, "DIY", "DIY" + pid, IMG + "upload/" + pid + ".png");
		u.works.add(w);
		pictures.put("/android/upload/" + pid + ".png", image);
		pictures.put("/android/upload/" + pid + "_thumb.png", thumb);
		return map("result", true, "PId", s(pid));
	}

	private Object myProducts(Map<String, String> p) {
		User u = usersById.get(p.get("userid"));
		List<Object> list = new ArrayList<>();
		if (u != null)
			for (int i = 0; i < u.works.size(); i++) {
				Product w = u.works.get(i);
				list.add(map("pid", s(w.pid), "is_diy", 2, "ModelName", w.modelName, "PicUrl", w.picUrl,
						"Price", s(w.price), "ProNum", w.proNum, "Tech", w.tech, "nums", i + 1));
			}
		return map("myproducts", list);
	}

	private static boolean isPicture(byte[] b) {
		try {
			return b != null && b.length > 0 && ImageIO.read(new ByteArrayInputStream(b)) != null;
		} catch (IOException e) {
			return false;
		}
	}

	// ---- pictures ----

	private byte[] picture(String path) {
		byte[] b = pictures.get(path);
		if (b != null || path.startsWith("/android/upload/")) return b;
		Matcher pro = PRO_PIC.matcher(path), diy = DIY_PIC.matcher(path);
		if (pro.matches() && product(Integer.parseInt(pro.group(1))) != null)
			b = productPicture(Integer.parseInt(pro.group(1)));
		else if (diy.matches() && model(Integer.parseInt(diy.group(1))) != null)
			b = diyPicture(Integer.parseInt(diy.group(1)), diy.group(2));
		else
			return null;
		pictures.putIfAbsent(path, b);
		return pictures.get(path);
	}

	private static byte[] productPicture(int pid) {
		BufferedImage img = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor(pid * 0.618034f % 1f, 0.45f, 0.95f));
		g.fillRect(0, 0, 120, 200);
		g.setColor(Color.WHITE);
		if (pid % 3 == 0)
			g.fillOval(30, 70, 60, 60);
		else if (pid % 3 == 1)
			g.fillRect(35, 70, 50, 60);
		else
			g.fillPolygon(new int[] { 60, 90, 30 }, new int[] { 65, 130, 130 }, 3);
		g.dispose();
		return png(img);
	}

	// phone shape: a rounded rectangle filling most of the 200x400 picture
	private static byte[] diyPicture(int jid, String kind) {
		BufferedImage img = new BufferedImage(DIY_W, DIY_H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (kind.equals("back")) {
			g.setColor(Color.getHSBColor(jid * 0.23f % 1f, 0.35f, 0.85f));
			g.fillRoundRect(10, 10, DIY_W - 20, DIY_H - 20, 60, 60);
			g.setColor(Color.DARK_GRAY);
			g.fillOval(DIY_W / 2 - 20, 35, 40, 40);
		} else if (kind.equals("bai")) {
			g.setColor(Color.WHITE);
			g.fillRoundRect(10, 10, DIY_W - 20, DIY_H - 20, 60, 60);
		} else {
			g.setColor(Color.DARK_GRAY);
			g.setStroke(new BasicStroke(8));
			g.drawRoundRect(14, 14, DIY_W - 28, DIY_H - 28, 56, 56);
			g.setColor(Color.BLACK);
			g.fillOval(DIY_W / 2 - 22, 33, 44, 44);
		}
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---- request parsing ----

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				p.put(k, v); // broken %-escape: keep as is
			}
		}
	}

	private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = null;
		for (String s : type.split(";")) {
			s = s.trim();
			if (s.toLowerCase(Locale.US).startsWith("boundary="))
				boundary = s.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = { '\r', '\n', '\r', '\n' };
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, blank, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = headerAttr(headers, "name"), file = headerAttr(headers, "filename");
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
			if (name != null && file != null)
				files.put(name, data);
			else if (name != null)
				p.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String headerAttr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- small helpers ----

	private static String s(int i) {
		return String.valueOf(i);
	}

	// a JSON value as text: null -> "", whole numbers without ".0"
	private static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o.toString();
	}

	private static int toInt(Object o, int def) {
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return o == null ? def : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static Map<?, ?> asMap(Object o) {
		if (!(o instanceof Map)) throw new IllegalArgumentException("JSON object expected");
		return (Map<?, ?>) o;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> fail(String error) {
		return map("result", false, "error", error);
	}

	// ---- JSON ----

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, ((List<?>) o).get(i));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default: sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		sb.append('"');
	}

	// objects, arrays, strings, numbers, true/false/null
	static class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object read() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				boolean obj = c == '{';
				char close = obj ? '}' : ']';
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (i < s.length() && s.charAt(i) == close) {
					i++;
					return obj ? m : l;
				}
				do {
					skip();
					if (obj) {
						String k = string();
						skip();
						expect(':');
						m.put(k, read());
					} else {
						l.add(read());
					}
					skip();
				} while (i < s.length() && s.charAt(i) == ',' && ++i > 0);
				expect(close);
				return obj ? m : l;
			}
			if (c == '"') return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(st, i);
			if (n.length() == 0) throw new IllegalArgumentException("bad JSON at " + st);
			return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default: sb.append(e);
				}
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c)
				throw new IllegalArgumentException("expected " + c + " at " + i);
			i++;
		}
	}
}
