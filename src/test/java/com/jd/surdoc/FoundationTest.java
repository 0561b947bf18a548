/*
 * Checks the rules the rest of the app leans on, each test standing alone. It covers how DMVDAO
 * orders stored files and folders under each Sort setting and how HttpResultParser.parseJSON
 * copies JSON values into public fields. It also covers what StringUtil accepts as e-mail, phone
 * and password input, and how HttpRequestHandler sends a response body to the error, object, array
 * or XML branch of a request's parser. The HTTP test runs a JDK HttpServer on a free loopback port
 * and collects each listener callback in a blocking queue, so each request can be awaited with a
 * timeout.
 */
package com.jd.surdoc;

import android.content.Context;

import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.dmv.dao.Sort;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpConfig;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpRequestHandler;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.StringUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: list order, JSON filling, answer formats, input checks. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	/**
	 * Builds a file stored under folder "d1", using the name as both id and display name so each
	 * row is distinct and the assertions can read the names back.
	 */
	private static FileInfo file(String name, String time, int pages) {
		FileInfo f = new FileInfo();
		f.setDocId(name);
		f.setDocName(name);
		f.setDirId("d1");
		f.setUTCModifyTimeStr(time);
		f.setPageCount(pages);
		return f;
	}

	/**
	 * Maps files to their display names in list order, so a whole ordering can be compared as one
	 * string such as "[gamma, beta, Alpha]".
	 */
	private static List<String> names(List<FileInfo> files) {
		List<String> names = new ArrayList<String>();
		for (FileInfo f : files) {
			names.add(f.getDocName());
		}
		return names;
	}

	/**
	 * Dates and page counts are chosen so each order differs: by time the newest file ("gamma",
	 * day 3) comes first; by page count the order is 9, 5, 1, which gives Alpha, gamma, beta.
	 */
	@Test
	public void sortOrdersTheLocalLists() {
		Context context = RuntimeEnvironment.getApplication();
		DMVDAO dao = new DMVDAO(context);
		dao.addFile(file("beta", "2013-01-02 00:00:00", 1));
		dao.addFile(file("Alpha", "2013-01-01 00:00:00", 9));
		dao.addFile(file("gamma", "2013-01-03 00:00:00", 5));
		Sort sort = new Sort();
		// A fresh Sort lists files by modification time, newest first.
		assertEquals("[gamma, beta, Alpha]", names(dao.queryFileBydFullPath("d1", sort)).toString());
		sort.setType(Sort.SortType.TITLE);
		assertEquals("[Alpha, beta, gamma]", names(dao.queryFileBydFullPath("d1", sort)).toString());
		// Choosing TITLE a second time reverses the title order, so the same setter call flips the
		// direction instead of only choosing the key.
		sort.setType(Sort.SortType.TITLE);
		assertEquals("[gamma, beta, Alpha]", names(dao.queryFileBydFullPath("d1", sort)).toString());
		sort.setType(Sort.SortType.PAGES);
		assertEquals("[Alpha, gamma, beta]", names(dao.queryFileBydFullPath("d1", sort)).toString());

		FolderInfo old = new FolderInfo();
		old.setDirId("f1");
		old.setDirName("old");
		old.setParentid("d1");
		old.setUTCModifyTimeStr("2012-01-01 00:00:00");
		FolderInfo recent = new FolderInfo();
		recent.setDirId("f2");
		recent.setDirName("recent");
		recent.setParentid("d1");
		recent.setUTCModifyTimeStr("2014-01-01 00:00:00");
		dao.addFolder(old);
		dao.addFolder(recent);
		// folders have no pages: PAGES orders them by time, newest first
		assertEquals("recent", dao.queryFolderBydFullPath("d1", sort).get(0).getDirName());
		// Closes the database that the DAO opened; every DMVDAO created in these tests is closed
		// the same way.
		dao.closeDB();
	}

	/**
	 * Target for parseJSON: the boxed fields can be filled, while the primitive int shows which
	 * kind of field is passed over.
	 */
	public static class Sample {
		public Integer count;
		public Long size;
		public Boolean shared;
		public String name;
		public int primitive;
	}

	@Test
	public void parseJsonFillsOnlyMatchingFields() throws Exception {
		// parseJSON is called on an empty anonymous subclass, so only the base class behaviour is
		// tested.
		HttpResultParser parser = new HttpResultParser() {
		};
		// The size 12345678901 is beyond the int range, so this checks that the Long field gets
		// the full value; name is a JSON null.
		JSONObject json = new JSONObject("{\"count\":3,\"size\":12345678901,\"shared\":true,\"name\":null,\"primitive\":7}");
		Sample s = (Sample) parser.parseJSON(json, Sample.class);
		assertEquals(Integer.valueOf(3), s.count);
		assertEquals(Long.valueOf(12345678901L), s.size);
		assertEquals(Boolean.TRUE, s.shared);
		// A JSON null reaches a String field as the four-letter text "null", not as a Java null.
		assertEquals("null", s.name);
		// The primitive int keeps its default 0 even though the JSON holds 7.
		assertEquals(0, s.primitive);
		// Keys absent from the JSON leave the matching fields null instead of failing.
		Sample missing = (Sample) parser.parseJSON(new JSONObject("{}"), Sample.class);
		assertNull(missing.count);
	}

	@Test
	public void inputRules() {
		// Worked boundaries: "anna@example", with no dot after the domain, and a text with a space
		// are not e-mails; a phone number may start with "+" but takes no letters; isPassword
		// refuses a space; isValiadPassword rejects an eight-character string of only letters or
		// only digits.
		assertTrue(StringUtil.isEmail("anna@example.com"));
		assertFalse(StringUtil.isEmail("anna@example"));
		assertFalse(StringUtil.isEmail("anna example.com"));
		assertTrue(StringUtil.isPhoneNumber("+8613800000000"));
		assertFalse(StringUtil.isPhoneNumber("12ab"));
		assertTrue(StringUtil.isPassword("secret-12"));
		assertFalse(StringUtil.isPassword("has space1"));
		assertTrue(StringUtil.isValiadPassword("abc12345"));
		assertFalse(StringUtil.isValiadPassword("abcdefgh"));
		assertFalse(StringUtil.isValiadPassword("12345678"));
	}

	/** A request whose parser accepts every format and says which one it was given. */
	static class FormatRequest extends HttpRequest {
		/**
		 * The address is fixed per instance, so one handler can be sent to a different server path
		 * on each call.
		 */
		private final String url;

		FormatRequest(String url) {
			this.url = url;
		}

		@Override
		public String getRequestURL() {
			return url;
		}

		@Override
		protected void initParser() {
			// Each parse method returns a Named that is tagged with the branch taken, so the test
			// can read which format the handler chose; for XML the root element name is appended,
			// as in "xml:result".
			parser = new HttpResultParser() {
				@Override
				public SurdocException parseExceptions(int code) {
					// Error code 0 means success and gives null; any other code becomes a
					// SurdocException that carries it.
					return code == 0 ? null : new SurdocException(code);
				}

				@Override
				public HttpResult parseJSONArrayResult(JSONArray array) {
					return new Named("array");
				}

				@Override
				public HttpResult parseJSONResult(JSONObject object) {
					return new Named("object");
				}

				@Override
				public HttpResult parseXMLResult(Document doc) {
					return new Named("xml:" + doc.getDocumentElement().getNodeName());
				}
			};
		}
	}

	/**
	 * A minimal result that carries only the label set by the FormatRequest parser.
	 */
	static class Named extends HttpResult {
		final String name;

		Named(String name) {
			this.name = name;
		}
	}

	/**
	 * Sends one request and blocks until the listener reports a result label or an exception; it
	 * returns null if neither arrives within 20 seconds.
	 */
	private static Object answerTo(HttpRequestHandler handler, String url) throws Exception {
		// Capacity is one because each call expects exactly one outcome, from either
		// onRequestResult or onRequestError.
		final BlockingQueue<Object> outcome = new ArrayBlockingQueue<Object>(1);
		handler.doRequest(new FormatRequest(url), new IHttpListener() {
			public void onRequestStart() {}
			public void onRequestGetControl(RequestControl control) {}
			public void onRequestUpdateProgress(int num) {}
			// The cast holds because every result here comes from the FormatRequest parser.
			public void onRequestResult(HttpResult result) { outcome.add(((Named) result).name); }
			public void onRequestComplete() {}
			public void onRequestCancelled() {}
			public void onRequestError(Exception e) { outcome.add(e); }
		});
		return outcome.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void answersAreReadInTheirOrder() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Path "/i" serves bodies[i], so each request URL ends with the index of the body it
		// expects.
		final String[] bodies = { "38", "", "[1,2]", "{\"a\":1}", "<result><x/></result>", "plain words" };
		final BlockingQueue<String> hits = new LinkedBlockingQueue<String>();
		for (int i = 0; i < bodies.length; i++) {
			// The length comes from the encoded bytes, so the Content-Length header matches what
			// is written.
			final byte[] body = bodies[i].getBytes("UTF-8");
			server.createContext("/" + i, new HttpHandler() {
				public void handle(HttpExchange exchange) throws java.io.IOException {
					// Records every path that is reached, so a request with no listener can still
					// be seen to arrive.
					hits.add(exchange.getRequestURI().getPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			});
		}
		server.start();
		try {
			HttpConfig config = new DefaultHttpConfig();
			HttpRequestHandler handler = new HttpRequestHandler(config);
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			// A body that is a bare number, "38", is read as an error code and passed through
			// parseExceptions, so it reaches the listener as a SurdocException with code 38.
			assertEquals(38, ((SurdocException) answerTo(handler, base + 0)).getErrorCode());
			assertEquals("object", answerTo(handler, base + 3));
			assertEquals("array", answerTo(handler, base + 2));
			assertEquals("xml:result", answerTo(handler, base + 4));
			// a body no format accepts becomes error 0
			assertEquals(0, ((SurdocException) answerTo(handler, base + 5)).getErrorCode());
			// a request without a listener is still sent
			hits.clear();
			// Nothing reports back without a listener, so hits was cleared first and the arrival
			// of "/1" in it is the only evidence that the request was sent.
			handler.doRequest(new FormatRequest(base + 1), null);
			assertEquals("/1", hits.poll(20, TimeUnit.SECONDS));
		} finally {
			// Stopping with delay 0 frees the port even when an assertion has failed.
			server.stop(0);
		}
	}
}
