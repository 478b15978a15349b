package stubs.printer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network printer: an IPP server on a loopback port that takes Print-Job
 * requests at /ipp/print and answers each with successful-ok. The document data of every request
 * is appended, in arrival order, to outDir/job-N.bin; a job starts at a document head
 * (ESC 'B' 'D' 'S') and ends at the foot (ESC 'B' 'D' 'E'). Each page block
 * (ESC 'B' 'P' duplex, bytes per row, row count, data length, RLE pairs) is decoded and written as
 * outDir/job-N-page-M.pbm (P4, 1 = black).
 */
public class IppPrinterStandIn {
    private static final int ESC = 0x1B;
    private static final int PRINT_JOB = 0x0002;
    private static final int END_OF_ATTRIBUTES = 0x03;

    private final int port;
    private final File outDir;
    private final List<File> pages = new ArrayList<>();
    private HttpServer server;
    private int jobCount;
    private int pageCount;
    private File jobFile;

    public IppPrinterStandIn(int port, File outDir) {
        this.port = port;
        this.outDir = outDir;
    }

    public void start() throws IOException {
        outDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ipp/print", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bound port, useful when the stand-in was started on port 0. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The page images written so far, in the order they were decoded. */
    public synchronized List<File> pages() {
        return new ArrayList<>(pages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            int dataStart = skipAttributes(body);
            if (dataStart < 0) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            int operation = ((body[2] & 0xFF) << 8) | (body[3] & 0xFF);
            // server-error-operation-not-supported for anything but Print-Job
            int status = operation == PRINT_JOB ? 0x0000 : 0x0501;
            if (operation == PRINT_JOB) {
                receive(body, dataStart);
            }
            byte[] reply = response(body, status);
            exchange.getResponseHeaders().set("Content-Type", "application/ipp");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        }
    }

    /** Returns the offset of the document data after the end-of-attributes tag, or -1. */
    private static int skipAttributes(byte[] b) {
        int p = 8;
        while (p < b.length) {
            int tag = b[p++] & 0xFF;
            if (tag == END_OF_ATTRIBUTES) {
                return p;
            }
            if (tag < 0x10) {
                continue; // begin of an attribute group
            }
            if (p + 2 > b.length) {
                return -1;
            }
            p += 2 + u16(b, p); // name
            if (p + 2 > b.length) {
                return -1;
            }
            p += 2 + u16(b, p); // value
        }
        return -1;
    }

    private static byte[] response(byte[] request, int status) {
        ByteBuffer out = ByteBuffer.allocate(128);
        out.put(request, 0, 2).putShort((short) status).put(request, 4, 4);
        out.put((byte) 0x01);
        attribute(out, 0x47, "attributes-charset", "utf-8");
        attribute(out, 0x48, "attributes-natural-language", "en");
        out.put((byte) END_OF_ATTRIBUTES);
        byte[] reply = new byte[out.position()];
        out.flip().get(reply);
        return reply;
    }

    private static void attribute(ByteBuffer out, int tag, String name, String value) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] v = value.getBytes(StandardCharsets.US_ASCII);
        out.put((byte) tag).putShort((short) n.length).put(n).putShort((short) v.length).put(v);
    }

    /** Walks the blocks of the document data, appending each to its job's file. */
    private synchronized void receive(byte[] b, int p) throws IOException {
        while (p < b.length) {
            boolean head = isBlock(b, p, "BDS");
            boolean foot = isBlock(b, p, "BDE");
            boolean page = isBlock(b, p, "BP") && p + 12 <= b.length;
            // Bytes that start no known block go to the job as they are.
            int end = head || foot ? Math.min(p + 5, b.length) : b.length;
            if (page) {
                long length = Integer.toUnsignedLong(ByteBuffer.wrap(b).getInt(p + 8));
                end = p + 12 + (int) Math.min(length, b.length - p - 12);
            }
            if (head || jobFile == null) {
                jobCount++;
                pageCount = 0;
                jobFile = new File(outDir, "job-" + jobCount + ".bin");
                jobFile.delete();
            }
            try (OutputStream out = new FileOutputStream(jobFile, true)) {
                out.write(b, p, end - p);
            }
            if (page) {
                writePage(u16(b, p + 4), u16(b, p + 6), b, p + 12, end);
            }
            if (foot) {
                jobFile = null;
            }
            p = end;
        }
    }

    private static boolean isBlock(byte[] b, int p, String marker) {
        if (p + marker.length() >= b.length || b[p] != ESC) {
            return false;
        }
        for (int i = 0; i < marker.length(); i++) {
            if (b[p + 1 + i] != marker.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /** Decodes the (count, byte) pairs in b[from, to) and writes the page as a P4 bitmap. */
    private void writePage(int bytesPerRow, int rows, byte[] b, int from, int to) throws IOException {
        byte[] raster = new byte[bytesPerRow * rows];
        int n = 0;
        for (int i = from; i + 1 < to; i += 2) {
            for (int c = b[i] & 0xFF; c > 0 && n < raster.length; c--) {
                raster[n++] = b[i + 1];
            }
        }
        File page = new File(outDir, "job-" + jobCount + "-page-" + (++pageCount) + ".pbm");
        try (OutputStream out = new FileOutputStream(page)) {
            out.write(("P4\n" + bytesPerRow * 8 + " " + rows + "\n").getBytes(StandardCharsets.US_ASCII));
            out.write(raster);
        }
        pages.add(page);
    }

    private static int u16(byte[] b, int p) {
        return ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
    }

    /** Usage: java stubs.printer.IppPrinterStandIn port outDir */
    public static void main(String[] args) throws Exception {
        IppPrinterStandIn printer = new IppPrinterStandIn(Integer.parseInt(args[0]), new File(args[1]));
        printer.start();
        System.out.println("IPP printer stand-in at http://127.0.0.1:" + printer.getPort() + "/ipp/print");
        Thread.currentThread().join();
    }
}
