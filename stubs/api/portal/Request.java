// Stand-in for the portal's web API: a request's query parameters, form-urlencoded fields and
// multipart/form-data fields and file parts, plus the session's user.
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
    /** A multipart part that carried a filename. */
    public record Part(String name, String filename, byte[] bytes) {
    }

    private static final Pattern PARAM = Pattern.compile(";\\s*(name|filename)=\"([^\"]*)\"");

    private final Map<String, List<String>> fields = new HashMap<>();
    private final Map<String, List<Part>> files = new HashMap<>();
    private final Store store;
    private final String origin;

    Request(HttpExchange x, Store store) throws IOException {
        this.store = store;
        origin = "http://127.0.0.1:" + x.getLocalAddress().getPort();
        parseForm(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The first value of the field, "" when absent. */
    public String field(String name) {
        List<String> values = fields.get(name);
        return values == null ? "" : values.get(0);
    }

    /** Every value of the field (repeated fields or parts), none when absent. */
    public List<String> fields(String name) {
        return fields.getOrDefault(name, List.of());
    }

    /** Whether the field or file was sent at all (Retrofit drops null arguments). */
    public boolean has(String name) {
        return fields.containsKey(name) || files.containsKey(name);
    }

    /** The field as a whole number, or the default when absent or not a number. */
    public int num(String name, int byDefault) {
        try {
            return Integer.parseInt(field(name).trim());
        } catch (NumberFormatException e) {
            return byDefault;
        }
    }

    /** The first file part of the name, null when absent. */
    public Part file(String name) {
        List<Part> parts = files.get(name);
        return parts == null ? null : parts.get(0);
    }

    public List<Part> files(String name) {
        return files.getOrDefault(name, List.of());
    }

    /** Where this server is reached, e.g. http://127.0.0.1:8080. */
    public String origin() {
        return origin;
    }

    public Store store() {
        return store;
    }

    /** The user row of the request's session_id; an unknown session ends the request with -402. */
    public Map<String, Object> user() {
        Map<String, Object> user = store.session(field("session_id"));
        if (user == null) {
            throw Reply.stop(Reply.expired());
        }
        return user;
    }

    private void add(String name, String value) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // at: start of a "--boundary" line; the first one has no CRLF before it
        int at = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        while (at >= 0) {
            int start = at + next.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return; // the closing delimiter
            }
            int head = indexOf(body, headEnd, start);
            int end = head < 0 ? -1 : indexOf(body, next, head + 4);
            if (end < 0) {
                return;
            }
            String headers = new String(body, start + 2, Math.max(0, head - start - 2), StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            Matcher m = PARAM.matcher(headers);
            while (m.find()) {
                if (m.group(1).equals("name")) {
                    name = m.group(2);
                } else {
                    filename = m.group(2);
                }
            }
            byte[] content = Arrays.copyOfRange(body, head + 4, end);
            if (name != null && filename != null) {
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(name, filename, content));
            } else if (name != null) {
                add(name, new String(content, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
