/*
 * Stand-in for the outside IP address service that IpUtils.getAddresses calls (setting
 * ip.address-url). The real service is not reachable here. This one answers
 * GET /ip?ip=a.b.c.d from a small table of IPv4 ranges it holds, with JSON
 * {"ip","pro","city","region","addr"}, or 404 for an address outside the table.
 * Run: java stubs/ip-address/IpAddressServer.java [port]   (default port 8091)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * handle takes the last ip= parameter of the query, find tests it against each CIDR row in order
 * under that row's prefix mask and returns the first match, and toLong turns dotted text into a
 * 32-bit value; a missing, malformed or unmatched address gets 404 with body {}.
 */
public class IpAddressServer {

    /** CIDR range, province, city, region */
    private static final String[][] RANGES = {
            {"127.0.0.0/8", "本机", "本机", ""},
            {"10.0.0.0/8", "局域网", "局域网", ""},
            {"172.16.0.0/12", "局域网", "局域网", ""},
            {"192.168.0.0/16", "局域网", "局域网", ""},
            {"114.114.114.0/24", "江苏省", "南京市", "电信"},
            {"180.76.76.0/24", "北京市", "北京市", "百度"},
            {"223.5.5.0/24", "浙江省", "杭州市", "阿里云"},
            {"202.96.128.0/24", "广东省", "广州市", "电信"},
    };

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ip", IpAddressServer::handle);
        server.start();
        System.out.println("ip address stand-in on port " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String ip = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ip=")) {
                ip = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String[] row = ip == null ? null : find(ip);
        String body = row == null ? "{}" : String.format(
                "{\"ip\":\"%s\",\"pro\":\"%s\",\"city\":\"%s\",\"region\":\"%s\",\"addr\":\"%s\"}",
                ip, row[1], row[2], row[3], (row[1] + (row[2].equals(row[1]) ? "" : row[2]) + " " + row[3]).trim());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(row == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String[] find(String ip) {
        long value = toLong(ip);
        if (value < 0) {
            return null;
        }
        for (String[] row : RANGES) {
            String[] cidr = row[0].split("/");
            int bits = Integer.parseInt(cidr[1]);
            long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
            if ((value & mask) == (toLong(cidr[0]) & mask)) {
                return row;
            }
        }
        return null;
    }

    /** the IPv4 address as a number, or -1 when it is not one */
    private static long toLong(String ip) {
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int octet = Integer.parseInt(part);
                if (octet < 0 || octet > 255) {
                    return -1;
                }
                value = value << 8 | octet;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return value;
    }
}
