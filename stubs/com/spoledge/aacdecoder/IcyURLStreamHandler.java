// Stand-in for aacdecoder-android's IcyURLStreamHandler, which no registry serves: a small working icy:// client.
package com.spoledge.aacdecoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * Opens icy://host[:port]/path as a plain socket: a GET for the path, an "ICY 200" or
 * "HTTP/1.x 200" status line, header lines skipped up to the empty line, then the stream's bytes.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new IcyURLConnection(url);
    }

    static class IcyURLConnection extends URLConnection {
        private Socket socket;
        private InputStream input;

        IcyURLConnection(URL url) {
            super(url);
        }

        @Override
        public synchronized void connect() throws IOException {
            if (connected) {
                return;
            }
            int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            socket = new Socket();
            socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            socket.setSoTimeout(getReadTimeout());
            OutputStream out = socket.getOutputStream();
            // The request is fixed here, so properties set through setRequestProperty are never
            // sent and metadata is always turned off; the library's connection sends its request
            // properties.
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\nIcy-MetaData: 0\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            input = new BufferedInputStream(socket.getInputStream());
            String status = readLine();
            if (status == null || !(status.startsWith("ICY 200") || status.matches("HTTP/1\\.\\d 200.*"))) {
                socket.close();
                throw new IOException("Stream refused: " + status);
            }
            String header;
            // Response headers are read and dropped, so getHeaderField gives null for every name
            // in this stub, unlike the library, which keeps the headers it parses.
            while ((header = readLine()) != null && !header.isEmpty()) {
                // headers are not used
            }
            connected = true;
        }

        private String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = input.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return input;
        }
    }
}
