// Stand-in for the blog feed server that R.string.url names, which these machines can't reach.
// For the category in the request path (.../-/<category>/?alt=json&max-results=N) it serves the
// posts in stubs/posts/<category>.txt, at most max-results of them, as the GData-style JSON feed
// that ParseJSON reads. Each line of that file is a post: title|id:~~:flag:~~:movie|link. The file
// is read on every request, so posts can be added, changed or flagged between two refreshes.
// Run from the project folder: java stubs/FeedServer.java (it listens on localhost:8765, as in
// R.string.url).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {
    public static void main(String[] args) throws IOException {
        Path posts = Paths.get("stubs", "posts");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String[] path = uri.getPath().split("/");
            Path file = posts.resolve(path[path.length - 1] + ".txt");
            int max = Integer.MAX_VALUE;
            for (String param : String.valueOf(uri.getQuery()).split("&")) {
                if (param.startsWith("max-results=")) {
                    max = Integer.parseInt(param.substring("max-results=".length()));
                }
            }
            List<String> entries = new ArrayList<>();
            for (String line : Files.isRegularFile(file) ? Files.readAllLines(file) : List.<String>of()) {
                String[] post = line.split("\\|", 3);
                if (post.length == 3 && entries.size() < max) {
                    // Each entry has only a title, content and one alternate link; a real Blogger
                    // feed entry also carries an id, dates, an author and other links.
                    entries.add("{\"title\":{\"$t\":" + json(post[0]) + "},\"content\":{\"$t\":" + json(post[1])
                            + "},\"link\":[{\"rel\":\"alternate\",\"href\":" + json(post[2]) + "}]}");
                }
            }
            byte[] body = ("{\"feed\":{\"entry\":[" + String.join(",", entries) + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Feed stand-in serving " + posts.toAbsolutePath() + " on http://localhost:8765");
    }

    private static String json(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
